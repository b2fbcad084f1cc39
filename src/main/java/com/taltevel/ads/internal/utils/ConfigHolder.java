package com.taltevel.ads.internal.utils;

import android.content.Context;

import com.taltevel.ads.internal.prefs.PrefsHelper;

/**
 * Ids kept in the SDK preferences: fbAid is the Facebook attribution id, when one was stored.
 */
public final class ConfigHolder {
    private static ConfigHolder instance;
    public String fbAid;

    public static synchronized ConfigHolder getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigHolder();
            instance.fbAid = PrefsHelper.getInstance().getPreferences(context, SpUtils.SP_NAME).getString("fbAid", "");
        }
        return instance;
    }
}
