/*
 * Base for home-screen pages that hold their host Activity and a callback until onDestroy drops
 * both. Subclasses get null-tolerant helpers for finding views, reading strings and launching
 * activities. onViewCreated must run before findView returns anything. After onDestroy, every
 * activity-backed helper does nothing or returns null, and isActivityGone reports true.
 */
package com.dorvivia.clean.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MenuItem;
import android.view.View;

import com.dorvivia.clean.App;
import com.dorvivia.clean.track.EventLogger;
import com.dorvivia.clean.utils.AppPackageManager;

public abstract class BasePage {
    protected View rootView;
    protected Callback callback;
    Activity activity;
    public boolean pageShown = false;

    protected BasePage(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    protected boolean shouldHandleStartup() {
        return true;
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    /**
     * Dropping both references lets the page outlive its Activity without holding it; later calls
     * to the helpers below see null and skip their work.
     */
    protected void onDestroy() {
        activity = null;
        callback = null;
    }

    public final View findView(int rid) {
        return rootView != null ? rootView.findViewById(rid) : null;
    }

    public final void startActivitySafely(Intent i) {
        if (activity != null) {
            activity.startActivity(i);
        }
    }

    /**
     * Only explicit intents get a second try: with no component the original exception is
     * rethrown. With a component, one found disabled is switched to enabled without killing the
     * app and logged, then the launch is retried once. A second ActivityNotFoundException is
     * logged and any other exception is dropped, so neither reaches the caller.
     */
    public final void startActivityOrFallback(Intent i) throws ActivityNotFoundException {
        try {
            startActivitySafely(i);
        } catch (ActivityNotFoundException e) {
            ComponentName component = i.getComponent();
            if (component == null)
                throw e;
            try {
                // re-enable a disabled component and try once more
                AppPackageManager pm = new AppPackageManager(App.getInstance());
                int componentState = pm.getComponentEnabledSetting(component);
                if (componentState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    EventLogger.logComponentDisabled(component.getPackageName(), component.getClassName());
                }
                startActivitySafely(i);
            } catch (ActivityNotFoundException ignore) {
                EventLogger.logComponentStartFailedAgain(component.getPackageName(), component.getClassName());
            } catch (Exception ignore) {
            }
        }
    }

    public final boolean isActivityGone() {
        return activity == null || activity.isFinishing();
    }

    public final String getString(int rid) {
        return activity != null ? activity.getResources().getString(rid) : null;
    }

    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    public void onViewCreated(View rootView) {
        this.rootView = rootView;
    }

    public interface Callback {
        void onPresenterReady(BasePage presenter);
    }
}
