/*
 * Checks, under Robolectric, that clicking the guide button of NotificationCenterActivity starts
 * the system notification-listener settings screen and then finishes the activity.
 */
package com.dorvivia.clean.home.menu.settting.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.cleanapps.master.R;
import com.dorvivia.clean.home.menu.settting.notification.notification_ops_guide.NotificationCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notification centre guide opens the notification-access setting and closes. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterActivityTest {

    @Test
    public void guideButtonOpensTheAccessSetting() {
        NotificationCenterActivity activity = Robolectric.buildActivity(NotificationCenterActivity.class).setup().get();
        activity.findViewById(R.id.guide_button).performClick();

        // Reads the next recorded activity start from the application's shadow. If the click
        // started nothing it would be null, and getAction would throw.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, started.getAction());
        // isFinishing turns true once finish() has run, so this checks that the guide closes
        // itself right after handing off to Settings.
        assertTrue(activity.isFinishing());
    }
}
