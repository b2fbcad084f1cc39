/*
 * Hosts ReminderSettingsFragment with the notification settings title, letting the container base
 * class supply the rest of the screen.
 */
package com.dorvivia.clean.home.menu.settting.notification.notification_reminder;

import android.support.v4.app.Fragment;

import com.cleanapps.master.R;
import com.dorvivia.clean.base.LBEContainerActivity;

/**
 * Notification settings activity.
 */
public class NotificationSettingsActivity extends LBEContainerActivity {

    @Override
    protected final Fragment createFragment() {
        return ReminderSettingsFragment.newInstance();
    }

    @Override
    protected final String getTitleText() {
        return getResources().getString(R.string.notification_settings);
    }
}
