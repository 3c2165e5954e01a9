/*
 * Callback receiving only a success flag from a model operation.
 */
package com.melsatro.model;

public interface ModelBoolResponse {
    void onResult(boolean success);
}
