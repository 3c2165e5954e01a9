/*
 * Holds a single StaticOffersEnabled flag behind a getter and setter, and is Serializable so it
 * can pass through Java object serialization.
 */
package com.melsatro.entities;

import java.io.Serializable;

public class AppOffersStatus implements Serializable {
    private boolean StaticOffersEnabled;

    public boolean isStaticOffersEnabled() {
        return StaticOffersEnabled;
    }

    public void setStaticOffersEnabled(boolean staticOffersEnabled) {
        StaticOffersEnabled = staticOffersEnabled;
    }
}
