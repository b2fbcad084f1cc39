/*
 * Uses shadows for the process and memory services to fake one running background app, then calls
 * SmartLockManager.autoCleanIfDue with smart lock on. The call must start SmartCleanActivity with
 * a positive freed size in its extra. The activity's result dialog must show that size formatted,
 * and a second call on the same day must start nothing.
 */
package com.dorvivia.clean.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.boost.RunningApps;
import com.dorvivia.clean.utils.DisplayUtils;
import com.dorvivia.clean.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Leaving the lock screen runs the smart clean at most once a day: background apps are stopped
 * and SmartCleanActivity shows the memory freed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RunningApps.ShadowAndroidProcesses.class, RunningApps.ShadowMemoryActivityManager.class},
        instrumentedPackages = "com.jaredrummler.android.processes")
public class SmartCleanTest {

    @Test
    public void smartCleanRunsOnceADayAndShowsTheFreedMemory() {
        // Clearing the singleton makes the manager start afresh in this test.
        ReflectionHelpers.setStaticField(SmartLockManager.class, "instance", null);
        RunningApps.clear();
        // A single fake running app gives the clean something to stop and memory to report.
        RunningApps.run("com.example.game", 10101, 4001, 30 * 1024);
        PreferenceHelper.getInstance().putBoolean("is_smart_lock_enable", true);

        SmartLockManager.getInstance().autoCleanIfDue();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(SmartCleanActivity.class.getName(), started.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the positive-size check below.
        long size = started.getLongExtra("packager_rubbish_size", -1);
        assertTrue(size > 0);

        // Built from the started intent, so the activity reads the same size extra.
        SmartCleanActivity activity = Robolectric.buildActivity(SmartCleanActivity.class, started).setup().get();
        TextView content = (TextView) activity.resultDialog.findViewById(R.id.result_content);
        // The expected text uses the same resource and DisplayUtils.formatSize, so the check does
        // not depend on the size's unit or wording.
        assertEquals(activity.getString(R.string.smart_clean_result_content, DisplayUtils.formatSize(size)),
                content.getText().toString());

        // the same day nothing runs again
        SmartLockManager.getInstance().autoCleanIfDue();
        ShadowLooper.idleMainLooper();
        // A null next start shows that the second call on the same day was skipped.
        assertNull(shadowOf(App.getInstance()).getNextStartedActivity());
    }
}
