/*
 * Wraps either a completed OkHttp Response or the exception that prevented one, and reads the body
 * eagerly in the constructor. The Json type fills both the text and the JSONObject, and Text fills
 * only the text. The exception constructor leaves both null, which callers treat as an empty
 * response. Because the body is consumed during construction, asString and asJSON can be called
 * any number of times afterwards.
 */
package com.melsatro.http.Base;

import com.melsatro.utils.AppLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/*
Este archivo contiene la respuesta de un pedido HTTP hecho con OkHttp.
El cuerpo de la respuesta queda disponible como texto y, si se pidió JSON,
parseado con la API de Android para JSON.
*/

public class HttpAsyncResponse {
    private Response response;
    private Exception exception;
    private String responseBodyString;
    private JSONObject responseBodyJson;

    public enum ResponseType {Json, Text}

    // ===========================================================
    // Constructor
    // ===========================================================
    public HttpAsyncResponse(Response response, ResponseType type) throws IOException, JSONException {
        this.response = response;
        switch(type) {
            case Json:
                parseJSON();
                break;
            case Text:
                parseString();
                break;
        }
    }

    public HttpAsyncResponse (Exception exception) {
        this.exception = exception;
    }

    private ResponseBody getBody() {
        try {
            if(exception != null) {
                throw exception;
            }
            return response.body();
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public JSONObject asJSON() {
        return responseBodyJson;
    }

    public String asString() {
        return responseBodyString;
    }

    private void parseString() throws IOException {
        // string() reads and closes the whole body, so the body can be consumed only once.
        responseBodyString = getBody().string();
    }

    private void parseJSON() throws IOException, JSONException {
        try {
            BufferedReader reader;
            StringBuilder sb;
            InputStream is = getBody().byteStream();
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            sb = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                // Each line gets a trailing newline, so a body of {"a":1} is stored with a newline
                // after it, which JSONObject accepts as trailing whitespace.
                sb.append(line + "\n");
            }
            is.close();

            responseBodyString = sb.toString();
        } catch (IOException e) {
            AppLog.e("Buffer Error", "Error converting result "+e.toString());
            throw e;
        }

        // try parse the string to a JSON object
        try {
            // An empty body, or one whose top level is an array, throws JSONException here;
            // runAsync then turns that into an exception response.
            responseBodyJson = new JSONObject(responseBodyString);
        } catch (JSONException e) {
            AppLog.e("JSON Parser", "Error parsing data "+e.toString() + ". Response body string: " + (responseBodyString != null ? responseBodyString : ""));
            throw e;
        } catch (Exception e) {
            AppLog.e("JSON Parser other Exception", "Error parsing data "+e.toString() + ". Response body string: " + (responseBodyString != null ? responseBodyString : ""));
            throw e;
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Type erasure makes this cast unchecked, so a checked exception passes through while the
        // caller infers T as an unchecked type.
        throw (T) thrown;
    }

}
