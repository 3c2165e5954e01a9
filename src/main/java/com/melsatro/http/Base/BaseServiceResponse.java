/*
 * Callback pair through which BaseOkHttpService delivers a parsed result or an error.
 */
package com.melsatro.http.Base;

public interface BaseServiceResponse<T> {

    void onSuccess(T result);
    void onError(String error);

}
