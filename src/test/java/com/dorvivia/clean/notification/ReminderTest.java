package com.dorvivia.clean.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cleanapps.master.R;
import com.dorvivia.clean.Waits;
import com.dorvivia.clean.battery.ui.BatteryActivity;
import com.dorvivia.clean.network.standin.ApisStandInServer;
import com.dorvivia.clean.policy.PolicyRefreshTest;
import com.dorvivia.clean.policy.module.AppPolicy;
import com.dorvivia.clean.service.DroidCleanService;
import com.dorvivia.clean.service.DroidCleanServiceTest;
import com.dorvivia.clean.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private Application app;
    private NotificationManager manager;
    private ApisStandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A NotificationService left by an earlier test would carry that test's state into this
        // one.
        DroidCleanServiceTest.resetNotificationService();
        // the reminder reads the policy's battery level: not one a previous test fetched
        PolicyRefreshTest.resetPolicyManager();
        server = ApisStandInServer.start();
        Robolectric.buildService(DroidCleanService.class).create();
        // the service fetches the policy (the stand-in's data file, battery level 15)
        Waits.offMain(() -> {
            // The fetch runs on another thread, and a non-zero stored update time marks it as
            // done. The loop has no time limit and polls every 10 ms.
            while (PreferenceHelper.getInstance().getLong("app_policy_last_update_time") == 0) {
                Thread.sleep(10);
            }
            return null;
        });
        // Runs the main-looper tasks queued while the service was created, so they are finished
        // before any test broadcasts a level.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The host reports the battery level with BATTERY_CHANGED. */
    private void batteryAt(int level) {
        // Level and scale describe a percentage: with scale 100, batteryAt(14) reports 14 percent.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level).putExtra("scale", 100).putExtra("status", 3));
        // Delivers the broadcast to the registered receivers before the method returns.
        ShadowLooper.idleMainLooper();
    }

    /** The low-battery reminder is built on its own thread (a few seconds: it scans the running apps). */
    private Notification awaitNotification(int id) throws InterruptedException {
        // Polls every 20 ms for up to 20 seconds. If the notification never appears it returns
        // null, and the caller's assertNotNull reports the miss.
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(manager).getNotification(id) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void lowBatteryPostsTheReminderWithTheServedLevelAndItsClickOpensBattery() throws Exception {
        batteryAt(14);
        Notification reminder = awaitNotification(4098);
        assertNotNull(reminder);
        View views = reminder.contentView.apply(app, new FrameLayout(app));
        // The title is formatted with 15, the policy's threshold, and not with the 14 that
        // triggered the reminder.
        assertEquals(app.getString(R.string.notification_title_low_battery, 15),
                ((TextView) views.findViewById(R.id.notification_general_title)).getText().toString());
        // The stored policy JSON holds the served level of 15, so the title's number comes from
        // the server and not from the default policy's 20.
        assertEquals(15, JSON.parseObject(PreferenceHelper.getInstance().getString("app_policy_json", ""),
                AppPolicy.class).getNotifyManage().getBattery().getLevel());
        views.findViewById(R.id.notification_general_action).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(BatteryActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Clicking the action also cancels reminder 4098.
        assertNull(shadowOf(manager).getNotification(4098));
    }

    @Test
    public void lowBatteryWithTheReminderOffPostsNone() throws Exception {
        PreferenceHelper.getInstance().putBoolean("is_notification_battery_reminder_enable", false);
        batteryAt(10);
        // Building the reminder takes seconds, so the test waits six seconds before checking that
        // none was posted. A shorter wait could pass even if a reminder were still on its way.
        Thread.sleep(6000);
        assertNull(shadowOf(manager).getNotification(4098));
    }

    @Test
    public void batteryAboveThePolicyLevelPostsNone() throws Exception {
        // 16 is one above the served threshold of 15.
        batteryAt(16);
        Thread.sleep(6000);
        assertNull(shadowOf(manager).getNotification(4098));
    }
}
