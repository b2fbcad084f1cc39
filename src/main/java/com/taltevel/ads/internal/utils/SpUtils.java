package com.taltevel.ads.internal.utils;

import android.content.Context;

/**
 * Names the SDK's own preference file; prefName holds the context it is opened with.
 */
public final class SpUtils {
    public static final String SP_NAME = "ad_sdk_sp";
    private static SpUtils instance;
    public Context prefName;

    public static synchronized SpUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SpUtils();
        }
        if (context != null) {
            instance.prefName = context.getApplicationContext();
        }
        return instance;
    }
}
