package com.dorvivia.clean.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.cleanapps.master.R;
import com.dorvivia.clean.battery.ui.BatteryActivity;
import com.dorvivia.clean.boost.ui.BoostActivity;
import com.dorvivia.clean.cleaner.ui.CleanActivity;
import com.dorvivia.clean.home.HomeActivity;
import com.dorvivia.clean.network.standin.ApisStandInServer;
import com.dorvivia.clean.notification.NotificationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DroidCleanServiceTest {
    private Application app;
    private ApisStandInServer server;

    /** NotificationService is a process-wide singleton; each test gets a new one, as a new process would. */
    public static void resetNotificationService() throws Exception {
        // setAccessible lets the test write the static field through reflection, and setting it to
        // null drops the old instance.
        Field instance = NotificationService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetNotificationService();
        // the service refreshes the policy: keep that request on this machine
        server = ApisStandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Clicks the view with the given id in the inflated notification, idles the main looper so the
     * click's intent is delivered, and returns the class name of the next started activity, or
     * null if there is none. Each call removes that entry from the queue, so every call sees only
     * its own click.
     */
    private String clickAndGetStarted(View views, int id) {
        views.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void appStartStartsTheService() {
        // No service is built here: starting the application has already started
        // DroidCleanService.
        assertEquals(DroidCleanService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bootStartsTheService() {
        // Clears the start made when the app started, so the start found afterwards comes from the
        // boot broadcast.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(DroidCleanService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void startingPostsNotification257WhoseButtonsOpenTheirScreens() {
        // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1.
        DroidCleanService service = Robolectric.buildService(DroidCleanService.class).create().startCommand(0, 1).get();
        assertEquals(257, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("general", notification.getChannelId());
        // The RemoteViews are applied to a real view tree, so their click handlers can be
        // triggered.
        View views = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals(CleanActivity.class.getName(), clickAndGetStarted(views, R.id.main_notification_clean));
        assertEquals(BoostActivity.class.getName(), clickAndGetStarted(views, R.id.main_notification_boost));
        assertEquals(BatteryActivity.class.getName(), clickAndGetStarted(views, R.id.main_notification_save_battery));
        assertEquals(HomeActivity.class.getName(), clickAndGetStarted(views, R.id.main_notification_home));

        // The first pending job is taken as the one the service scheduled when it started.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        assertEquals(JobSchedulerService.class.getName(), job.getService().getClassName());
        assertEquals(true, job.isPeriodic());
    }

    @Test
    public void toolbarSettingOffTakesTheNotificationDown() {
        DroidCleanService service = Robolectric.buildService(DroidCleanService.class).create().startCommand(0, 1).get();
        com.dorvivia.clean.utils.PreferenceHelper.getInstance().putBoolean("is_notification_toolbar_enable", false);
        // Idling runs any main-looper work posted in response to the preference change before the
        // check.
        ShadowLooper.idleMainLooper();
        assertEquals(true, shadowOf(service).isForegroundStopped());
    }
}
