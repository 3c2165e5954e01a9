package com.melsatro.http.Base;

/**
 * Called from onPostExecute on the main thread once the request finishes.
 */
public interface AsyncResponse {
    /**
     * Method to call when the async request finished
     * @param response The async response to parse
     */
    void onResponse(HttpAsyncResponse response);
}
