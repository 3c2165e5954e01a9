/*
 * Logs every message to Android's logcat, then forwards it to a remote Logentries AndroidLogger
 * when the message's level passes the configured threshold. The static e, f, d and i methods write
 * to logcat and then call the lazily created singleton. The singleton's level and token come from
 * the MainApplication environment manager. setApplication and BaseContext must be set before the
 * first logging call. That call constructs the singleton, and if BaseContext is still null the
 * level becomes None and no later message is forwarded remotely.
 */
package com.melsatro.utils;

import android.content.Context;
import android.util.Log;

import com.melsatro.MainApplication;
import com.melsatro.entities.enums.EnvironmentVariables;
import com.logentries.logger.AndroidLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AppLog {
    private static AppLog singleton = null;
    private static MainApplication application = null;

    private AndroidLogger logger;
    private int logLevel;

    /**
     * Read by the constructor and by log(); while it is null no remote logger is created.
     */
    public static Context BaseContext;

    private static boolean debuggingService;
    private static List serviceLogs = new ArrayList();

    public static void setApplication(MainApplication application) {
        AppLog.application = application;
    }

    /**
     * Any failure while creating the logger or parsing the level leaves logLevel at None, so
     * nothing is forwarded remotely while logcat output continues.
     */
    protected AppLog() {
        try {
            if (BaseContext != null) {
                logger = AndroidLogger.createInstance(
                        BaseContext, true,
                        false,
                        false,
                        null,
                        0,
                        application.getEnvironmentManager().getResourceString(EnvironmentVariables.LogEntriesToken), true);

                // The configured level is parsed from its string value with Integer.valueOf.
                logLevel = Integer.valueOf(application.getEnvironmentManager().getResourceString(EnvironmentVariables.LogLevel));
            } else {
                logLevel = LogType.None;
            }
        } catch (Exception ex) {
            Log.e("Log", "error init log", ex);
            logLevel = LogType.None;
        }
    }

    /**
     * Higher numbers are more verbose; a message passes when its type is not above logLevel. For
     * example, with logLevel 2 (Error), Fatal and Error are forwarded while Info and Debug are
     * dropped.
     */
    public abstract static class LogType {
        public static int None = 0;
        public static int Fatal = 1;
        public static int Error = 2;
        public static int Info = 3;
        public static int Debug = 4;
    }


    //region singleton
    public static AppLog getInstance() {
        // Creation is lazy and happens once; later calls reuse the same instance, so changes to
        // BaseContext afterwards only matter through the lazy branch in log().
        if (singleton == null) {
            singleton = new AppLog();
        }
        return singleton;
    }
    //endregion

    //region public_inner_action
    private void inner_e(String tag, String message, Exception ex) {
        // The third field is the exception's message, or empty when ex is null.
        log(LogType.Error, String.format("%1$s - %2$s - %3$s", tag, message, ex == null ? "" : ex.getMessage()));
    }

    /**
     * The remote line carries the tag, an empty middle field, and a buffer holding the cause's
     * message followed by every stack frame between StackTrace markers, with no separators between
     * frames. The message argument reaches only Log.wtf.
     */
    private void inner_f(String tag, String message, Throwable ex) {
        StringBuilder buffer = new StringBuilder();
        if (ex != null) {
            StackTraceElement[] stackTrace = ex.getStackTrace();

            // get a description of the cause
            if (ex.getCause() != null) {
                buffer.append(ex.getCause().getMessage());
            }

            // Append stacktrace
            if (stackTrace != null) {
                buffer.append("------StackTrace");
                for (StackTraceElement ste : stackTrace)
                    // append the stack element
                    buffer.append(ste.toString());
                buffer.append("------EndStackTrace");
            }
        }
        log(LogType.Fatal, String.format("%1$s -  - %2$s", tag, buffer.toString()));
    }

    private void inner_e(String tag, String message) {
        log(LogType.Error, String.format("%1$s - %2$s", tag, message));
    }

    private void inner_i(String tag, String message) {
        log(LogType.Info, String.format("%1$s - %2$s", tag, message));
    }

    private void inner_d(String tag, String message) {
        log(LogType.Debug, String.format("%1$s - %2$s", tag, message));
    }

    //endregion

    //region private_static_access
    private void log(int type, String message) {
        if (canLogFor(type)) {
            // When no remote logger exists yet but a context is available, this branch builds one
            // from the application behind BaseContext. It also reloads logLevel. An IOException
            // while creating the logger is ignored, and the message is then not forwarded.
            if (logger == null && BaseContext != null) {
                try {
                    logger = AndroidLogger.createInstance(
                            BaseContext, true,
                            false,
                            false,
                            null,
                            0,
                            ((MainApplication) BaseContext.getApplicationContext()).getEnvironmentManager().getResourceString(EnvironmentVariables.LogEntriesToken), true);

                } catch (IOException ignore) {
                    //Ignore
                }
                logLevel = Integer.valueOf(((MainApplication) BaseContext.getApplicationContext()).getEnvironmentManager().getResourceString(EnvironmentVariables.LogLevel));

            }
            if (logger != null) {
                logger.log(message);
            }
        }
    }

    private boolean canLogFor(int type) {
        return logLevel >= type;
    }
    //endregion

    //region public_static_access
    public static void e(String tag, String message, Exception ex) {
        Log.e(tag, message, ex);
        getInstance().inner_e(tag, message, ex);
    }

    /**
     * Sends to Log.wtf, which Android treats as a "what a terrible failure" report, before the
     * remote fatal entry.
     */
    public static void f(String tag, String message, Throwable ex) {
        Log.wtf(tag, message, ex);
        getInstance().inner_f(tag, message, ex);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
        getInstance().inner_e(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
        getInstance().inner_d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
        getInstance().inner_i(tag, message);
    }

    /**
     * Flips the debugging flag. When the flag turns off, every entry in serviceLogs is dumped to
     * logcat between start and end markers, and the list is emptied.
     */
    public static void toggleServiceDebug() {
        debuggingService = !debuggingService;
        Log.d("Debugging Service: ", String.valueOf(debuggingService));
        if (!debuggingService) {
            Log.d("Service trace Start", "");
            for (String s : (List<String>) serviceLogs) {
                Log.d("", s);
            }
            Log.d("Service trace End", "");
            serviceLogs.clear();
        }
    }
    //endregion public_static_access
}
