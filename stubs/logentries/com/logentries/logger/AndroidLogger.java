/*
 * Stand-in for the Logentries Android logger (com.logentries.logger.AndroidLogger), which no
 * package registry serves. It has only the members utils/AppLog calls and writes each message
 * to the Android log instead of sending it to Logentries.
 */
package com.logentries.logger;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

public class AndroidLogger {
    private static final String TAG = "Logentries";

    private AndroidLogger() {
    }

    public static synchronized AndroidLogger createInstance(Context context, boolean useHttpPost, boolean useSsl,
            boolean isUsingDataHub, String dataHubAddr, int dataHubPort, String token, boolean logHostName)
            throws IOException {
        return new AndroidLogger();
    }

    public void log(String message) {
        Log.i(TAG, message);
    }
}
