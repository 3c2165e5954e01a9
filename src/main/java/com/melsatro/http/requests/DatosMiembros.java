/*
 * Wraps a member list: an empty one by default, or the caller's list as passed.
 */
package com.melsatro.http.requests;

import java.util.ArrayList;
import java.util.List;

public class DatosMiembros {
    private List Miembro;

    public DatosMiembros() {
        Miembro = new ArrayList();
    }

    public DatosMiembros(List miembro) {
        Miembro = miembro;
    }
}
