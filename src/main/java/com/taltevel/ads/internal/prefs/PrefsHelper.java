/*
 * Opens named SharedPreferences in private mode through the application context, so the same file
 * is opened whichever context is passed.
 */
package com.taltevel.ads.internal.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens the SDK's preference files by name.
 */
public final class PrefsHelper {
    private static final PrefsHelper instance = new PrefsHelper();

    public static PrefsHelper getInstance() {
        return instance;
    }

    public SharedPreferences getPreferences(Context context, String name) {
        return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
