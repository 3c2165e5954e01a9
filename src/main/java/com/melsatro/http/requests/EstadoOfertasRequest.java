/*
 * Carries only an agency id, which stays null until it is set.
 */
package com.melsatro.http.requests;

public class EstadoOfertasRequest {
    private Integer IdAgencia;

    public void setIdAgencia(Integer idAgencia) {
        IdAgencia = idAgencia;
    }
}
