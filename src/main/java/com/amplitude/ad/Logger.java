package com.amplitude.ad;

import android.util.Log;

public final class Logger {
    protected static Logger instance = new Logger();
    volatile boolean enabled = false;
    volatile int level = Log.INFO;

    private Logger() {
    }

    public static Logger getInstance() {
        return instance;
    }

    /**
     * Writes only when logging is enabled (off by default) and level is at or below ERROR. Returns
     * 0 when suppressed, otherwise Log.e's result.
     */
    final int logError(final String TAG, final String msg) {
        if (enabled && level <= Log.ERROR) {
            return Log.e(TAG, msg);
        }
        return 0;
    }

    final int logError(final String TAG, final String msg, final Throwable tr) {
        if (enabled && level <= Log.ERROR) {
            return Log.e(TAG, msg, tr);
        }
        return 0;
    }
}
