package com.dorvivia.clean.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.dorvivia.clean.Waits;
import com.dorvivia.clean.network.standin.ApisStandInServer;
import com.dorvivia.clean.utils.PreferenceHelper;
import com.dorvivia.clean.utils.SPConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApisStandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PackageInfo store = new PackageInfo();
        // The package is installed so the device has the store app that the market link in the
        // notification test points to.
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        // a failed check holds the next one back for 5 minutes of the process
        Field attempt = UpgradeIntentService.class.getDeclaredField("lastCheckAttemptTime");
        attempt.setAccessible(true);
        // Zero puts the last attempt far in the past, so each test's check runs.
        attempt.set(null, 0L);
        server = ApisStandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void runCheck() throws Exception {
        // Only create is run; the intent is passed to onHandleIntent directly.
        final UpgradeIntentService service = Robolectric.buildIntentService(UpgradeIntentService.class).create().get();
        // An IntentService handles its intent on a worker thread.
        Waits.offMain(() -> {
            service.onHandleIntent(new Intent(app, UpgradeIntentService.class));
            return null;
        });
    }

    @Test
    public void theServedVersionIsOfferedToThisBuildInTheDialog() throws Exception {
        runCheck();
        assertEquals(app.getPackageName(), server.updateRequests.get(0).entry.packageName);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UpgradeDialogActivity.class.getName(), started.getComponent().getClassName());
        // 35 is the version code the unmodified data file serves.
        assertEquals(35, started.getIntExtra("update_info_version_code", -1));
        assertEquals("Faster cleaning", started.getStringExtra("update_info_description"));
    }

    @Test
    public void aNewerBuildIsOfferedNothing() throws Exception {
        // Sets this build's version code to 36, one above the served 35, so nothing is offered.
        // The server still receives 36 in the request.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 36;
        runCheck();
        assertEquals(36, server.updateRequests.get(0).entry.versionCode);
        assertNull(shadowOf(app).getNextStartedActivity());
        // With a null default, any stored update info would make this fail.
        assertNull(PreferenceHelper.getInstance().getString(SPConstant.SELF_UPDATE_INFO, null));
    }

    @Test
    public void notificationTypePostsTheNotificationWhoseClickOpensTheStore() throws Exception {
        // the data file with the version offered as a notification
        File data = folder.newFile();
        // Copies the data file and replaces displayType 0 with 1. The replace matches only that
        // exact text with one space after the colon; any other spacing leaves the copy unchanged.
        String text = new String(Files.readAllBytes(Paths.get(ApisStandInServer.DATA_FILE)), "UTF-8");
        Files.write(data.toPath(), text.replace("\"displayType\": 0", "\"displayType\": 1").getBytes("UTF-8"));
        // The running server is stopped and a new one is started on the edited file, and tearDown
        // stops that new one.
        server.stop();
        server = ApisStandInServer.start(data);
        runCheck();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(2333);
        // Sending the content intent stands for a tap on the notification, and idling the looper
        // delivers the activity start it causes.
        notification.contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), started.getDataString());
        assertEquals(35, PreferenceHelper.getInstance().getInt("version_notify_recorded"));
    }
}
