/*
 * Hosts the notification center guide screen: the container base class gets its fragment and title
 * from here, and a back press logs an analytics event before normal back handling runs.
 */
package com.dorvivia.clean.home.menu.settting.notification.notification_ops_guide;

import android.support.v4.app.Fragment;

import com.cleanapps.master.R;
import com.dorvivia.clean.base.LBEContainerActivity;
import com.dorvivia.clean.track.AnalyticsManager;

/**
 * This class works as the activity for the notification center guide
 */
public class NotificationCenterActivity extends LBEContainerActivity {

    @Override
    protected final Fragment createFragment() {
        return NotificationGuideFragment.newInstance();
    }

    @Override
    protected final String getTitleText() {
        return getResources().getString(R.string.notification_center);
    }

    @Override
    public void onBackPressed() {
        // Logged before super.onBackPressed() so the event is sent while the activity is still
        // alive.
        AnalyticsManager.getInstance().trackEvent("event_on_back_pressed_notification_access");
        super.onBackPressed();
    }
}
