/*
 * Builds one HTTP request per instance with OkHttp, runs it on an Android AsyncTask, and hands the
 * parsed result to a BaseServiceResponse callback. A subclass calls setResource first, then
 * setGet, setPostJSON or setPostForm, then execute. The URL, method and body collect in a shared
 * Request.Builder until execute builds the request. The background thread turns the call into an
 * HttpAsyncResponse, onPostExecute passes it to processResponse, and the subclass's
 * prepareResponse turns it into T. A static map keyed by resource lets a new call for the same
 * resource cancel one still running.
 */
package com.melsatro.http.Base;

import android.content.Context;
import android.os.AsyncTask;

import com.melsatro.MainApplication;
import com.melsatro.entities.enums.EnvironmentVariables;
import com.melsatro.utils.AppLog;

import java.text.ParseException;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;

public abstract class BaseOkHttpService<T> {
    protected String TAG = "BaseOkHttpService";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType FORM_ENCODED = MediaType.parse("application/x-www-form-urlencoded");

    /**
     * Shared by every instance of every subclass; maps a resource path to the instance whose call
     * is still pending. Entries are removed in processResponse, so a second execute on the same
     * resource before the first finishes cancels the first.
     */
    public static Hashtable<String, BaseOkHttpService> PendingAsyncTasks = new Hashtable<>();
    OkHttpClient client;
    private Request.Builder builder;
    private String body;
    private String baseUrl;
    private String resource;
    protected Context ctx;
    /**
     * The running task. It is cleared after each response is processed, so cancelAsync has nothing
     * to cancel afterwards.
     */
    private AsyncTask task;

    public BaseOkHttpService(Context ctx) {
        // Connect and read timeouts are both 120 seconds, so a stalled server can hold the
        // background task for up to that long in each phase.
        client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
        builder = new Request.Builder();
        this.ctx = ctx;
        this.baseUrl = ((MainApplication) ctx.getApplicationContext())
                .getEnvironmentManager()
                .getResourceString(EnvironmentVariables.ServiceBaseUrl);

    }

    public BaseOkHttpService(Context ctx, String baseUrl) {
        client = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
        builder = new Request.Builder();
        this.ctx = ctx;
        this.baseUrl = baseUrl;

    }

    protected void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    protected void setResource(String resource) {
        // The URL is fixed here from the current baseUrl, so setBaseUrl must be called before
        // setResource to take effect; for example, baseUrl "B/" and resource "R" give "B/R".
        builder.url(baseUrl + resource);
        this.resource = resource;
    }

    protected void setGet(String params) {
        builder.get();
        // Rebuilds the URL from scratch and replaces the one from setResource, so resource must
        // already be set; with params "a=1&b=2" the example above becomes "B/R?a=1&b=2".
        String url = String.format("%s%s?%s", baseUrl, resource, params);
        AppLog.i(TAG, "calling url: " + url);
        builder.url(url);
    }

    protected void setPostJSON(String body) {
        builder.post(RequestBody.create(JSON, body));
        // The body string is kept only for the log lines in runAsync and cancelAsync.
        this.body = body;
    }

    protected void setPostForm(String body) {
        builder.post(RequestBody.create(FORM_ENCODED, body));
        this.body = body;
    }

    /**
     * Returning null or throwing makes processResponse call onError with an empty message.
     */
    protected abstract T prepareResponse(HttpAsyncResponse response) throws CloneNotSupportedException, ParseException, JSONException;

    protected void processResponse(BaseServiceResponse<T> responseHandler, HttpAsyncResponse response) {

        try {
            // A call that was superseded through PendingAsyncTasks is ignored here, so neither
            // callback fires for it.
            if(task != null && task.isCancelled()) {
                return;
            }
            BaseOkHttpService.PendingAsyncTasks.remove(resource);
            AppLog.d(resource, "Response of " + resource + ": " + (response!= null?response.asString():"null"));

            T responseData = prepareResponse(response);
            if (responseData != null) {
                responseHandler.onSuccess(responseData);
            } else {
                //Respuesta vacía o inválida
                responseHandler.onError("");
                AppLog.e(resource, "Response of " + resource + ": " + (response!= null?response.asString():"null"));
            }
        } catch (Exception e) {
            AppLog.e(TAG, "Error parsing response: " + resource, e);
            if(task == null || !task.isCancelled()) {
                BaseOkHttpService.PendingAsyncTasks.remove(resource);
                responseHandler.onError("");
            }
        } finally {
            task = null;
        }
    }

    protected void execute(final BaseServiceResponse<T> responseHandler, final HttpAsyncResponse.ResponseType responseType) {
        try {
            // Hashtable rejects a null key, so calling execute without setResource throws here,
            // and the catch below reports onError.
            if (PendingAsyncTasks.containsKey(resource)) {
                BaseOkHttpService activeService = PendingAsyncTasks.get(resource);
                activeService.cancelAsync();
            }
            // Registered before the task starts, so a later call on the same resource can find and
            // cancel this one.
            PendingAsyncTasks.put(resource, this);
            runAsync(new AsyncResponse() {
                @Override
                public void onResponse(HttpAsyncResponse response) {
                    processResponse(responseHandler, response);
                }
            }, responseType);

        } catch (Exception e) {
            AppLog.e(TAG, "Error llamando al login", e);
            if(task == null || !task.isCancelled()){
                responseHandler.onError("");
            }
            task = null;
        }
    }

    private void runAsync(final AsyncResponse responseHandler, final HttpAsyncResponse.ResponseType responseType) {
        task = new AsyncTask<Request, Void, HttpAsyncResponse>() {
            @Override
            protected HttpAsyncResponse doInBackground(Request... reqs) {
                try {
                    AppLog.d(TAG, String.format("Calling service: %1$s with body: %2$s",resource, body));
                    // Runs on the background thread, where the blocking execute is allowed. Any
                    // failure is wrapped as an exception response whose asJSON and asString return
                    // null. This includes an unreadable or non-JSON body thrown from the
                    // HttpAsyncResponse constructor.
                    Response response = client.newCall(reqs[0]).execute();
                    return new HttpAsyncResponse(response, responseType);
                } catch (Exception e) {
                    AppLog.e(TAG, String.format("Calling service: %1$s with body: %2$s",resource, body), e);
                    return new HttpAsyncResponse(e);
                }
            }

            @Override
            protected void onPostExecute(HttpAsyncResponse response) {
                super.onPostExecute(response);
                // onPostExecute runs on the main thread, so response handlers may touch the UI.
                responseHandler.onResponse(response);
            }

        }.execute(builder.build());
    }

    public void cancelAsync() {
        if(task != null) {
            AppLog.i(TAG,  String.format("Async service call aborted %1$s: %1$s with body: %2$s",resource, body));
            // cancel(true) also interrupts the background thread, and AsyncTask then skips
            // onPostExecute for this task.
            task.cancel(true);
        }
    }
}
