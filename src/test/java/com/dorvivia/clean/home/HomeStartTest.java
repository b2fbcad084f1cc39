/*
 * Drives HomeActivity from a fresh process to the home page and checks what the first screens show
 * and start. Storage and memory are set through the Environment, StatFs and ActivityManager
 * shadows before the activity is built, so each dial value traces back to fixed numbers. Two tests
 * step through the lifecycle by hand so the splash can be seen before it hands over, and one uses
 * HomeScreens.startHome, which resets the splash flag and accepts the policy first. Started
 * services are read from the application shadow's queue, and each read empties it.
 */
package com.dorvivia.clean.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.Waits;
import com.dorvivia.clean.home.boost.StorageUsageTask;
import com.dorvivia.clean.home.widget.TurntableView;
import com.dorvivia.clean.upgrade.UpgradeIntentService;
import com.dorvivia.clean.utils.DisplayUtils;
import com.dorvivia.clean.utils.PreferenceHelper;
import com.taltevel.ads.formats.AdItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

    @Test
    public void firstStartShowsTheSplashThenTheHomePageWithItsDialsAndFunctions() throws Exception {
        // the device: 4000 of 16000 storage blocks free, 1 GB of 4 GB memory free
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 16000 blocks in all, with 4000 free and 4000 available, leaves 12000 in use; 12000 of
        // 16000 gives the 75 checked on the storage dial.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 16000, 4000, 4000);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4 GiB and 1L << 30 is 1 GiB, so 3 GiB are in use, which is also 75 percent
        // of the total.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        // The memory figures go on the shadow of the app's ActivityManager before the activity is
        // built, so they are in place before anything in it can read them.
        Shadows.shadowOf((ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        HomeScreens.newProcess();
        HomeScreens.acceptPolicy();
        // Only create() runs here, so the splash and main layouts can be checked before start,
        // postCreate and resume let the splash move on.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create();
        final HomeActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_layout).getVisibility());
        // visible() attaches the window, so the views get laid out once the rest of the lifecycle
        // has run.
        controller.start().postCreate(null).resume().visible();

        // the splash hands over to the home page when its wait ends
        Waits.idleUntil(() -> activity.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.splash_layout).getVisibility());
        // One show of the home page counts once; the second test sets this count to 2 to reach its
        // other branch.
        assertEquals(1L, PreferenceHelper.getInstance().getLong("home_open_count"));
        // startCountDown ran the version upgrade
        Waits.idleUntil(() -> PreferenceHelper.getInstance().getInt("version_code") == 34);
        assertEquals(34, PreferenceHelper.getInstance().getInt("version_code"));

        // the function list: junk clean, boost, battery
        final RecyclerView list = activity.findViewById(R.id.home_function_list);
        // The function rows are not there right after the handover, so the test waits until all
        // three exist.
        Waits.idleUntil(() -> list.getChildCount() == 3);
        assertEquals(3, list.getChildCount());
        // Row 0 is junk clean and row 2 is battery saver; the click targets of all three rows are
        // checked in HomeTargetsTest.
        assertEquals(activity.getString(R.string.junk_file_name),
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals(activity.getString(R.string.battery_saver_name),
                ((TextView) list.getChildAt(2).findViewById(R.id.tv_title)).getText().toString());

        // the dials get the device's storage and memory from StorageUsageTask
        final TurntableView storage = activity.findViewById(R.id.home_storage);
        final TurntableView ram = activity.findViewById(R.id.home_ram);
        // Waits until the RAM dial's private text differs from "0GB/0GB". That is the test's sign
        // that the usage result has reached the dials.
        Waits.idleUntil(() -> !"0GB/0GB".equals(ReflectionHelpers.getField(ram, "desText")));
        // The block size comes from the same shadowed StatFs, so the expected text is 12000 and
        // 16000 blocks in bytes, whatever size the shadow reports.
        long block = new StatFs(Environment.getExternalStorageDirectory().getPath()).getBlockSizeLong();
        assertEquals(DisplayUtils.formatSize(12000 * block) + "/" + DisplayUtils.formatSize(16000 * block),
                ReflectionHelpers.getField(storage, "desText"));
        // Progress is the used share in percent: 12000 * 100 / 16000 = 75.
        assertEquals(75, (int) ReflectionHelpers.getField(storage, "progress"));
        assertEquals(DisplayUtils.formatSize(3L << 30) + "/" + DisplayUtils.formatSize(4L << 30),
                ReflectionHelpers.getField(ram, "desText"));
        // 3 GiB of 4 GiB also gives 75, so both dials sit at the same level and only the red-point
        // rule tells them apart.
        assertEquals(75, (int) ReflectionHelpers.getField(ram, "progress"));
        // storage at 75% gets the red point; RAM only when storage is below 75%
        assertTrue(storage.isHasRedPoint());
        assertFalse(ram.isHasRedPoint());
    }

    @Test
    public void theFirstHomeShowAddsTheBoostShortcutAndLaterOnesStartTheUpgradeCheck() throws Exception {
        // This is the first home show in this test, so the shortcut toast is expected and the
        // upgrade service is not.
        HomeScreens.startHome();
        assertEquals(App.getInstance().getString(R.string.clean_create_clean_shortcut_successful),
                ShadowToast.getTextOfLatestToast());
        // startedServices empties the queue here, so the check after the second start sees only
        // services started after this line.
        assertFalse(startedServices().contains(UpgradeIntentService.class.getName()));

        // A count of 2 before the next start moves that show off the first-show branch.
        PreferenceHelper.getInstance().putLong("home_open_count", 2);
        HomeScreens.startHome();
        assertTrue(startedServices().contains(UpgradeIntentService.class.getName()));
    }

    @Test
    public void anAdResultWithNoAdStillLeadsFromTheSplashToTheHomePage() throws Exception {
        HomeScreens.newProcess();
        HomeScreens.acceptPolicy();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create();
        final HomeActivity activity = controller.get();
        // The private splashController field is read so an ad result can be delivered by hand
        // before the activity starts.
        SplashFragment splash = ReflectionHelpers.getField(activity, "splashController");
        // An empty AdItem list is the no-ad result, and the handover to the home page must still
        // happen after it.
        splash.onAdsReady(new ArrayList<AdItem>());
        controller.start().postCreate(null).resume().visible();
        Waits.idleUntil(() -> activity.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_layout).getVisibility());
    }

    @Test
    public void unreadableTotalMemoryGivesARamDialOfZero() {
        Shadows.shadowOf((ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(new ActivityManager.MemoryInfo());
        // loadInBackground is called directly on the test thread, so no loader or waiting is
        // involved; the unchecked cast expects a list of StorageData.
        List<HomeModels.StorageData> data = (List<HomeModels.StorageData>) new StorageUsageTask(App.getInstance()).loadInBackground();
        // A default MemoryInfo has totalMem 0. Entry 1 is read as the RAM data, and its ratio must
        // come out as 0.
        assertEquals(0, data.get(1).ratio);
    }

    /**
     * Collects the class names of all services started since the last call. getNextStartedService
     * removes each intent it returns, so the loop ends once the queue is empty.
     */
    private static List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = Shadows.shadowOf(App.getInstance()).getNextStartedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }
}
