/*
 * Robolectric tests of the boost screen, run with the RunningApps shadows so the running process
 * list and each process's PSS come from the test. The first test lists two apps and whitelists
 * one. It checks that only the other is killed, recorded in the Boost scene and reported as freed
 * memory against the total. The second test runs with no process and expects the already-optimized
 * texts. The last two cover back presses before and after the result, and the later one follows
 * into the smart lock guide.
 */
package com.dorvivia.clean.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.Waits;
import com.dorvivia.clean.boost.ui.BoostActivity;
import com.dorvivia.clean.boost.ui.CleanView;
import com.dorvivia.clean.boost.ui.WaveView;
import com.dorvivia.clean.boost.whitelist.WhitelistDao;
import com.dorvivia.clean.home.smartlock.SmartLockGuidePageActivity;
import com.dorvivia.clean.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RunningApps.ShadowAndroidProcesses.class, RunningApps.ShadowMemoryActivityManager.class},
        instrumentedPackages = "com.jaredrummler.android.processes")
public class BoostActivityTest {

    @After
    public void tearDown() {
        // RunningApps keeps its processes in static lists, so they are cleared after each test to
        // keep them out of the next.
        RunningApps.clear();
    }

    @Test
    public void listsRunningAppsKillsTheNonWhitelistedOnesAndShowsTheFreedSize() throws Exception {
        App app = App.getInstance();
        // Sizes are in kB: 80 * 1024 kB is 80 MB of PSS.
        RunningApps.run("com.example.game", 10101, 4001, 80 * 1024);
        RunningApps.run("com.example.kept", 10102, 4002, 30 * 1024);
        // Whitelisting the second app leaves the game as the only one to kill.
        new WhitelistDao(app).addUser("com.example.kept");
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // With 800 MB of total memory, freeing 80 MB is 10%.
        memory.totalMem = 800L * 1024 * 1024;
        Shadows.shadowOf(am).setMemoryInfo(memory);

        final BoostActivity activity = Robolectric.buildActivity(BoostActivity.class).setup().get();
        CleanView cleanView = activity.findViewById(R.id.clean_view);
        final List<View> rows = new ArrayList<>();
        // Each row added to the clean view is recorded, so the number of rows shown can be
        // counted.
        cleanView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                rows.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });

        // Robolectric's ActivityManager shadow records the last package given to
        // killBackgroundProcesses, so waiting on it waits for the kill.
        Waits.idleUntil(() -> "com.example.game".equals(Shadows.shadowOf(am).getBackgroundPackage()));
        assertEquals("the one app to kill is listed in one icon row", 1, rows.size());
        assertEquals("com.example.game", Shadows.shadowOf(am).getBackgroundPackage());
        // The killed package is recorded under the Boost scene, and the kept one is not.
        assertTrue(SurviveRecordStore.getKeys(CleanTaskRecorder.Scene.Boost).contains("com.example.game"));
        assertFalse("the whitelisted app is kept",
                SurviveRecordStore.getKeys(CleanTaskRecorder.Scene.Boost).contains("com.example.kept"));

        WaveView waveView = activity.findViewById(R.id.wave_view);
        // The released text carries the game's 80 MB, from 80 * 1024 kB.
        assertEquals(app.getString(R.string.boost_wave_view_boost_released, "80"),
                ReflectionHelpers.getField(waveView, "releasedText"));
        // 80 MB of 800 MB is 10%, which the boosted text carries.
        assertEquals("80 MB of 800 MB", app.getString(R.string.boost_wave_view_boost_size, "10%"),
                ReflectionHelpers.getField(waveView, "boostedText"));
        assertTrue((Boolean) ReflectionHelpers.getField(activity, "resultShown"));
    }

    @Test
    public void nothingToKillEndsInAlreadyOptimized() throws Exception {
        // No process is listed, so the scan finds nothing to kill.
        final BoostActivity activity = Robolectric.buildActivity(BoostActivity.class).setup().get();
        WaveView waveView = activity.findViewById(R.id.wave_view);
        // Waits for the result texts to be set before comparing them.
        Waits.idleUntil(() -> ReflectionHelpers.getField(waveView, "releasedText") != null);
        assertEquals(activity.getString(R.string.boost_wave_view_result_released),
                ReflectionHelpers.getField(waveView, "releasedText"));
        assertEquals(activity.getString(R.string.boost_wave_view_result_text),
                ReflectionHelpers.getField(waveView, "boostedText"));
    }

    @Test
    public void backBeforeTheResultAsksBeforeLeaving() {
        ActivityController<BoostActivity> controller = Robolectric.buildActivity(BoostActivity.class).setup();
        controller.get().onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(controller.get().getString(R.string.boosted_exit),
                ((TextView) dialog.findViewById(R.id.exit_content)).getText().toString());
        // The dialog alone does not finish the screen; only its quit button does.
        assertFalse(controller.get().isFinishing());
        dialog.findViewById(R.id.clean_exit_quit).performClick();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void backAfterTheResultOpensTheSmartLockGuide() throws Exception {
        final BoostActivity activity = Robolectric.buildActivity(BoostActivity.class).setup().get();
        // Waits until the result and its ad are reported shown, after which back no longer asks.
        Waits.idleUntil(() -> (Boolean) ReflectionHelpers.getField(activity, "adShown"));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        Intent guide = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(SmartLockGuidePageActivity.class.getName(), guide.getComponent().getClassName());
        // Launching the guide marks it as shown in the preferences.
        assertTrue(PreferenceHelper.getInstance().getBoolean("has_show_guide_page"));

        SmartLockGuidePageActivity page = Robolectric.buildActivity(SmartLockGuidePageActivity.class, guide).setup().get();
        page.findViewById(R.id.exit_button).performClick();
        // Leaving the guide through its exit button turns smart lock on and finishes the page.
        assertTrue(PreferenceHelper.getInstance().getBoolean("is_smart_lock_enable"));
        assertTrue(page.isFinishing());
    }
}
