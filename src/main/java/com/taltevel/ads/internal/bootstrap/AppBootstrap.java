package com.taltevel.ads.internal.bootstrap;

import android.app.Application;

import com.taltevel.ads.internal.utils.SettingsManager;

/**
 * First step of AdSdk.init: reads the app's own settings.
 */
public final class AppBootstrap {
    public static void init(Application application) {
        SettingsManager.getInstance().load(application);
    }
}
