/*
 * Base class for a page bound to a LockScreenHost. It gives subclasses empty lifecycle hooks to
 * override, plus helpers that go through the host's Context. startActivitySafely retries a launch
 * whose explicit component was disabled, re-enabling that component first.
 */
package com.dorvivia.clean.lockscreen;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvivia.clean.App;
import com.dorvivia.clean.track.EventLogger;
import com.dorvivia.clean.utils.AppPackageManager;

public class LockScreenPage {

    final LockScreenHost host;

    public LockScreenPage(LockScreenHost host) {
        this.host = host;
    }

    void onCreate(Bundle savedInstanceState) {

    }

    /**
     * Returns null by default, so each subclass must build its own view.
     */
    View createView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    void onSaveInstanceState(Bundle outState) {

    }

    void onResume() {

    }

    void onPause() {

    }

    void onDestroy() {

    }

    /**
     * For LockScreenActivity this goes through its finish override, which later triggers the
     * keyguard check in onDestroy.
     */
    final void finishHost() {
        host.finish();
    }

    public final Context getContext() {
        return host.getContext();
    }

    public final String getString(int res) {
        return getContext().getResources().getString(res);
    }

    /**
     * An intent without an explicit component rethrows the first ActivityNotFoundException. With a
     * component, the component is re-enabled only if its state is exactly
     * COMPONENT_ENABLED_STATE_DISABLED, and then the intent is started once more. DONT_KILL_APP
     * keeps the app process alive during the change.
     */
    public final void startActivitySafely(Intent intent) throws ActivityNotFoundException {
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ComponentName cnFailed = intent.getComponent();
            if (cnFailed == null) {
                throw e;
            }
            try {
                AppPackageManager apm = new AppPackageManager(App.getInstance());

                if (apm.getComponentEnabledSetting(cnFailed) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    apm.setComponentEnabledSetting(
                            cnFailed,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP);
                    EventLogger.logComponentDisabled(cnFailed.getPackageName(), cnFailed.getClassName());
                }
                // A second failure is only logged; any other exception is logged and not rethrown.
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException f) {
                // That didn't work either.
                EventLogger.logComponentStartFailedAgain(cnFailed.getPackageName(), cnFailed.getClassName());
            } catch (Exception e2) {
                Log.w("LockScreenPage", "Could not start " + cnFailed.flattenToShortString(), e2);
            }
        }
    }
}
