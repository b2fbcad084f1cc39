/*
 * Shows the settings screen as one section of rows and picks each tap's action from the row's view
 * type. The smart-lock switch is saved to preferences, the boost row adds a home-screen shortcut,
 * and two rows open notification screens. On API 18 and up the fragment also listens to
 * NotificationMonitor. onResume and posted or removed notifications request the active list, and
 * onNotificationsLoaded turns that list into a count of packages. buildItems then rebuilds every
 * row, so the notification centre row shows that count.
 */
package com.dorvivia.clean.home.menu.settting;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cleanapps.master.R;
import com.dorvivia.clean.base.BaseFragment;
import com.dorvivia.clean.home.menu.settting.notification.noitifcation_fold_settings.NotificationFoldActivity;
import com.dorvivia.clean.home.menu.settting.notification.notification_ops_guide.NotificationCenterActivity;
import com.dorvivia.clean.home.menu.settting.notification.notification_reminder.NotificationSettingsActivity;
import com.dorvivia.clean.lockscreen.NotificationMonitor;
import com.dorvivia.clean.lockscreen.NotificationUtils;
import com.dorvivia.clean.shortcut.ShortcutActivity;
import com.dorvivia.clean.track.AnalyticsManager;
import com.dorvivia.clean.track.EventLogger;
import com.dorvivia.clean.utils.AppUtils;
import com.dorvivia.clean.utils.Pair2;
import com.dorvivia.clean.utils.PreferenceHelper;
import com.dorvivia.clean.utils.ShortcutUtils;
import com.dorvivia.clean.utils.ViewUtils;
import com.dorvivia.clean.widgets.SwitchCompatEx;
import com.dorvivia.clean.widgets.adapter.ListItem;
import com.dorvivia.clean.widgets.adapter.SectionAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SettingsFragment extends BaseFragment implements NotificationMonitor.NotificationCallback {
    /**
     * Number of package groups with notifications, shown on the notification centre row.
     * onNotificationsLoaded sets it, and onResume resets it to 0 when the toggle preference is
     * off.
     */
    int notificationCount=0;
    /**
     * Replaced by a new item on each buildItems() call, and only on API 18 and up, so below that
     * it stays null.
     */
    ListItem.ValueItem notificationCenterItem;
    RecyclerView recyclerView;
    /**
     * Created in onCreateView. onResume and the monitor callback check it for null before each
     * refresh.
     */
    SectionAdapter adapter;

    /**
     * Set only when the access guide is opened from the notification centre row, and cleared on
     * the next pass through onResume().
     */
    private boolean pendingNotificationCheck;

    /**
     * The fragment takes no arguments.
     */
    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(null);
        return fragment;
    }

    /**
     * Each row's tag holds its ListItem, and the switch on viewType picks the action. Rows of any
     * other type do nothing.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (view.getTag() != null && view.getTag() instanceof ListItem) {
                ListItem item = (ListItem) view.getTag();
                switch (item.viewType) {
                    case 3:
                        // FLAG_ACTIVITY_SINGLE_TOP keeps repeated taps from stacking copies of the
                        // target activity.
                        SettingsFragment.this.startActivity(new Intent(SettingsFragment.this.getContext(), NotificationSettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        break;

                    case 2:
                        // Tracked before the existence check, so the event is sent even when no
                        // shortcut is added.
                        AnalyticsManager.getInstance().trackEvent("event_on_create_boost_shortcut");
                        String shortcutName = SettingsFragment.this.getString(R.string.one_tap_boost_shortcut_label);
                        // The same localized label is used for both the existence check and the
                        // new shortcut's name.
                        if (ShortcutUtils.hasShortcut(SettingsFragment.this.getActivity(), shortcutName)) {
                            Toast.makeText(SettingsFragment.this.getActivity(), R.string.clean_shortcut_already_exist, Toast.LENGTH_SHORT).show();
                        } else {
                            Intent createShortcutIntent = new Intent();
                            createShortcutIntent.setAction("com.lbe.droid.clean.ACTION_LAUNCH_CLEAN_ASSISTANT");
                            // The explicit component makes the shortcut open ShortcutActivity, and
                            // the action string travels with the intent.
                            createShortcutIntent.setComponent(new ComponentName(SettingsFragment.this.getActivity(), ShortcutActivity.class));
                            Bitmap icon = ViewUtils.decodeCleanerIcon(SettingsFragment.this.getResources());
                            ShortcutUtils.addShortcut(SettingsFragment.this.getActivity(), icon, shortcutName, createShortcutIntent);
                            Toast.makeText(SettingsFragment.this.getActivity(), R.string.clean_create_clean_shortcut_successful, Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case 1:
                        // viewType 1 acts only for a CheckableTextItem. Any other item with that
                        // type returns without doing anything.
                        if (item instanceof ListItem.CheckableTextItem) {
                            ListItem.CheckableTextItem checkableTextItem = (ListItem.CheckableTextItem) view.getTag();
                            checkableTextItem.toggle();
                            // The switch widget is updated by hand, so the row shows the new state
                            // without rebuilding the adapter.
                            View child = view.findViewById(R.id.sc_toggle);
                            if (child != null) {
                                ((SwitchCompatEx) child).setChecked(checkableTextItem.isChecked());
                            }
                            EventLogger.logSmartLockStatus("event_value_settings", checkableTextItem.isChecked());
                            // Saved under the same key that buildItems() reads, so a later rebuild
                            // keeps the new state.
                            PreferenceHelper.getInstance().putBoolean("is_smart_lock_enable", checkableTextItem.isChecked());
                            if (checkableTextItem.isChecked()) {
                                Toast.makeText(SettingsFragment.this.getContext(), R.string.smart_lock_enable_toast, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            return;
                        }
                        break;

                    case 4:
                        if (item instanceof ListItem.ValueItem) {
                            // Without notification access the fold screen is skipped and the
                            // access guide opens instead.
                            if (!AppUtils.isNotificationAccessEnabled(SettingsFragment.this.getContext())){
                                // Re-checked in onResume() once the user returns from the access guide
                                SettingsFragment.this.pendingNotificationCheck = true;
                                Intent intent = new Intent(SettingsFragment.this.getContext(), NotificationCenterActivity.class);
                                SettingsFragment.this.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                                return;
                            }
                            // Reached only when notification access is already granted.
                            SettingsFragment.this.startActivity(new Intent(SettingsFragment.this.getContext(), NotificationFoldActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        } else {
                            return;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public final void onResume() {
        super.onResume();
        // NotificationListenerService and StatusBarNotification exist from API 18, and the
        // notification centre row is built only from there.
        if (Build.VERSION.SDK_INT >= 18) {
            if (PreferenceHelper.getInstance().getBoolean("is_notification_toggle_checked")) {
                try {
                    // The count arrives later through onNotificationsLoaded. If the monitor
                    // throws, the exception is dropped and the row keeps its old count.
                    NotificationMonitor.getInstance().requestActiveNotifications();
                } catch (Exception e) {

                }
            } else{
                // With the toggle off, the count is zeroed and the list is rebuilt 100 ms later.
                // The isAdded() check skips the rebuild if the fragment was detached in the
                // meantime.
                notificationCount = 0;
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (SettingsFragment.this.adapter != null && SettingsFragment.this.isAdded()) {
                            SettingsFragment.this.adapter.setSections(SettingsFragment.this.buildItems());
                        }
                    }
                }, 100);
            }
        }

        // Runs once per trip to the guide. The flag is cleared before the check, so a later resume
        // does nothing even if access is still off.
        if (pendingNotificationCheck){
            pendingNotificationCheck = false;
            if (AppUtils.isNotificationAccessEnabled(getContext())){
                // With access now granted, both preferences are set to true and the rows are
                // rebuilt to reflect them.
                PreferenceHelper.getInstance().putBoolean("is_notification_clean_enable",true);
                PreferenceHelper.getInstance().putBoolean("has_show_red_dot",true);
                if (adapter != null) {
                    adapter.setSections(buildItems());
                }
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // the container.
        View rootView = inflater.inflate(R.layout.settings_layout, null, false);
        // The listener is added whatever the fold setting, since folding may be turned on later;
        // onDestroy() removes it.
        try {
            NotificationMonitor.getInstance().addListener(this);
        } catch (Exception e) {

        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rcy_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        adapter = new SectionAdapter(getActivity());
        // The click listener and visibility flags are set before the adapter is attached and
        // filled, so the first bind already uses them.
        adapter.itemClickListener = this.itemClickListener;
        adapter.headVisible = View.GONE;
        adapter.iconVisible = View.GONE;
        recyclerView.setAdapter(adapter);
        adapter.setSections(buildItems());
        return rootView;
    }

    /**
     * Builds one section titled with the settings string: the smart lock switch, the boost
     * shortcut, the notification settings arrow and, on API 18 and up, the notification centre
     * row. Preferences and the count are read fresh on each call, so calling it again is how every
     * state change reaches the screen.
     */
    private List<Pair2<String, List<ListItem>>> buildItems() {
        Resources res = getActivity().getResources();
        List<Pair2<String, List<ListItem>>> sections = new ArrayList(1);
        List<ListItem> moduleList = new ArrayList(4);
        boolean isSmartLockOn = PreferenceHelper.getInstance().getBoolean("is_smart_lock_enable", false);
        // Smart lock defaults to off when the preference has never been written.
        moduleList.add(new ListItem.CheckableTextItem(res.getString(R.string.smart_lock), isSmartLockOn, 1, getString(R.string.smart_lock_desc)));
        moduleList.add(new ListItem.ShortcutItem(res.getString(R.string.one_tap_boost), getString(R.string.one_tap_boost_desc)));
        moduleList.add(new ListItem.ArrowItem(res.getString(R.string.notification_settings)));
        if (Build.VERSION.SDK_INT >= 18) {
            // Carries the current count; for example, a notificationCount of 2 gives a row showing
            // the value 2.
            notificationCenterItem = new ListItem.ValueItem(res.getString(R.string.notification_center), notificationCount);
            moduleList.add(notificationCenterItem);
        }
        sections.add(new Pair2(res.getString(R.string.settings), moduleList));
        return sections;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // Pairs with addListener in onCreateView, and failures from the monitor are ignored
            // there too.
            NotificationMonitor.getInstance().removeListener(this);
        } catch (Exception e) {

        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void onPosted(){
        // Both a posted and a removed notification refresh the active list so
        // onNotificationsLoaded recomputes the count.
        NotificationMonitor.getInstance().requestActiveNotifications();
    }

    @Override
    public final void onRemoved(){
        NotificationMonitor.getInstance().requestActiveNotifications();
    }

    @Override
    public final void onNotificationsLoaded(StatusBarNotification[] statusBarNotifications){
        // Counts only while the toggle preference is on. Otherwise the array is ignored and the
        // zero set in onResume stands.
        boolean enable = PreferenceHelper.getInstance().getBoolean("is_notification_toggle_checked");
        // Any exception leaves the count unchanged; a null array, for example, makes Arrays.asList
        // throw.
        try {
            if (enable) {
                List<StatusBarNotification> allNotifications = Arrays.asList(statusBarNotifications);
                List<StatusBarNotification> filteredAllNotifications = NotificationUtils.filterWithText(allNotifications);
                List<Pair2<String, List<StatusBarNotification>>> groupedNotifications = ViewUtils.groupNotificationsByPackage(filteredAllNotifications);
                // Counts package groups, not notifications: five text notifications grouped under
                // two packages give a count of 2.
                notificationCount = groupedNotifications.size();
                if (adapter !=null){
                    // Rebuilding all rows is how the new count reaches the notification centre
                    // row.
                    adapter.setSections(buildItems());
                }

            }
        } catch (Exception e) {

        }
    }


}
