/*
 * Starts the mobile ads SDK at most once per process for the loaders, and each loader calls
 * initialize from its constructor. The call only posts a task to the front of the main thread's
 * queue, so the setup itself runs later on that thread.
 */
package com.taltevel.ads.internal.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.MobileAds;

/**
 * Admob SDK初始化类
 */
public final class AdMobInitializer {

    private static volatile boolean initialized = false;

    public static String UNIT_KEY = "key_admob_unit";
    public static String WIDTH_KEY = "key_admob_width";
    public static String HEIGHT_KEY = "key_admob_height";

    public static synchronized void initialize(final Context context,final String appId) {
        if (!initialized) {
            new Handler(Looper.getMainLooper()).postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    // This is checked again because several calls can queue tasks before the first
                    // one runs.
                    if (!initialized) {
                        try {
                            Context applicationContext = context.getApplicationContext();
                            if (applicationContext == null) {
                                throw new IllegalArgumentException("Context cannot be null.");
                            }
                            if (appId != null) {
                                MobileAds.initialize(applicationContext, appId);
                            }
                            // The flag is also set when appId is null. An exception leaves it
                            // false, so a later call tries again.
                            initialized = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (NoClassDefFoundError e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
    }
}
