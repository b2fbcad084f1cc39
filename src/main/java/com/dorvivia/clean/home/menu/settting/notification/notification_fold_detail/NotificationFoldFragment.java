/*
 * Lists active notifications from whitelisted apps, grouped by package. When the notification
 * toggle preference is on, it registers as a NotificationMonitor callback. It asks for the active
 * list on resume and after every post or removal, and rebuilds the adapter's groups in
 * onNotificationsLoaded. All clicks go through onClick: the clean button cancels everything shown,
 * a header's delete cancels that group, and an item opens and cancels its notification. Each click
 * path then requests the active list again, so the screen refreshes only through the callback. The
 * loading layout stays visible until the first load finishes.
 */
package com.dorvivia.clean.home.menu.settting.notification.notification_fold_detail;

import android.annotation.TargetApi;
import android.app.Notification;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.base.BaseFragment;
import com.dorvivia.clean.home.menu.settting.db.WhitelistStore;
import com.dorvivia.clean.lockscreen.NotificationMonitor;
import com.dorvivia.clean.lockscreen.NotificationUtils;
import com.dorvivia.clean.track.AnalyticsManager;
import com.dorvivia.clean.utils.Pair2;
import com.dorvivia.clean.utils.PreferenceHelper;
import com.dorvivia.clean.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class NotificationFoldFragment extends BaseFragment implements View.OnClickListener, NotificationMonitor.NotificationCallback {

    RecyclerView listView;
    NotificationFoldAdapter adapter;
    ImageView cleanButton;
    TextView emptyView;
    WhitelistStore appFilter;
    LinearLayout loadingLayout;

    /**
     * No arguments are passed; the fragment reads everything from the monitor and preferences.
     */
    public static NotificationFoldFragment newInstance() {
        NotificationFoldFragment fragment = new NotificationFoldFragment();
        Bundle args = null;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.notification_folder_detail, null, false);
        //白名单
        appFilter = new WhitelistStore(getContext());
        loadingLayout = (LinearLayout) v.findViewById(R.id.loading_layout);
        // Hidden again at the end of onNotificationsLoaded, or right away when the toggle is off.
        loadingLayout.setVisibility(View.VISIBLE);
        //listView
        listView = (RecyclerView) v.findViewById(R.id.rcy_list);
        // The list stays hidden until a load finds at least one group.
        listView.setVisibility(View.GONE);
        listView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        listView.setHasFixedSize(true);
        //adapter
        adapter = new NotificationFoldAdapter(getActivity());
        // Set before setAdapter because the adapter attaches the listener only when it creates a
        // row.
        adapter.clickListener = this;
        adapter.labelVisibility = View.VISIBLE;
        adapter.timeVisibility = View.VISIBLE;
        listView.setAdapter(adapter);
        //clean
        cleanButton = (ImageView) v.findViewById(R.id.notification_clean);
        //empty
        emptyView = (TextView) v.findViewById(R.id.no_notification);
        //检测Notification Toggle是否是打开
        if(PreferenceHelper.getInstance().getBoolean("is_notification_toggle_checked")){
            try {
                // The callback is registered only when the toggle is on; otherwise the empty view
                // is shown at once and no load is started.
                NotificationMonitor.getInstance().addListener(this);
            }catch (Exception ignored){}
        }else {
            loadingLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) emptyView.getLayoutParams();
        // Pushes the empty text down by a quarter of the screen height; for example, 1920 px gives
        // a 480 px top margin.
        flp.topMargin = ViewUtils.getScreenHeight(getContext())*25/100;
        emptyView.setLayoutParams(flp);
        return v;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if(PreferenceHelper.getInstance().getBoolean("is_notification_toggle_checked")){
            try {
                // Each return to the fragment triggers a fresh load, which arrives through
                // onNotificationsLoaded.
                NotificationMonitor.getInstance().requestActiveNotifications();
            }catch (Exception ignored){}
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // Removal is attempted even if the callback was never added, and any failure is
            // ignored.
            NotificationMonitor.getInstance().removeListener(this);
        }catch (Exception ignored){}
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    @TargetApi(value = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public final void onClick(View v) {
        // The clean button has this listener only after a load has found groups.
        if (v.getId() == R.id.notification_clean) {
            AnalyticsManager.getInstance().trackEvent("event_notification_fold_detail_clear_all");
            if (adapter != null) {
                NotificationMonitor monitor = NotificationMonitor.getInstance();
                // Walks the adapter's current sections and cancels each notification; a failed
                // cancel is skipped so the loop continues.
                for (int i = 0; i < adapter.computeSectionCount(); i++) {
                    Pair2<String, List<StatusBarNotification>> group = adapter.sectionOf(i);
                    if (group.second != null && group.second.size() > 0) {
                        for (StatusBarNotification sbn : group.second) {
                            try {
                                monitor.cancelNotification(sbn);
                            } catch (Exception ignored) {}
                        }
                    }
                }
                // Reloads so that the callback rebuilds the list without the cancelled
                // notifications.
                monitor.requestActiveNotifications();
            }
        } else if(v.getTag() instanceof Pair2){
            //删除指定分组
            @SuppressWarnings("unchecked")
            Pair2<String, List<StatusBarNotification>> group = (Pair2<String, List<StatusBarNotification>>)v.getTag();
            if (adapter != null) {
                NotificationMonitor monitor = NotificationMonitor.getInstance();
                if (group.second != null && group.second.size() > 0) {
                    for (StatusBarNotification sbn : group.second) {
                        try {
                            monitor.cancelNotification(sbn);
                        } catch (Exception ignored) {}
                    }
                }
                monitor.requestActiveNotifications();
            }
        } else if (v.getTag() instanceof StatusBarNotification) {
            NotificationMonitor monitor = NotificationMonitor.getInstance();
            StatusBarNotification sbn  = (StatusBarNotification) v.getTag();
            try {
                final Notification notification = sbn.getNotification();
                // The content intent is preferred over the full-screen intent. A failed send is
                // ignored, and the notification is still cancelled.
                if (notification.contentIntent != null) {
                    notification.contentIntent.send();
                } else if (notification.fullScreenIntent != null) {
                    notification.fullScreenIntent.send();
                }
            } catch (Exception e) {}
            monitor.cancelNotification(sbn);
            monitor.requestActiveNotifications();
        }
    }

    @Override
    public final void onPosted() {
        // Any post or removal triggers a full reload rather than an incremental change.
        NotificationMonitor.getInstance().requestActiveNotifications();
    }

    @Override
    public final void onRemoved() {
        NotificationMonitor.getInstance().requestActiveNotifications();
    }

    @Override
    public final void onNotificationsLoaded(StatusBarNotification[] activeNotifications) {
        if(PreferenceHelper.getInstance().getBoolean("is_notification_toggle_checked")){
            try {
                // Keeps only notifications that pass filterWithText and come from whitelisted
                // packages. Groups follow the order in which packages first appear; for example,
                // A1, B1, A2 becomes [A:[A1, A2], B:[B1]].
                List<StatusBarNotification> notifications = NotificationUtils.filterWithText(Arrays.asList(activeNotifications));
                List<String> whitelistedPackages = appFilter.getWhitelistedPackages();
                List<Pair2<String, List<StatusBarNotification>>> groups = new ArrayList<Pair2<String, List<StatusBarNotification>>>();
                for (StatusBarNotification sbn : notifications) {
                    if(whitelistedPackages.contains(sbn.getPackageName())){
                        findOrCreateGroup(groups, sbn).second.add(sbn);
                    }
                }
                if(groups.size()>0){
                    // With groups present, the list is shown and the clean button is enabled with
                    // its active background.
                    this.refreshGroups(groups);
                    this.listView.setVisibility(View.VISIBLE);
                    this.emptyView.setVisibility(View.GONE);
                    cleanButton.setOnClickListener(this);
                    cleanButton.setBackgroundResource(R.drawable.notification_fold_clean);
                }else {
                    // With nothing left, the adapter is emptied as well, so stale rows do not
                    // remain behind the empty view.
                    disableCleanButton();
                    this.refreshGroups(groups);
                    this.listView.setVisibility(View.GONE);
                    this.emptyView.setVisibility(View.VISIBLE);
                }
            }catch (Exception ignored){}
            // Runs even if building the groups threw, so the loading layout never stays up after a
            // load.
            this.loadingLayout.setVisibility(View.GONE);
        }else {
            // With the toggle off, only the clean button is disabled; the list and the loading
            // state are left as they are.
            disableCleanButton();
        }
    }

    private void disableCleanButton(){
        cleanButton.setOnClickListener(null);
        cleanButton.setBackgroundResource(R.drawable.clean_disable);
    }

    @TargetApi(value = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static Pair2<String, List<StatusBarNotification>> findOrCreateGroup(List<Pair2<String, List<StatusBarNotification>>> groups, StatusBarNotification sbn) {
        Pair2<String, List<StatusBarNotification>> group;
        // Linear search by package name, so each notification scans the groups built so far.
        for (Iterator<Pair2<String, List<StatusBarNotification>>> iterator = groups.iterator(); iterator.hasNext(); ) {
            group = iterator.next();
            if (TextUtils.equals(group.first, sbn.getPackageName())) {
                return group;
            }
        }
        group = new Pair2<String, List<StatusBarNotification>>(sbn.getPackageName(), new ArrayList<StatusBarNotification>());
        groups.add(group);
        return group;
    }

    private void refreshGroups(List<Pair2<String, List<StatusBarNotification>>> groups) {
        if (this.adapter != null) {
            NotificationFoldAdapter adapter = this.adapter;
            // The adapter's list object is kept and only its contents are replaced, then
            // invalidateCache is called after the change.
            adapter.groups.clear();
            if (groups.size() > 0) {
                adapter.groups.addAll(groups);
            }
            adapter.invalidateCache();
        }
    }
}
