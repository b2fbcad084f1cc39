/*
 * Tracks whether any activity is in the started state by counting start and stop callbacks. start
 * registers one instance with the Application. isForeground reads that count from anywhere in the
 * SDK. Before start is called it reports background.
 */
package com.taltevel.ads.internal.monitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's started activities, so the SDK knows whether the app is in the foreground.
 */
public final class AppMonitor implements Application.ActivityLifecycleCallbacks {
    private static AppMonitor instance;
    /**
     * Number of activities started and not yet stopped.
     */
    private int started;

    /**
     * Only the first call registers; later calls, even with another Application, do nothing.
     */
    public static synchronized void start(Application application) {
        if (instance == null) {
            instance = new AppMonitor();
            application.registerActivityLifecycleCallbacks(instance);
        }
    }

    /**
     * False until start has been called, then true while the count is above 0.
     */
    public static boolean isForeground() {
        return instance != null && instance.started > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped at 0, because an activity started before registration can still report a stop,
        // which would otherwise drive the count negative.
        started = Math.max(0, started - 1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
