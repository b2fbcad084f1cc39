package com.dorvivia.clean.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.network.standin.ApisStandInServer;
import com.dorvivia.clean.service.DroidCleanService;
import com.dorvivia.clean.service.DroidCleanServiceTest;
import com.dorvivia.clean.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * With smart lock on, a screen-on broadcast to the ScreenStateReceiver that the keep-alive
 * DroidCleanService registers opens LockScreenActivity on its clock page, which shows the battery
 * level and the charging state.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartLockScreenTest {
    /**
     * Started in the before method and stopped in the after method, so each test has its own
     * server.
     */
    private ApisStandInServer server;

    @Before
    public void startKeepAliveService() throws Exception {
        DroidCleanServiceTest.resetNotificationService();
        // the service refreshes the policy: keep that request on this machine
        server = ApisStandInServer.start();
        // Creating the service registers the screen receiver, so this must run before any
        // broadcast in the tests.
        Robolectric.buildService(DroidCleanService.class).create();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void screenOnOpensTheLockScreenWithTheBatteryLevel() throws Exception {
        App app = App.getInstance();
        PreferenceHelper.getInstance().putBoolean("is_smart_lock_enable", true);
        // Sent sticky so the activity created later can still read the battery state when it
        // registers. Level 85 of scale 100 gives 85%, and AC plugged gives the charging text.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 85)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        // Read from the application's shadow. A null here would fail at getComponent.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());

        // Built from the started intent, so the activity sees what the receiver put in it.
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class, started).setup().get();
        View root = activity.getWindow().getDecorView();
        NotificationFixture.layout(root);
        // Page 1 is the clock page that opens when no page is stored.
        assertEquals(1, ((ViewPager) root.findViewById(R.id.guide_container)).getCurrentItem());
        assertEquals("85%", ((TextView) root.findViewById(R.id.battery_text)).getText().toString());
        assertEquals(app.getString(R.string.lockscreen_charging),
                ((TextView) root.findViewById(R.id.ls_battery_percent)).getText().toString());
    }

    @Test
    public void screenOnWithSmartLockOffOpensNothing() {
        App app = App.getInstance();
        // Written explicitly, so the result does not depend on the preference's default.
        PreferenceHelper.getInstance().putBoolean("is_smart_lock_enable", false);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutNotificationAccessPageTwoGuidesToTheSetting() {
        // Revoking writes an empty enabled-listeners entry. The fixture's constructor also resets
        // the monitor and whitelist singletons.
        new NotificationFixture().revokeAccess();
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        NotificationFixture.layout(root);
        // Without access the notification list is absent from the view tree entirely, not merely
        // hidden.
        assertNull(root.findViewById(R.id.notification_rv));

        // The guide button shown in its place opens the system notification-listener settings.
        root.findViewById(R.id.guide_button).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(App.getInstance()).getNextStartedActivity().getAction());
    }
}
