package com.melsatro.utils;

import android.app.Application;

/**
 * Logs every uncaught exception as fatal through AppLog, then hands it to the handler it replaced.
 */
public class CDPExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler _baseHandler;
    private Application _app;

    public CDPExceptionHandler(Application app) {
        super();
        _app = app;
        this._baseHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // A null throwable is still logged, with a placeholder message.
        if (e != null) {
            AppLog.f("CDPExceptionHandler", e.getMessage(), e);
        } else {
            AppLog.f("CDPExceptionHandler", "e == null", e);
        }
        if (_baseHandler != null)
            _baseHandler.uncaughtException(t, e);
    }
}
