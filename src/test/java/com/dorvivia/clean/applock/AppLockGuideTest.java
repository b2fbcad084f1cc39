/*
 * Drives the first-time app-lock flow under Robolectric: the guide list loads, the Chat row is
 * ticked, and the protect button starts the pattern-setting screen for a result. That screen is
 * built on its own from the recorded intent, the same five cells are drawn twice, and the stored
 * key is checked against the fixture's hash. Robolectric does not pass results between activities
 * built this way, so the test hands RESULT_OK back to the guide itself. After that, Chat must be
 * in the lock table, locking must be enabled, the manage screen must be started, the guide must be
 * finishing and the watchdog service must have been started.
 */
package com.dorvivia.clean.applock;

import static com.dorvivia.clean.applock.AppLockFixture.CHAT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.applock.lock.LockDao;
import com.dorvivia.clean.applock.lock.LockManager;
import com.dorvivia.clean.applock.services.WatchDogService;
import com.dorvivia.clean.applock.settings.demokeyguard.KeyguardSetLockActivity;
import com.dorvivia.clean.applock.settings.demolocklist.AppLockGuideActivity;
import com.dorvivia.clean.applock.settings.demolocklist.AppLockManageActivity;
import com.dorvivia.clean.applock.widget.pattern.CustomPatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Pick apps in the guide, set a pattern, and the apps are locked. */
@RunWith(RobolectricTestRunner.class)
public class AppLockGuideTest {

    @Before
    public void setUp() {
        // Clears stored keys and locks so nothing from an earlier test leaks into this one.
        AppLockFixture.reset();
    }

    @Test
    public void chosenAppsAreLockedWithTheNewPattern() throws Exception {
        // setup() takes the guide through create, start and resume, so its list begins loading as
        // it would on screen.
        AppLockGuideActivity guide = Robolectric.buildActivity(AppLockGuideActivity.class).setup().get();
        final RecyclerView list = guide.findViewById(R.id.rcy_list);
        // rowOf only looks at children already attached, so the test waits for at least one row
        // before searching.
        assertTrue("app list loaded", AppLockFixture.waitFor(() -> list.getChildCount() > 0));
        View row = rowOf(list, "Chat");
        ((CheckBox) row.findViewById(R.id.suggestCb)).performClick();
        View protect = guide.findViewById(R.id.protectBtn);
        assertTrue(protect.isEnabled());
        protect.performClick();

        // The shadow only records a start for result; its intent is reused below so the pattern
        // screen gets the same extras the guide sent.
        ShadowActivity.IntentForResult request = shadowOf(guide).getNextStartedActivityForResult();
        assertEquals(KeyguardSetLockActivity.class.getName(), request.intent.getComponent().getClassName());
        // Ticking an app and opening the pattern screen does not lock anything yet; the lock is
        // applied only when the result comes back.
        assertFalse("nothing is locked before the pattern is set", LockManager.isLocked(CHAT));

        KeyguardSetLockActivity setLock = Robolectric.buildActivity(KeyguardSetLockActivity.class, request.intent).setup().get();
        CustomPatternView pattern = setLock.findViewById(R.id.pattern_view);
        // The first drawing of 0,1,2,5,8 must leave the key empty, so a single drawing does not
        // store a pattern here.
        AppLockFixture.draw(pattern, 0, 1, 2, 5, 8);
        AppLockFixture.idle(600);
        assertEquals("", AppLockFixture.storedKey());
        // The second, identical drawing is the confirmation: the screen then finishes with
        // RESULT_OK, and the key equals the fixture's hash of the same cell sequence.
        AppLockFixture.draw(pattern, 0, 1, 2, 5, 8);
        AppLockFixture.idle(600);
        assertTrue(setLock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setLock).getResultCode());
        assertEquals(AppLockFixture.hash(0, 1, 2, 5, 8), AppLockFixture.storedKey());

        // Calls the guide's onActivityResult with the original request intent, delivering what the
        // pattern screen returned.
        shadowOf(guide).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(LockDao.queryAllPackages().contains(CHAT));
        assertTrue(LockManager.isLockEnabled());
        // After the OK result the guide opens the manage screen, finishes itself and starts the
        // watchdog; all four effects are checked.
        Intent manage = shadowOf(guide).getNextStartedActivity();
        assertEquals(AppLockManageActivity.class.getName(), manage.getComponent().getClassName());
        assertTrue(guide.isFinishing());
        assertTrue(AppLockFixture.startedServices().contains(WatchDogService.class.getName()));
    }

    /**
     * Finds a row by its titleTv text among the attached children only, so a row scrolled out of
     * view is not found; AppLockManageTest reuses it.
     */
    static View rowOf(RecyclerView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.titleTv)).getText().toString())) {
                return row;
            }
        }
        // Fails the test with the missing label rather than returning null.
        throw new AssertionError("no row " + label);
    }
}
