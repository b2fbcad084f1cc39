/*
 * Locks the keyguard through its shadow and opens LockScreenActivity on its default page 1. It
 * then moves the pager to page 0 and reports the idle scroll state by hand. The activity must then
 * be finishing. After it is torn down and the main looper drained, a start of
 * KeyguardDismissActivity must be recorded.
 */
package com.dorvivia.clean.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.cleanapps.master.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Swiping the lock screen to the empty page 0 closes it and, while the keyguard is up, starts
 * KeyguardDismissActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenSwipeTest {

    @Test
    public void settlingOnPageZeroFinishesAndDismissesTheKeyguard() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // A locked keyguard is the case in which the dismiss activity is expected to start.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class).setup();
        LockScreenActivity activity = controller.get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.guide_container);
        assertEquals(1, pager.getCurrentItem());

        pager.setCurrentItem(0, false);
        // The idle state is reported by calling the activity's callback directly, as a settled
        // swipe would.
        activity.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        assertTrue(activity.isFinishing());
        // The start is checked only after pause, stop, destroy and a looper drain, so it may be
        // issued during or after teardown.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        // Read from the activity's shadow, because the start is issued by this activity.
        Intent dismiss = shadowOf(activity).getNextStartedActivity();
        assertEquals(KeyguardDismissActivity.class.getName(), dismiss.getComponent().getClassName());
    }
}
