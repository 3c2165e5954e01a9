package com.melsatro.model;

public interface ModelServiceResponse<T> {
    /**
     * The response is typed by the caller's type argument.
     */
    void onSuccess(T response);

    void onError(String message);
}
