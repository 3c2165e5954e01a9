/*
 * Minimal passenger record holding a document type and number, an optional Frecuente value, and
 * outbound and return seat labels.
 */
package com.melsatro.http.requests;

public class ReducedPasajeroInfo {
    private String AsientoIda;
    private String AsientoVta;
    private String IdTipoDocumento;
    private String NumeroDocumento;
    private String Frecuente;

    /**
     * This form leaves Frecuente null. Both seats also stay null until their setters run.
     */
    public ReducedPasajeroInfo(String idTipoDocumento, String numeroDocumento) {
        IdTipoDocumento = idTipoDocumento;
        NumeroDocumento = numeroDocumento;
    }

    public ReducedPasajeroInfo(String idTipoDocumento, String numeroDocumento, String frecuente) {
        IdTipoDocumento = idTipoDocumento;
        NumeroDocumento = numeroDocumento;
        Frecuente = frecuente;
    }

    public void setAsientoIda(String asientoIda) {
        AsientoIda = asientoIda;
    }

    public void setAsientoVta(String asientoVta) {
        AsientoVta = asientoVta;
    }
}
