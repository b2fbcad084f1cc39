/*
 * Follows the one-tap boost from the shortcut to its result page. A shadowed running-app list
 * holds one game, and total memory is set to 512 MiB. The home page pins a single shortcut whose
 * intent resolves to the exported ShortcutActivity. That activity finishes at once, shows a rocket
 * overlay window, kills the game in the background and opens ShortcutAdActivity with 64 MiB freed,
 * whose title reports 12.5. A second test boosts one minute after the last boost: nothing is
 * killed, 0 bytes are passed and the already-boosted text is shown. RunningApps is cleared after
 * each test.
 */
package com.dorvivia.clean.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.Waits;
import com.dorvivia.clean.boost.RunningApps;
import com.dorvivia.clean.home.HomeActivity;
import com.dorvivia.clean.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RunningApps.ShadowAndroidProcesses.class, RunningApps.ShadowMemoryActivityManager.class},
        instrumentedPackages = "com.jaredrummler.android.processes")
public class ShortcutActivityTest {

    @After
    public void tearDown() {
        RunningApps.clear();
    }

    @Test
    public void theHomePagePinsTheShortcutWhichRunsTheRocketKillsAppsAndOpensTheAdPage() throws Exception {
        App app = App.getInstance();
        // The process's memory is given as 64 * 1024 and comes back as 64 MiB in bytes, so the
        // value is in KiB.
        RunningApps.run("com.example.game", 10101, 4001, 64 * 1024);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Against 512 MiB, the 64 MiB freed is 64 / 512 = 12.5 percent, the value formatted into
        // the boosted title.
        memory.totalMem = 512L * 1024 * 1024;
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        // The home page's first show pins the one-tap boost shortcut.
        app.getSharedPreferences("splash", Context.MODE_PRIVATE).edit().putBoolean("has_shown_policy", true).commit();
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        // The home page makes main_layout visible asynchronously, so the main looper runs until it
        // is visible before the pinned shortcuts are read.
        Waits.idleUntil(() -> home.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
        ShadowLooper.idleMainLooper();
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals(app.getString(R.string.one_tap_boost_shortcut_label), pinned.get(0).getShortLabel().toString());
        Intent shortcut = pinned.get(0).getIntent();
        assertEquals("com.lbe.droid.clean.ACTION_LAUNCH_CLEAN_ASSISTANT", shortcut.getAction());

        // The launcher fires the shortcut's intent; the exported ShortcutActivity takes it.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(shortcut, 0);
        assertEquals(1, found.size());
        assertEquals(ShortcutActivity.class.getName(), found.get(0).activityInfo.name);
        assertTrue(found.get(0).activityInfo.exported);

        // The loop body is empty on purpose: each getNextStartedActivity call removes one entry,
        // so the loop empties the queue and the next entry can only come from the shortcut.
        while (Shadows.shadowOf(app).getNextStartedActivity() != null) {
            // drops what the home page started
        }
        // Only create is run, and the activity is already finishing afterwards, so its work and
        // its finish call happen during creation.
        ShortcutActivity activity = Robolectric.buildActivity(ShortcutActivity.class, shortcut).create().get();
        assertTrue(activity.isFinishing());
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        View rocket = null;
        // The rocket is a window added through the window manager, not a view of the activity.
        // Every added view is searched, and the first match is kept.
        for (View window : windows.getViews()) {
            rocket = rocket != null ? rocket : window.findViewById(R.id.boot_rocket);
        }
        assertNotNull("the rocket overlay is shown", rocket);

        Intent next = waitForNextStartedActivity(app);
        assertNotNull("ShortcutAdActivity is opened", next);
        assertEquals(ShortcutAdActivity.class.getName(), next.getComponent().getClassName());
        // 64 * 1024 KiB used by the killed process arrives as 64 * 1024 * 1024 bytes.
        assertEquals(64L * 1024 * 1024, next.getLongExtra(ShortcutAdActivity.totalMemoryExtra, 0));
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow records the package last passed to killBackgroundProcesses.
        assertEquals("com.example.game", Shadows.shadowOf(am).getBackgroundPackage());

        ShortcutAdActivity ad = Robolectric.buildActivity(ShortcutAdActivity.class, next).setup().get();
        assertEquals(app.getString(R.string.boosted, 12.5), ((TextView) ad.findViewById(R.id.title)).getText().toString());
        TextView desc = ad.findViewById(R.id.desc);
        assertEquals(View.VISIBLE, desc.getVisibility());
        // The description mentions the freed amount, 64.
        assertTrue(desc.getText().toString().contains("64"));
    }

    @Test
    public void aSecondTapWithinThreeMinutesKillsNothingAndSaysAlreadyBoosted() throws Exception {
        App app = App.getInstance();
        RunningApps.run("com.example.game", 10101, 4001, 64 * 1024);
        // The last boost is set to one minute before now, so this tap counts as a repeat.
        PreferenceHelper.getInstance().putLong("last_one_key_boost_time", System.currentTimeMillis() - 60 * 1000);

        Robolectric.buildActivity(ShortcutActivity.class).create();
        Intent next = waitForNextStartedActivity(app);
        assertNotNull(next);
        // The default of -1 tells a missing extra apart from the 0 the activity sends.
        assertEquals(0, next.getLongExtra(ShortcutAdActivity.totalMemoryExtra, -1));
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Null means killBackgroundProcesses was never called.
        assertNull(Shadows.shadowOf(am).getBackgroundPackage());

        ShortcutAdActivity ad = Robolectric.buildActivity(ShortcutAdActivity.class, next).setup().get();
        TextView title2 = ad.findViewById(R.id.title2);
        assertEquals(View.VISIBLE, title2.getVisibility());
        assertEquals(app.getString(R.string.already_boost), title2.getText().toString());
    }

    // Runs the main looper until an activity start is recorded, then returns that intent. The
    // array holds the consumed intent, because calling getNextStartedActivity again would return
    // the following entry.
    private static Intent waitForNextStartedActivity(App app) throws InterruptedException {
        final Intent[] next = {null};
        Waits.idleUntil(() -> (next[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }
}
