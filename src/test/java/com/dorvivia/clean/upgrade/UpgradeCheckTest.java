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

import com.dorvivia.clean.network.ApiProtos;
import com.dorvivia.clean.network.ApisDirectoryTest;
import com.dorvivia.clean.network.standin.ApisStandInServer;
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
public class UpgradeCheckTest {
    private ApisStandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        server = ApisStandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A reply as the update server sends it: status 1 with the self-update fields. */
    private void serverOffers(int versionCode) {
        serverOffers(versionCode, 0);
    }

    private void serverOffers(int versionCode, int displayType) {
        ApiProtos.DeviceInfoMessage selfUpdate = new ApiProtos.DeviceInfoMessage();
        selfUpdate.sdkLevel = versionCode;
        selfUpdate.androidId = "2.0";
        selfUpdate.deviceCountry = "New version";
        selfUpdate.networkCountry = "Faster cleaning";
        selfUpdate.configLanguage = "market://details?id=" + app.getPackageName();
        selfUpdate.timezoneOffset = displayType;
        server.updateReply = new ApiProtos.StatusEnvelope();
        server.updateReply.status = 1;
        server.updateReply.selfUpdate = selfUpdate;
    }

    private void runCheck() throws Exception {
        final UpgradeIntentService service = Robolectric.buildIntentService(UpgradeIntentService.class).create().get();
        // An IntentService handles its intent on a worker thread.
        ApisDirectoryTest.offMain(() -> {
            service.onHandleIntent(new Intent(app, UpgradeIntentService.class));
            return null;
        });
    }

    @Test
    public void higherVersionOpensTheDialog() throws Exception {
        serverOffers(40);
        runCheck();
        assertEquals(app.getPackageName(), server.updateRequests.get(0).entry.packageName);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UpgradeDialogActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(40, started.getIntExtra("update_info_version_code", -1));
        assertEquals("Faster cleaning", started.getStringExtra("update_info_description"));
    }

    @Test
    public void lowerVersionDoesNothing() throws Exception {
        serverOffers(30);
        runCheck();
        assertEquals(1, server.updateRequests.size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void notificationTypePostsTheNotificationWhoseClickOpensTheStore() throws Exception {
        serverOffers(40, 1);
        runCheck();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(2333);
        notification.contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), started.getDataString());
        assertEquals(40, PreferenceHelper.getInstance().getInt("version_notify_recorded"));
    }
}
