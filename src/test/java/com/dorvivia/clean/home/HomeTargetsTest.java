/*
 * Starts the home page and clicks each way out of it, checking which activity each click starts.
 * Each check pops one intent from the application's started-activity queue, so the clicks must run
 * in the same order as their expected screens. The queue is emptied after startup so that launch
 * leftovers do not shift it.
 */
package com.dorvivia.clean.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.Waits;
import com.dorvivia.clean.applock.settings.demolocklist.AppLockGuideActivity;
import com.dorvivia.clean.battery.ui.BatteryActivity;
import com.dorvivia.clean.boost.ui.BoostActivity;
import com.dorvivia.clean.cleaner.ui.CleanActivity;
import com.dorvivia.clean.home.menu.AboutActivity;
import com.dorvivia.clean.home.menu.feedback.FeedbackActivity;
import com.dorvivia.clean.home.menu.rating.RatingGuideActivity;
import com.dorvivia.clean.home.menu.settting.SettingsActivity;
import com.dorvivia.clean.home.menu.share.activity.ShareAppActivity;
import com.dorvivia.clean.home.menu.whitelist.OptimizeWhiteListActivity;
import com.dorvivia.clean.home.smartlock.SmartLockGuideActivity;
import com.dorvivia.clean.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeTargetsTest {

    /**
     * Pops the next started activity and compares its class name; a null intent fails with the
     * expected screen's simple name in the message.
     */
    private static void assertStarted(Class<? extends Activity> expected) {
        Intent next = Shadows.shadowOf(App.getInstance()).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
    }

    @Test
    public void dialsFunctionsMenuAndBackOpenTheirScreens() throws Exception {
        HomeActivity activity = HomeScreens.startHome();
        // Drops whatever startHome started, so the first click's intent is the first one in the
        // queue.
        Shadows.shadowOf(App.getInstance()).clearNextStartedActivities();

        // The storage dial leads to junk cleaning and the RAM dial to boost, the same screens as
        // function rows 0 and 1.
        activity.findViewById(R.id.home_storage).performClick();
        assertStarted(CleanActivity.class);
        activity.findViewById(R.id.home_ram).performClick();
        assertStarted(BoostActivity.class);

        final RecyclerView functions = activity.findViewById(R.id.home_function_list);
        Waits.idleUntil(() -> functions.getChildCount() == 3);
        functions.getChildAt(0).performClick();
        assertStarted(CleanActivity.class);
        functions.getChildAt(1).performClick();
        assertStarted(BoostActivity.class);
        functions.getChildAt(2).performClick();
        assertStarted(BatteryActivity.class);

        // the app-lock item: with the lock off it opens the setup guide
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_applock));
        assertStarted(AppLockGuideActivity.class);

        // the overflow popup lists whitelist, settings, share, feedback and about, in that order
        Class<?>[] menu = {OptimizeWhiteListActivity.class, SettingsActivity.class, ShareAppActivity.class,
                FeedbackActivity.class, AboutActivity.class};
        // Each round reopens the overflow menu and takes the newest popup, so each click lands on
        // a freshly shown list.
        for (int i = 0; i < menu.length; i++) {
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_more));
            PopupWindow popup = Shadows.shadowOf(App.getInstance()).getLatestPopupWindow();
            RecyclerView items = popup.getContentView().findViewById(R.id.rcv_menu);
            // A RecyclerView only creates rows during layout, so the popup's list is measured
            // within 1080 by 1920 and laid out by hand before any row can be clicked.
            items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            items.layout(0, 0, items.getMeasuredWidth(), items.getMeasuredHeight());
            assertEquals(5, items.getChildCount());
            items.getChildAt(i).performClick();
            // The unchecked cast is needed because the array holds plain Class<?> values.
            assertStarted((Class<? extends Activity>) menu[i]);
        }

        // Back: the smart-lock guide once, then (for a store install that was left three times) the rating guide
        activity.onBackPressed();
        assertStarted(SmartLockGuideActivity.class);
        PreferenceHelper.getInstance().putLong("exit_by_back_home_times", 3);
        PackageManager pm = App.getInstance().getPackageManager();
        // Marks the app as installed by the Play Store package, which goes with the exit count of
        // 3 to reach the rating guide.
        pm.setInstallerPackageName(App.getInstance().getPackageName(), "com.android.vending");
        activity.onBackPressed();
        // Idles the main looper so that a start queued there, rather than made at once, is also
        // seen.
        ShadowLooper.idleMainLooper();
        assertStarted(RatingGuideActivity.class);
    }
}
