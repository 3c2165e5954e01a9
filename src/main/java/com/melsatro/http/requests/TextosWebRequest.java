/*
 * Adds a web text code, null until set, to the credentials inherited from BaseSessionData.
 */
package com.melsatro.http.requests;

import android.content.Context;

public class TextosWebRequest extends BaseSessionData {
    private String TextoWebCodigo;

    public TextosWebRequest(Context context) {
        super(context);
    }

    public void setTextoWebCodigo(String textoWebCodigo) {
        this.TextoWebCodigo = textoWebCodigo;
    }
}
