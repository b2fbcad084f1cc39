/*
 * Hosts NotificationFoldFragment under a toolbar titled with the notification centre string,
 * beside an icon that shows a count of package groups. The count comes from NotificationMonitor.
 * onResume, posted and removed callbacks request the active notifications, and
 * onNotificationsLoaded groups them by package and shows the count as a badge. A preference
 * listener follows the toggle key, showing or hiding the icon and registering with the monitor
 * when the toggle turns on. Tapping the icon opens the fold detail screen.
 */
package com.dorvivia.clean.home.menu.settting.notification.noitifcation_fold_settings;

import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.base.BaseActivity;
import com.dorvivia.clean.home.menu.settting.notification.notification_fold_detail.NotificationFoldDetailActivity;
import com.dorvivia.clean.lockscreen.NotificationMonitor;
import com.dorvivia.clean.lockscreen.NotificationUtils;
import com.dorvivia.clean.track.AnalyticsManager;
import com.dorvivia.clean.utils.Pair2;
import com.dorvivia.clean.utils.PreferenceHelper;
import com.dorvivia.clean.utils.ViewUtils;

import java.util.Arrays;
import java.util.List;

public class NotificationFoldActivity
        extends BaseActivity
        implements View.OnClickListener, NotificationMonitor.NotificationCallback, PreferenceHelper.PreferenceListener
{

    private Fragment fragment;
    private Toolbar toolbar;
    private FrameLayout notificationIconContainer;
    private int notificationCount;
    private TextView notificationCountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the fragment exists, so every toggle change the fragment writes is
        // seen. onDestroy unregisters it.
        PreferenceHelper.getInstance().registerListener(this);
        // The monitor listener is added only when the toggle is on; otherwise onPreferenceChanged
        // adds it later.
        if (PreferenceHelper.getInstance().getBoolean("is_notification_toggle_checked")) {
            try {
                NotificationMonitor.getInstance().addListener(this);
            } catch (Exception e) {

            }
        }
        setContentView(R.layout.setting_fragment_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        String title = getResources().getString(R.string.notification_center);
        setActionBarTitle(title);

        notificationIconContainer = (FrameLayout) findViewById(R.id.notification_icon);
        notificationIconContainer.setOnClickListener(this);
        notificationCountView = (TextView) findViewById(R.id.tv_message);
        if (PreferenceHelper.getInstance().getBoolean("is_notification_toggle_checked")) {
            notificationIconContainer.setVisibility(View.VISIBLE);
        } else {
            notificationIconContainer.setVisibility(View.GONE);
        }

        // On a fresh start the fragment is added under the tag single_fragment. After recreation
        // the fragment manager has already restored it, so it is looked up by that tag instead of
        // being added twice.
        if (savedInstanceState == null) {
            fragment = NotificationFoldFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, "single_fragment").commit();
        } else {
            fragment = getSupportFragmentManager().findFragmentByTag("single_fragment");
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Nothing is requested while the toggle is off, so the badge keeps its last state.
        if (PreferenceHelper.getInstance().getBoolean("is_notification_toggle_checked")) {
            try {
                NotificationMonitor.getInstance().requestActiveNotifications();
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        PreferenceHelper.getInstance().unregisterListener(this);
        try {
            // Removal runs even when the listener was never added, and exceptions are ignored.
            NotificationMonitor.getInstance().removeListener(this);
        } catch (Exception e) {

        }
    }

    @Override
    public final void onPosted(){
        NotificationMonitor.getInstance().requestActiveNotifications();
    }

    @Override
    public final void onRemoved(){
        NotificationMonitor.getInstance().requestActiveNotifications();
    }

    @Override
    public final void onNotificationsLoaded(StatusBarNotification[] statusBarNotifications){
        // The toggle is re-read because the listener stays registered after the toggle turns off,
        // and loads after that must not change the badge.
        boolean enable = PreferenceHelper.getInstance().getBoolean("is_notification_toggle_checked");
        try {
            if (enable) {
                List<StatusBarNotification> allNotifications = Arrays.asList(statusBarNotifications);
                List<StatusBarNotification> filteredAllNotifications = NotificationUtils.filterWithText(allNotifications);
                List<Pair2<String, List<StatusBarNotification>>> groupedNotifications = ViewUtils.groupNotificationsByPackage(filteredAllNotifications);
                notificationCount = groupedNotifications.size();
                if (notificationCountView != null) {
                    // A count of 0 hides the badge, and 3 package groups show "3".
                    if (notificationCount > 0) {
                        notificationCountView.setVisibility(View.VISIBLE);
                        notificationCountView.setText(String.valueOf(notificationCount));
                    } else {
                        notificationCountView.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        AnalyticsManager.getInstance().trackEvent("event_show_notification_fold_detail");
        Intent intent = new Intent(this, NotificationFoldDetailActivity.class);
        // The source extra is "default" for this entry point.
        intent.putExtra("source", "default");
        this.startActivity(intent);
    }

    @Override
    public final void onPreferenceChanged(PreferenceHelper.PreferenceChange<?> change) {
        // Reacts only to the toggle key; changes to other preferences are ignored.
        if (change.isKeyChanged("is_notification_toggle_checked")) {
            if (PreferenceHelper.getInstance().getBoolean("is_notification_toggle_checked")) {
                try {
                    // Removing before adding keeps a listener registered in onCreate from being
                    // added a second time. The request that follows refreshes the badge at once.
                    NotificationMonitor.getInstance().removeListener(this);
                    NotificationMonitor.getInstance().addListener(this);
                    NotificationMonitor.getInstance().requestActiveNotifications();
                } catch (Exception e) {

                }
                notificationIconContainer.setVisibility(View.VISIBLE);
            } else {
                // Turning the toggle off hides the icon but keeps the monitor listener;
                // onNotificationsLoaded then ignores any loads.
                notificationIconContainer.setVisibility(View.GONE);
            }
        }
    }
}
