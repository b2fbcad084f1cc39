/*
 * Tests recovery from a forgotten pattern, starting from the overlay shown over a locked app. The
 * forget button on the overlay starts the clear screen through the application context. Opening
 * that screen removes the overlay window, and its clear button starts the pattern screen in forget
 * mode. In that mode two matching drawings replace the stored key with no old pattern asked for.
 * The watchdog controller created by LockOverlayTest.lockOver is kept in a one-element array so
 * tearDown can destroy it.
 */
package com.dorvivia.clean.applock;

import static com.dorvivia.clean.applock.AppLockFixture.CHAT;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.applock.lock.LockManager;
import com.dorvivia.clean.applock.services.WatchDogService;
import com.dorvivia.clean.applock.settings.demokeyguard.KeyguardClearActivity;
import com.dorvivia.clean.applock.settings.demokeyguard.KeyguardSetLockActivity;
import com.dorvivia.clean.applock.widget.pattern.CustomPatternView;
import com.dorvivia.clean.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

/** "Forgot pattern" on the overlay removes it and lets a new pattern be set. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPatternTest {
    /**
     * A one-slot holder, filled by LockOverlayTest.lockOver, so the service it creates can be
     * destroyed after the test.
     */
    private final ServiceController<WatchDogService>[] service = newHolder();

    @SuppressWarnings("unchecked")
    private static ServiceController<WatchDogService>[] newHolder() {
        return new ServiceController[1];
    }

    @Before
    public void setUp() throws Exception {
        AppLockFixture.reset();
        // Uses LockOverlayTest's pattern so the overlay it shows checks against the same key.
        PreferenceHelper.getInstance().putString("app_lock_key", AppLockFixture.hash(LockOverlayTest.PATTERN));
        LockManager.lockPackage(CHAT);
    }

    @After
    public void tearDown() {
        // Stays null if the test failed before the service was created, hence the check.
        if (service[0] != null) {
            service[0].destroy();
        }
    }

    @Test
    public void forgetRemovesTheOverlayAndSetsANewPattern() throws Exception {
        View overlay = LockOverlayTest.lockOver(CHAT, service);
        overlay.findViewById(R.id.forget_password).performClick();
        // The overlay is not inside an activity, so the clear screen's start is recorded on the
        // application's shadow.
        Intent clear = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(KeyguardClearActivity.class.getName(), clear.getComponent().getClassName());

        KeyguardClearActivity clearActivity = Robolectric.buildActivity(KeyguardClearActivity.class, clear).setup().get();
        // With the clear screen up and 600 ms idled, no overlay window may remain.
        AppLockFixture.idle(600);
        assertEquals(0, AppLockFixture.windows().size());

        clearActivity.findViewById(R.id.clearBtn).performClick();
        ShadowActivity.IntentForResult set = shadowOf(clearActivity).getNextStartedActivityForResult();
        // The set screen is started for a result in forget mode, which the next drawings rely on.
        assertEquals("pwd_mode_forget", set.intent.getStringExtra("pwd_mode"));
        KeyguardSetLockActivity setLock = Robolectric.buildActivity(KeyguardSetLockActivity.class, set.intent).setup().get();
        CustomPatternView pattern = setLock.findViewById(R.id.pattern_view);
        // Only two drawings are needed here, unlike the change flow in AppLockManageTest, which
        // asks for the old pattern first.
        AppLockFixture.draw(pattern, 2, 1, 0, 3);
        AppLockFixture.idle(600);
        AppLockFixture.draw(pattern, 2, 1, 0, 3);
        AppLockFixture.idle(600);
        assertEquals(AppLockFixture.hash(2, 1, 0, 3), AppLockFixture.storedKey());
    }
}
