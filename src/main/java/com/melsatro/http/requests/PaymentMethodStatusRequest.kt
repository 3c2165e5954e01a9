/*
 * Carries the two service ids and the session id on top of BaseSessionData.
 */
package com.melsatro.http.requests

import android.content.Context

class PaymentMethodStatusRequest(context:Context, idServicioIda:String,idServicioVta:String?,usuarioSessionId:String): BaseSessionData(context) {
    private var IdServicioIda:String
    private var IdServicioVta:String
    private var UsuarioSessionId:String
    init {
        IdServicioIda = idServicioIda
        // A null id or the literal text "null" both become "0"; "57" stays "57".
        IdServicioVta = if(idServicioVta != null) (if(idServicioVta == "null") "0" else idServicioVta) else "0"
        UsuarioSessionId = usuarioSessionId
    }
}
