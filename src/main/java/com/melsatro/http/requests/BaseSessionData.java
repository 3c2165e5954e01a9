/*
 * Loads four session credentials from the application's environment manager when it is constructed
 * and exposes them through getters. Every request class that extends it inherits these values
 * without the caller setting them.
 */
package com.melsatro.http.requests;

import android.content.Context;

import com.melsatro.MainApplication;
import com.melsatro.entities.enums.EnvironmentVariables;

public class BaseSessionData {
    private String IdAgencia;
    private String IdUsuario;
    private String Password;
    private String CodigoSeguridad;

    /**
     * The context's application object must be a MainApplication, or the cast throws
     * ClassCastException. Values are read once here, so later environment changes never reach an
     * existing request.
     */
    public BaseSessionData (Context con) {
        MainApplication context = (MainApplication) con.getApplicationContext();

        this.IdAgencia = context.getEnvironmentManager().getResourceString(EnvironmentVariables.AgencyId);
        this.IdUsuario = context.getEnvironmentManager().getResourceString(EnvironmentVariables.UserId);
        this.Password = context.getEnvironmentManager().getResourceString(EnvironmentVariables.Password);
        this.CodigoSeguridad = context.getEnvironmentManager().getResourceString(EnvironmentVariables.CodigoSeguridad);
    }

    public String getIdAgencia() {
        return IdAgencia;
    }

    public String getIdUsuario() {
        return IdUsuario;
    }

    public String getPassword() {
        return Password;
    }

    public String getCodigoSeguridad() {
        return CodigoSeguridad;
    }
}
