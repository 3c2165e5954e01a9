package com.melsatro.model;

public interface ModelServiceResponse {
    /**
     * The response is untyped; each caller casts it to the type it expects.
     */
    void onSuccess(Object response);

    void onError(String message);
}
