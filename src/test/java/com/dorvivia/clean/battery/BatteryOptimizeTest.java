/*
 * Robolectric tests of the battery optimize flow, in which SleepAccessibilityService force-stops
 * apps in Settings. The helpers build fake Settings windows as AccessibilityNodeInfo trees and
 * hand each one to the service as the active window, with a window-state event. They then read
 * back from the node shadows which buttons were clicked. The first test runs the whole path: the
 * service is enabled and connected, the battery screen is scanned and optimize is pressed. Each
 * app's details page is then stopped and confirmed, and the test ends with the result screen and
 * the removal of the overlay. The second test drives the service through its binder stub alone,
 * and the third covers the service being off.
 */
package com.dorvivia.clean.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accessibilityservice.AccessibilityService;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.Waits;
import com.dorvivia.clean.battery.ui.BatteryActivity;
import com.dorvivia.clean.battery.ui.BatteryAdActivity;
import com.dorvivia.clean.battery.ui.BatteryCleanController;
import com.dorvivia.clean.utils.WindowViewHelper;
import com.tools.remotebg.accessibility.control.IDisposeService;
import com.tools.remotebg.accessibility.remotebg.SleepAccessibilityService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BatteryOptimizeTest {

    /** A node of the Settings window; clickable ones are buttons. */
    private static AccessibilityNodeInfo node(String id, String text, boolean clickable) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setViewIdResourceName(id);
        node.setText(text);
        node.setClickable(clickable);
        // Every node starts enabled. The tests that model an already stopped app turn the button
        // off afterwards.
        node.setEnabled(true);
        return node;
    }

    private static AccessibilityNodeInfo window(AccessibilityNodeInfo... children) {
        // The root has no id or text and is not clickable. It only holds the children that the
        // service walks.
        AccessibilityNodeInfo root = node(null, null, false);
        for (AccessibilityNodeInfo child : children) {
            // Children are linked through the shadow, so the tree exists without any real window
            // behind it.
            Shadows.shadowOf(root).addChild(child);
        }
        return root;
    }

    /** The window comes to the front: the service reads it and gets the event. */
    private static void show(SleepAccessibilityService service, AccessibilityNodeInfo root) {
        // The root is set before the event is sent, so the active window the service reads while
        // handling the event is this tree.
        Shadows.shadowOf(service).setRootInActiveWindow(root);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        // The event names the Settings package, as the system would for a Settings window.
        event.setPackageName("com.android.settings");
        service.onAccessibilityEvent(event);
    }

    private static boolean clicked(AccessibilityNodeInfo node) {
        // True if ACTION_CLICK appears at least once in the actions the shadow recorded on this
        // node.
        return Shadows.shadowOf(node).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK);
    }

    @Test
    public void withTheServiceOnEachSelectedAppIsForceStoppedInSettingsThenTheResultShows() throws Exception {
        App app = App.getInstance();
        BatteryFixture.install("com.example.game", 10101, 0);
        BatteryFixture.install("com.example.chat", 10102, 0);
        String serviceName = app.getPackageName() + "/" + SleepAccessibilityService.class.getName();
        // These two secure settings are where Android lists enabled accessibility services, in the
        // package/class form built above.
        Settings.Secure.putInt(app.getContentResolver(), "accessibility_enabled", 1);
        Settings.Secure.putString(app.getContentResolver(), "enabled_accessibility_services", serviceName);
        // the system finds the service the manifest declares, binds it and connects it
        ResolveInfo declared = app.getPackageManager().queryIntentServices(new Intent(AccessibilityService.SERVICE_INTERFACE)
                .setPackage(app.getPackageName()), PackageManager.GET_META_DATA).get(0);
        // Checks the manifest declaration: the service must demand BIND_ACCESSIBILITY_SERVICE and
        // must carry its configuration meta-data.
        assertEquals(android.Manifest.permission.BIND_ACCESSIBILITY_SERVICE, declared.serviceInfo.permission);
        assertTrue(declared.serviceInfo.metaData.containsKey(AccessibilityService.SERVICE_META_DATA));
        SleepAccessibilityService service = Robolectric.setupService(SleepAccessibilityService.class);
        // onServiceConnected is protected in AccessibilityService, so it is called through
        // reflection in place of the system's bind.
        ReflectionHelpers.callInstanceMethod(AccessibilityService.class, service, "onServiceConnected");

        BatteryActivity activity = BatteryFixture.startScanned();
        activity.findViewById(R.id.optimize_button_layout).performClick();
        // Pressing optimize finishes the battery screen, and the stopping goes on in the service.
        assertTrue(activity.isFinishing());

        Set<String> walked = new HashSet<>();
        // There are two passes, one per installed app. The order of the apps is not asserted, so
        // their names are gathered in a set.
        for (int i = 0; i < 2; i++) {
            Waits.idleUntil(() -> Shadows.shadowOf(service).peekNextStartedActivity() != null);
            Intent page = Shadows.shadowOf(service).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
            // The details page is opened with a package: URI, so its scheme-specific part is the
            // package name, e.g. com.example.game.
            walked.add(page.getData().getSchemeSpecificPart());

            AccessibilityNodeInfo forceStop = node("com.android.settings:id/force_stop_button", "Force stop", true);
            if (i == 1) {
                // the second app is stopped already: its button is disabled and no dialog follows
                forceStop.setEnabled(false);
                // A plain node with the package name as text stands for the app's details page.
                // With the button disabled, nothing may be clicked.
                show(service, window(node(null, page.getData().getSchemeSpecificPart(), false), forceStop));
                assertFalse(clicked(forceStop));
                continue;
            }
            show(service, window(node(null, page.getData().getSchemeSpecificPart(), false), forceStop));
            assertTrue(clicked(forceStop));
            AccessibilityNodeInfo ok = node("android:id/button1", "OK", true);
            // This is the confirmation dialog: button1 is the positive OK and button2 is Cancel,
            // and the test requires OK to be clicked.
            show(service, window(node("android:id/message", "Force stop?", false),
                    node("android:id/button2", "Cancel", true), ok));
            assertTrue(clicked(ok));
        }
        // Each of the two apps was opened, whatever the order.
        assertEquals(new HashSet<>(Arrays.asList("com.example.game", "com.example.chat")), walked);
        // Exactly two BACK global actions are recorded over both apps, and no other global action.
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_BACK),
                Shadows.shadowOf(service).getGlobalActionsPerformed());

        Waits.idleUntil(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        Intent result = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull(result);
        assertEquals(BatteryAdActivity.class.getName(), result.getComponent().getClassName());
        // The count in the result is 2, so the app that was already stopped is counted too.
        assertEquals(2, result.getIntExtra(BatteryCleanController.EXTRA_KILL_ARRAY_LENGTH, -1));
        // the result screen opens and the overlay fades out and is removed
        final int windows = WindowViewHelper.getCount();
        Robolectric.buildActivity(BatteryAdActivity.class, result).setup();
        Waits.idleUntil(() -> WindowViewHelper.getCount() == windows - 1);
        assertEquals(windows - 1, WindowViewHelper.getCount());
    }

    @Test
    public void theStoppedAppsPageStillShowingDoesNotSkipTheNextApp() throws Exception {
        BatteryFixture.install("com.example.game", 10101, 0);
        BatteryFixture.install("com.example.chat", 10102, 0);
        SleepAccessibilityService service = Robolectric.setupService(SleepAccessibilityService.class);
        // The stub is a private field, read by reflection so the test can call dispose as a bound
        // client would. It passes a main-looper Messenger and both package names.
        IDisposeService.Stub stub = ReflectionHelpers.getField(service, "stub");
        stub.dispose(new Messenger(new Handler(Looper.getMainLooper())).getBinder(),
                Arrays.asList("com.example.game", "com.example.chat"));
        // Idling lets the service run its posted work and open the first page.
        ShadowLooper.idleMainLooper();
        show(service, window(node(null, "com.example.game", false),
                node("com.android.settings:id/force_stop_button", "Force stop", true)));
        // This confirms the game's stop dialog.
        show(service, window(node("android:id/button1", "OK", true)));
        // the game's page is back with its button disabled before the chat's page opens
        AccessibilityNodeInfo stopped = node("com.android.settings:id/force_stop_button", "Force stop", true);
        stopped.setEnabled(false);
        // The game's page returns with its button disabled, and this must not count as the chat's
        // page.
        show(service, window(node(null, "com.example.game", false), stopped));
        AccessibilityNodeInfo forceStop = node("com.android.settings:id/force_stop_button", "Force stop", true);
        show(service, window(node(null, "com.example.chat", false), forceStop));
        // The chat's button is still clicked, so the game's returning page did not use up the
        // chat's turn.
        assertTrue(clicked(forceStop));
    }

    @Test
    public void withTheServiceOffOptimizeAsksToEnableItInTheAccessibilitySettings() throws Exception {
        App app = App.getInstance();
        // This test writes no accessibility settings, so the service counts as off.
        BatteryFixture.install("com.example.maps", 10103, 0);
        BatteryActivity activity = BatteryFixture.startScanned();
        activity.findViewById(R.id.optimize_button_layout).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles 100 ms of looper time so that a posted or delayed start of the settings page runs.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent settings = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.getAction());
        assertFalse("nothing is stopped without the service", activity.isFinishing());
    }
}
