/*
 * Covers the manage screen, which opens only behind a pattern check. Before each test a known
 * pattern key is stored and Chat is locked. open builds the screen from its verify intent, takes
 * the verify request it starts and answers it with the given result code. The tests then check
 * three things: a cancel closes the screen, tapping lock icons adds or removes packages in the
 * lock table, and changing the pattern needs the old one first.
 */
package com.dorvivia.clean.applock;

import static com.dorvivia.clean.applock.AppLockFixture.BANK;
import static com.dorvivia.clean.applock.AppLockFixture.CHAT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.cleanapps.master.R;
import com.dorvivia.clean.applock.lock.LockDao;
import com.dorvivia.clean.applock.lock.LockManager;
import com.dorvivia.clean.applock.settings.demokeyguard.KeyguardSetLockActivity;
import com.dorvivia.clean.applock.settings.demolocklist.AppLockManageActivity;
import com.dorvivia.clean.applock.widget.pattern.CustomPatternView;
import com.dorvivia.clean.utils.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The manage screen asks for the pattern, toggles locks and changes the pattern. */
@RunWith(RobolectricTestRunner.class)
public class AppLockManageTest {
    /**
     * Cells of the pattern stored before each test; changingThePatternAsksForTheOldOneFirst draws
     * it to pass the old-pattern step.
     */
    private static final int[] OLD = {6, 3, 0, 1, 2};

    @Before
    public void setUp() throws Exception {
        AppLockFixture.reset();
        // Stores the key under the same preference name that AppLockFixture.storedKey is compared
        // against in the tests.
        PreferenceHelper.getInstance().putString("app_lock_key", AppLockFixture.hash(OLD));
        LockManager.lockPackage(CHAT);
    }

    /**
     * The screen starts its verify request as soon as it is set up; the extra checked here marks
     * the request as verify mode before the given result is handed back.
     */
    private AppLockManageActivity open(int verifyResult) {
        AppLockManageActivity manage = Robolectric.buildActivity(AppLockManageActivity.class,
                AppLockManageActivity.createVerifyIntent(RuntimeEnvironment.getApplication(), true)).setup().get();
        ShadowActivity.IntentForResult verify = shadowOf(manage).getNextStartedActivityForResult();
        assertEquals("pwd_mode_verify", verify.intent.getStringExtra("pwd_mode"));
        shadowOf(manage).receiveResult(verify.intent, verifyResult, null);
        return manage;
    }

    @Test
    public void leavingTheVerifyScreenClosesTheList() {
        // Cancelling the verify request closes the manage screen.
        assertTrue(open(Activity.RESULT_CANCELED).isFinishing());
    }

    @Test
    public void togglingALockIsStored() throws Exception {
        AppLockManageActivity manage = open(Activity.RESULT_OK);
        assertFalse(manage.isFinishing());
        final RecyclerView list = manage.findViewById(R.id.rcy_list);
        // More than one row is awaited because both the Chat and Bank rows are needed.
        assertTrue(AppLockFixture.waitFor(() -> list.getChildCount() > 1));

        // Tapping Bank's lock icon adds Bank to the lock table at once, with no further idling.
        AppLockGuideTest.rowOf(list, "Bank").findViewById(R.id.lockStatusIv).performClick();
        assertTrue(LockDao.queryAllPackages().contains(BANK));
        // Lets 10 ms of queued work run between the two taps.
        AppLockFixture.idle(10);
        // Tapping Chat's icon, locked in setUp, removes it from the table and unlocks it in
        // LockManager.
        AppLockGuideTest.rowOf(list, "Chat").findViewById(R.id.lockStatusIv).performClick();
        assertFalse(LockDao.queryAllPackages().contains(CHAT));
        assertFalse(LockManager.isLocked(CHAT));
    }

    @Test
    public void changingThePatternAsksForTheOldOneFirst() throws Exception {
        AppLockManageActivity manage = open(Activity.RESULT_OK);
        manage.findViewById(R.id.changePwdTv).performClick();
        ShadowActivity.IntentForResult change = shadowOf(manage).getNextStartedActivityForResult();
        // The change request's intent is used to build the pattern screen, as the manage screen
        // would have launched it.
        KeyguardSetLockActivity setLock = Robolectric.buildActivity(KeyguardSetLockActivity.class, change.intent).setup().get();
        CustomPatternView pattern = setLock.findViewById(R.id.pattern_view);

        // 0,1,2,5 is not OLD, so at the old-pattern step it is wrong; drawing it twice, each time
        // followed by 1100 ms of idling, must leave the stored key unchanged.
        AppLockFixture.draw(pattern, 0, 1, 2, 5);
        AppLockFixture.idle(1100);
        AppLockFixture.draw(pattern, 0, 1, 2, 5);
        AppLockFixture.idle(1100);
        assertEquals("a wrong old pattern changes nothing", AppLockFixture.hash(OLD), AppLockFixture.storedKey());

        // Three drawings complete the change: OLD passes the check, then the new pattern is drawn
        // and confirmed, and only then is the key replaced and the screen finishing.
        AppLockFixture.draw(pattern, OLD);
        AppLockFixture.idle(600);
        AppLockFixture.draw(pattern, 0, 1, 2, 5);
        AppLockFixture.idle(600);
        AppLockFixture.draw(pattern, 0, 1, 2, 5);
        AppLockFixture.idle(600);
        assertEquals(AppLockFixture.hash(0, 1, 2, 5), AppLockFixture.storedKey());
        assertTrue(setLock.isFinishing());
    }
}
