package com.taltevel.ads.internal.utils;

import android.util.Log;

/**
 * The SDK's log: every line goes to logcat under the given tag, or "ad_sdk" when none is given.
 */
public final class Logger {
    private static final String TAG = "ad_sdk";
    private static volatile boolean enabled = true;

    public static void init() {
        enabled = true;
    }

    public static void log(String tag, String msg) {
        if (enabled) Log.d(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void print(String msg) {
        log(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled) Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
