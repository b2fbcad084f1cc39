/*
 * Shows a lock-screen page that lists active notifications in one section, with a folded entry
 * wrapping all package groups placed ahead of the individual notifications (newest first), plus a
 * native ad slot that animates open above the list. createView builds the views, the adapter and
 * notificationGroups, so it must run before any monitor or ad callback touches them. The page
 * registers with NotificationMonitor in onCreate. onResume, onPosted, onRemoved, notifyRemaining
 * and both clear actions then call requestActiveNotifications, whose result arrives in
 * onNotificationsLoaded, which rebuilds the whole list. The ad listener for placement 11 is added
 * in createView only when the wait time is zero, and removed on destroy or once an ad is already
 * displayed.
 */
package com.dorvivia.clean.lockscreen;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cleanapps.master.R;
import com.dorvivia.clean.ads.cache.AdCacheListener;
import com.dorvivia.clean.ads.cache.AdCacheManagerImpl;
import com.dorvivia.clean.home.menu.settting.db.WhitelistStore;
import com.dorvivia.clean.home.menu.settting.notification.notification_fold_detail.NotificationFoldDetailActivity;
import com.dorvivia.clean.track.EventLogger;
import com.dorvivia.clean.utils.DisplayUtils;
import com.dorvivia.clean.utils.Pair2;
import com.dorvivia.clean.utils.PreferenceHelper;
import com.dorvivia.clean.utils.ViewUtils;
import com.taltevel.ads.formats.VNativeAdView;
import com.taltevel.ads.formats.VShimmerLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class NotificationLockscreenView extends LockScreenPage implements View.OnClickListener,
        AdCacheListener, NotificationMonitor.NotificationCallback {

    /**
     * 广告最终视图
     */
    ScrollView adsContainer;
    /**
     * Optional listener for remaining counts and clear-all; every use checks it for null first.
     */
    Callback callback;
    RecyclerView recyclerView;
    /**
     * Created in createView; onNotificationsLoaded clears it and refills it with exactly one
     * section, and this same list instance is handed to the adapter.
     */
    List<Pair2<String, List<StatusBarNotification>>> notificationGroups;
    /**
     * Analytic 当前广告显示个数
     */
    private int adShownCount = 0;
    private ImageView clearAllButton;
    private RelativeLayout backView;
    private NotificationListAdapter adapter;
    /**
     * Pending image requests; onDestroy cancels all of them.
     */
    private List<ImageLoader.ImageContainer> imageContainers = new ArrayList<>();
    private TextView emptyView;
    @Override
    public final void onAdClicked() {
        // Any click on the ad closes the host lock screen.
        finishHost();

    }

    @Override
    public final void onAdsReady(List<com.taltevel.ads.formats.AdItem> ads) {
        // A null or empty batch returns before anything is counted or logged.
        if (ads == null || ads.size() <= 0) {

            // 广告未拉取到
            return;
        }
        // Counts and logs every non-empty batch, including batches that arrive after an ad is
        // already displayed and are then ignored.
        adShownCount++;
        EventLogger.logAdLoad(adShownCount, null);
        // 如果从未显示过,则进行展示
        if (adsContainer.getChildCount() == 0) {
            // Only the first ad of the batch is shown.
            com.taltevel.ads.formats.AdItem adItem = ads.get(0);
            ViewGroup adLayout = (ViewGroup) LayoutInflater.from(getContext().getApplicationContext()).inflate(R.layout.lockscreen_ad_layout, null, false);
            LinearLayout container = (LinearLayout) adLayout.findViewById(R.id.ll_layout); // 信息栏
            // 8dp padding on left, top and right, none at the bottom.
            container.setPadding((int) DisplayUtils.dpToPx(getContext(), 8.0f), (int) DisplayUtils.dpToPx(getContext(), 8.0f), (int) DisplayUtils.dpToPx(getContext(), 8.0f), 0);
            container.getLayoutParams();

            ImageView bannerView = (ImageView) adLayout.findViewById(R.id.iv_banner);//横幅

            ImageView iconView = (ImageView) adLayout.findViewById(R.id.iv_icon); //图标
            TextView actionView = (TextView) adLayout.findViewById(R.id.btn_action);// 行动按钮

            TextView desView = (TextView) adLayout.findViewById(R.id.tv_description); // 描述
            TextView titleView = (TextView) adLayout.findViewById(R.id.tv_title); // 标题

            LinearLayout starLayout = (LinearLayout) adLayout.findViewById(R.id.rating_layout); // 评分布局
            adLayout.findViewById(R.id.rb_stars);
            TextView adSign = (TextView) adLayout.findViewById(R.id.inset_ad_sign);

            VShimmerLayout vShimmerLayout = (VShimmerLayout) adLayout.findViewById(R.id.v_shimmer_layout);

            // Rating row is hidden and description shown for this layout.
            starLayout.setVisibility(View.GONE);
            desView.setVisibility(View.VISIBLE);

            VNativeAdView adView = new VNativeAdView(getContext());
            // Binds the inflated layout's views to the native ad wrapper before the ad item is
            // set.
            adView.withContainerView(adLayout).withTitleView(titleView)
                    .withBodyView(desView)
                    .withCtaView(actionView).withIconView(iconView)
                    .withImageView(bannerView).withShimmerLayout(vShimmerLayout);
            adView.setNativeAd(adItem);
            adSign.setVisibility(View.VISIBLE);
            AdCacheManagerImpl.getInstance().ensurePlacement(11);
            try {
                // Both views are measured with UNSPECIFIED specs, so the heights are their natural
                // content heights and not limited by the parent.
                adsContainer.addView(adView);
                // 计算广告View大小
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                adLayout.measure(widthMeasureSpec, heightMeasureSpec);
                recyclerView.measure(widthMeasureSpec, heightMeasureSpec);
                // The list height is captured once, before the animation, and every frame
                // subtracts from this fixed value.
                final int measuredHeight = recyclerView.getMeasuredHeight();
                final int adHeight = adLayout.getMeasuredHeight();
                final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adsContainer.getLayoutParams();
                // Over 600 ms the ad container grows from 0 to the ad height while the list
                // shrinks by the same amount. Example: list 1000px, ad 300px; at value 120 the
                // container is 120 and the list 880, and the end state is 300 and 700. If the list
                // is no taller than the ad, only the container changes.
                final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, adLayout.getMeasuredHeight()); // 根据高度进行列表与广告占比的动画

                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public final void onAnimationUpdate(ValueAnimator animation) {
                        try {
                            layoutParams.height = (Integer) animation.getAnimatedValue();
                            if (measuredHeight > adHeight) {
                                recyclerView.getLayoutParams().height = measuredHeight - layoutParams.height;
                            }
                            adsContainer.setLayoutParams(layoutParams);
                        } catch (Exception e) {
                            // A failing frame cancels the animation so the same error is not hit
                            // on every later frame.
                            valueAnimator.cancel();
                        }
                    }

                });
                valueAnimator.setDuration(600);
                valueAnimator.start();
            } catch (Exception e) {
                // Layout or animation setup failures are logged with the exception along with the
                // same count.
                EventLogger.logAdLoad(adShownCount, e);
            }
        } else {
            // An ad view is already present, so further batches are not wanted and the page stops
            // listening.
            AdCacheManagerImpl.getInstance().removeListener(11, this);
        }
    }


    /**
     * No action on failure; the listener stays registered.
     */
    @Override
    public final void onAdFailed() {
    }

    public interface Callback {
        void onRemainingChanged(int remaining);

        void onClearAll();
    }

    /**
     * Given to the adapter as foldClickListener. Tapping the folded row opens the fold detail
     * screen. Its clear button cancels only the notifications inside folded entries, leaving plain
     * entries alone, and then asks the monitor for a refresh.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (view.getId() == R.id.recycler_layout) {
                Intent detailActivity = new Intent(getContext(), NotificationFoldDetailActivity.class);
                detailActivity.putExtra("source", "notification_page");
                startActivitySafely(detailActivity);
            } else if (view.getId() == R.id.notification_clear) {
                // Clear all notifications in this category
                if (adapter != null) {
                    NotificationMonitor monitor = NotificationMonitor.getInstance();
                    List<StatusBarNotification> notifications = null;
                    for (int i = 0; i < adapter.computeSectionCount(); i++) {
                        Pair2<String, List<StatusBarNotification>> section = adapter.sectionOf(i);
                        notifications = section.second;
                        if (notifications != null && notifications.size() > 0) {
                            for (StatusBarNotification notification : notifications) {
                                if (notification instanceof StatusBarNotificationFold) {
                                    // It's a folded notification
                                    cancelFoldedNotifications((StatusBarNotificationFold) notification, monitor);
                                    if (callback != null) {
                                        // Reports the section size minus one, which is the count
                                        // left without the folded entry: a section holding the
                                        // fold plus 4 notifications reports 4. The guard above
                                        // means the size here is always at least 1.
                                        callback.onRemainingChanged(notifications.size() > 0 ? notifications.size() - 1 : 0);
                                    }
                                }
                            }
                        }
                    }
                    // The list is not edited locally; the refresh result rebuilds it through
                    // onNotificationsLoaded.
                    monitor.requestActiveNotifications();
                }
            }
        }
    };


    public NotificationLockscreenView(LockScreenHost host) {
        super(host);
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        // Inflates the page, wires clicks and the adapter, picks the empty or list view from the
        // preference, and starts ad loading.
        View view = inflater.inflate(R.layout.notification_lockscreen_fragment, container, false);
        backView = (RelativeLayout) view.findViewById(R.id.rl_back);
        recyclerView = (RecyclerView) view.findViewById(R.id.notification_rv);
        emptyView = (TextView) view.findViewById(R.id.tv_no_notification);
        clearAllButton = (ImageView) view.findViewById(R.id.clearall);
        adsContainer = (ScrollView) view.findViewById(R.id.ads_container);
        backView.setOnClickListener(this);
        clearAllButton.setOnClickListener(this);
        notificationGroups = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new ListDividerDecoration(getContext()));
        adapter = new NotificationListAdapter(getContext(), this);
        adapter.visibility = View.GONE;
        adapter.foldClickListener = clickListener;
        recyclerView.setAdapter(adapter);

        // When the preference is off, the empty view is shown. onNotificationsLoaded also returns
        // early in that case, so the page stays empty.
        boolean notificationCleanEnable = PreferenceHelper.getInstance().getBoolean("is_notification_clean_enable");
        if (notificationCleanEnable) {
            showRecyclerView();
        } else {
            showEmptyView();
        }

        // The listener is registered and the load started only when the wait time for placement 11
        // is 0; otherwise this page never receives onAdsReady.
        if (AdCacheManagerImpl.getInstance().getWaitTime(11) == 0) {
            AdCacheManagerImpl.getInstance().addListener(11, this);
            AdCacheManagerImpl.getInstance().loadPlacement(11);
        }

        return view;
    }


    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void showRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeListener in onDestroy.
        NotificationMonitor.getInstance().addListener(this);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public final void onResume() {
        super.onResume();

        // Request notifications again. We'll get a callback again
        // and update the UI.
        NotificationMonitor.getInstance().requestActiveNotifications();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stops image requests and unregisters from both the monitor and the ad cache, so no
        // callback reaches a destroyed page.
        ViewUtils.cancelImageRequests(imageContainers);
        NotificationMonitor.getInstance().removeListener(this);
        AdCacheManagerImpl.getInstance().removeListener(11, this);
    }


    @Override
    public final void onClick(View view) {
        switch (view.getId()) {

            case R.id.rl_back:
                // Switches the host to page index 1.
                host.setCurrentPage(1);
                break;

            case R.id.clearall:
                if (callback != null) {
                    // The callback is told before any notification is cancelled.
                    callback.onClearAll();
                }
                // Clear all notifications in this category
                if (adapter != null) {
                    NotificationMonitor monitor = NotificationMonitor.getInstance();
                    List<StatusBarNotification> notifications = null;
                    // Cancels every entry in every section. A folded entry expands into all of its
                    // groups; a plain notification is cancelled on its own. Each cancel has its
                    // own try block, so one failure does not stop the rest.
                    for (int i = 0; i < adapter.computeSectionCount(); i++) {
                        Pair2<String, List<StatusBarNotification>> section = adapter.sectionOf(i);
                        notifications = section.second;
                        if (notifications != null && notifications.size() > 0) {
                            for (StatusBarNotification notification : notifications) {
                                if (notification instanceof StatusBarNotificationFold) {
                                    // It's a folded notification
                                    cancelFoldedNotifications((StatusBarNotificationFold) notification, monitor);
                                    continue;
                                }
                                try {
                                    monitor.cancelNotification(notification);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                    monitor.requestActiveNotifications();
                }
                if (adapter != null) {
                    // Empty the list
                    adapter.setGroups(null);
                    showEmptyView();
                }
                break;
        }
    }

    /**
     * Cancels all notifications inside a folded notification.
     *
     * @param fold    The fold.
     * @param monitor The monitor.
     */
    private static void cancelFoldedNotifications(StatusBarNotificationFold fold, NotificationMonitor monitor) {
        // Walks every group of the fold; a null or empty group list, or a null or empty group, is
        // skipped. Each cancel failure is swallowed so the loop continues.
        List<Pair2<String, List<StatusBarNotification>>> groups = fold.foldedGroups;
        if (groups != null && groups.size() > 0) {
            for (Pair2<String, List<StatusBarNotification>> group : groups) {
                List<StatusBarNotification> notificationGroup = group.second;
                if (notificationGroup != null && notificationGroup.size() > 0) {
                    for (StatusBarNotification notification : notificationGroup) {
                        try {
                            monitor.cancelNotification(notification);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Forwards the count to the callback, if set, and then triggers a full reload.
     */
    public final void notifyRemaining(int remaining) {
        if (callback != null) {
            callback.onRemainingChanged(remaining);
        }
        NotificationMonitor.getInstance().requestActiveNotifications();
    }

    @Override
    public final void onPosted() {
        // Any posted or removed notification triggers a full reload instead of an incremental
        // update.
        NotificationMonitor.getInstance().requestActiveNotifications();
    }

    @Override
    public final void onRemoved() {
        NotificationMonitor.getInstance().requestActiveNotifications();
    }

    @Override
    public final void onNotificationsLoaded(StatusBarNotification[] notifications) {
        // The same preference as in createView; when it is off, the list is left as it is.
        boolean notificationCleanEnable = PreferenceHelper.getInstance().getBoolean("is_notification_clean_enable");
        if (!notificationCleanEnable) {
            return;
        }

        List<StatusBarNotification> freshNotifications;
        // Drops notifications that lack a title or text.
        freshNotifications = NotificationUtils.filterWithText(Arrays.asList(notifications));
        // Sorts by post time ascending and then reverses, giving newest first. Example: times 10,
        // 30, 20 become 10, 20, 30, then 30, 20, 10.
        Collections.sort(freshNotifications, new Comparator() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override
            public final int compare(Object left, Object right) {
                StatusBarNotification leftNotification = (StatusBarNotification) left;
                StatusBarNotification rightNotification = (StatusBarNotification) right;
                return Long.compare(leftNotification.getPostTime(), rightNotification.getPostTime());
            }
        });
        Collections.reverse(freshNotifications);

        // Group notifications together

        List<Pair2<String, List<StatusBarNotification>>> groups = ViewUtils.groupNotificationsByPackage(freshNotifications);
        // Wrap the groups into one folded entry, if any.
        StatusBarNotificationFold folded = null;
        // A fold is built only when at least one group exists, tagged with the current process's
        // user handle.
        if (groups.size() > 0) {
            UserHandle userHandle = android.os.Process.myUserHandle();
            folded = new StatusBarNotificationFold(userHandle);
            // The fold's groups are taken before the whitelist step below, so whitelisted packages
            // still appear inside the fold; the whitelist only removes individual entries.
            folded.foldedGroups = groups;
        }

        // Remove whitelisted notifications
        WhitelistStore store = new WhitelistStore(getContext());
        List<String> whitelist = store.getWhitelistedPackages();

        // Check whitelisted notifications

        if (freshNotifications.size() > 0 && whitelist.size() > 0) {

            // Removal goes through the iterator to avoid ConcurrentModificationException; the list
            // is the ArrayList returned by filterWithText, so removal is supported.
            Iterator it = freshNotifications.iterator();
            while (it.hasNext()) {
                StatusBarNotification notification = (StatusBarNotification) it.next();
                String pkg = notification.getPackageName();
                // Notifications with no package name are kept.
                if (pkg != null) {
                    if (whitelist.contains(pkg)) {
                        it.remove();
                    }
                }
            }
        }

        // The list is rebuilt from scratch on every load rather than merged with the previous one.
        notificationGroups.clear();
        Pair2<String, List<StatusBarNotification>> group = new Pair2<>();
        group.first = getContext().getResources().getString(R.string.notification_center);
        group.second = new ArrayList<>();
        if (folded != null) {
            // The fold goes first and is followed by the remaining notifications in newest-first
            // order.
            group.second.add(folded);
        }
        for (StatusBarNotification notification : freshNotifications) {
            group.second.add(notification);
        }
        notificationGroups.add(group);
        adapter.setGroups(notificationGroups);

        // With no filtered notifications, neither the fold nor any entry is added, so the empty
        // view shows.
        if (group.second.size() > 0) {
            showRecyclerView();
        } else {
            showEmptyView();
        }

    }


}
