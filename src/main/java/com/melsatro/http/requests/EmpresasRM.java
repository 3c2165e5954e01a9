/*
 * Wraps one untyped list of Empresas, set as a whole, with no getter.
 */
package com.melsatro.http.requests;

import java.util.List;

public class EmpresasRM {
    private List Empresas;

    public void setEmpresas(List empresas) {
        Empresas = empresas;
    }
}
