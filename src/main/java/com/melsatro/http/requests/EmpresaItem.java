/*
 * Holds a single Empresa string, settable but with no getter.
 */
package com.melsatro.http.requests;

public class EmpresaItem {
    private String Empresa;

    public void setEmpresa(String empresa) {
        Empresa = empresa;
    }
}
