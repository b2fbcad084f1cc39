/*
 * Exercises the lock settings screen under two usage-access states set through the AppOps shadow.
 * Without access, a dialog appears at start, and its button dismisses it and opens the system
 * usage-access settings. With access, no dialog appears, and the preference list's first item acts
 * as the lock switch. Turning it off clears the key and stops the watchdog. Turning it on starts
 * the pattern screen for a result, and once that result is handed back the switch is checked, the
 * new key is stored and the watchdog has started.
 */
package com.dorvivia.clean.applock;

import static com.dorvivia.clean.applock.AppLockFixture.CHAT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.preference.CheckBoxPreference;
import android.provider.Settings;
import android.widget.ListView;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.applock.lock.LockManager;
import com.dorvivia.clean.applock.services.WatchDogService;
import com.dorvivia.clean.applock.settings.demokeyguard.KeyguardSetLockActivity;
import com.dorvivia.clean.applock.settings.demokeyguard.KeyguardSettingActivity;
import com.dorvivia.clean.applock.widget.pattern.CustomPatternView;
import com.dorvivia.clean.utils.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen's lock switch and its usage-access prompt. */
@RunWith(RobolectricTestRunner.class)
public class KeyguardSettingTest {

    @Before
    public void setUp() throws Exception {
        AppLockFixture.reset();
        // A stored key and one locked package are set before each test; the second test then
        // expects the switch to show as checked when the screen opens.
        PreferenceHelper.getInstance().putString("app_lock_key", AppLockFixture.hash(0, 1, 2, 3));
        LockManager.lockPackage(CHAT);
    }

    /**
     * Sets the usage-stats app-op for this app's own uid and package, which is what the screen
     * reads to decide whether to prompt.
     */
    private static void allowUsageAccess(int mode) {
        AppOpsManager appOps = (AppOpsManager) App.getInstance().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), App.getInstance().getPackageName(), mode);
    }

    @Test
    public void withoutUsageAccessThePromptOpensItsSettings() {
        // MODE_IGNORED means usage access is refused, so the prompt dialog must be showing right
        // after setup.
        allowUsageAccess(AppOpsManager.MODE_IGNORED);
        KeyguardSettingActivity activity = Robolectric.buildActivity(KeyguardSettingActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The permission button both dismisses the dialog and starts the usage-access settings
        // action.
        dialog.findViewById(R.id.btn_permission).performClick();
        assertFalse(dialog.isShowing());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
    }

    @Test
    public void theSwitchTurnsTheLockOffAndOn() throws Exception {
        allowUsageAccess(AppOpsManager.MODE_ALLOWED);
        KeyguardSettingActivity activity = Robolectric.buildActivity(KeyguardSettingActivity.class).setup().get();
        // With access allowed, no dialog may have been shown at all.
        assertNull(ShadowDialog.getLatestDialog());
        final ListView list = activity.findViewById(android.R.id.list);
        // The preference list fills after setup, so the test waits until the adapter exists and
        // holds exactly two items.
        assertTrue(AppLockFixture.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        CheckBoxPreference lockSwitch = (CheckBoxPreference) list.getAdapter().getItem(0);
        assertTrue(lockSwitch.isChecked());

        // Clicks the switch through the list so the preference's own click handling runs, just as
        // it does for a tap.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertFalse(lockSwitch.isChecked());
        // Turning the lock off clears the stored key and stops the watchdog service.
        assertEquals("", AppLockFixture.storedKey());
        assertEquals(WatchDogService.class.getName(),
                shadowOf(App.getInstance()).getNextStoppedService().getComponent().getClassName());
        AppLockFixture.startedServices();

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Turning it back on does not change the switch at once; it first starts the pattern
        // screen for a result.
        ShadowActivity.IntentForResult set = shadowOf(activity).getNextStartedActivityForResult();
        KeyguardSetLockActivity setLock = Robolectric.buildActivity(KeyguardSetLockActivity.class, set.intent).setup().get();
        CustomPatternView pattern = setLock.findViewById(R.id.pattern_view);
        AppLockFixture.draw(pattern, 8, 7, 6, 3);
        AppLockFixture.idle(600);
        AppLockFixture.draw(pattern, 8, 7, 6, 3);
        AppLockFixture.idle(600);
        // The settings screen's onActivityResult gets the pattern screen's own result code, so the
        // checks that follow depend on that code.
        shadowOf(activity).receiveResult(set.intent, shadowOf(setLock).getResultCode(), null);
        assertTrue(lockSwitch.isChecked());
        assertEquals(AppLockFixture.hash(8, 7, 6, 3), AppLockFixture.storedKey());
        assertTrue(AppLockFixture.startedServices().contains(WatchDogService.class.getName()));
        assertEquals(Activity.RESULT_OK, shadowOf(setLock).getResultCode());
    }
}
