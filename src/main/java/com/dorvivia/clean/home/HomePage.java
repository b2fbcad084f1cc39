/*
 * Drives the main screen: a three-column grid of junk, boost and battery shortcuts, two dials for
 * storage and RAM, a toolbar with an overflow popup and an app-lock item, and startup prompts.
 * onViewCreated wires the views, then each onShow adjusts the toolbar, logs the visit and replaces
 * the HomePresenter. That presenter reports back through the StatusListener methods: dial text and
 * progress, shortcut badges and app-lock visibility. Lifecycle calls are forwarded to the
 * presenter, and navigation goes through BasePage's launch helpers, each preceded by an analytics
 * event.
 */
package com.dorvivia.clean.home;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.applock.lock.LockManager;
import com.dorvivia.clean.applock.settings.demolocklist.AppLockGuideActivity;
import com.dorvivia.clean.applock.settings.demolocklist.AppLockManageActivity;
import com.dorvivia.clean.battery.ui.BatteryActivity;
import com.dorvivia.clean.boost.ui.BoostActivity;
import com.dorvivia.clean.cleaner.ui.CleanActivity;
import com.dorvivia.clean.home.menu.AboutActivity;
import com.dorvivia.clean.home.menu.feedback.FeedbackActivity;
import com.dorvivia.clean.home.menu.rating.RatingHelper;
import com.dorvivia.clean.home.menu.settting.SettingsActivity;
import com.dorvivia.clean.home.menu.share.activity.ShareAppActivity;
import com.dorvivia.clean.home.menu.whitelist.OptimizeWhiteListActivity;
import com.dorvivia.clean.home.smartlock.SmartLockGuideActivity;
import com.dorvivia.clean.home.widget.TurntableView;
import com.dorvivia.clean.track.AnalyticsManager;
import com.dorvivia.clean.track.EventLogger;
import com.dorvivia.clean.utils.DisplayUtils;
import com.dorvivia.clean.utils.PreferenceHelper;
import com.dorvivia.clean.utils.TintUtils;
import com.dorvivia.clean.utils.ViewUtils;
import com.dorvivia.clean.widgets.OnItemClickListener;
import com.dorvivia.clean.widgets.adapter.ListItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class HomePage extends BasePage implements View.OnClickListener, HomeModels.StatusListener {
    /**
     * Recreated on every onShow; the previous one is stopped first so it stops listening and
     * releases its loaders.
     */
    HomeModels.HomeLifecycle presenter;
    private LinearLayout containerLayout;
    private View statusBarView;
    private Toolbar toolbar;
    private TurntableView storageView;
    private TurntableView ramView;
    private RecyclerView recyclerView;
    /**
     * Indexed by the presenter's type argument: 0 junk files, 1 phone boost, 2 battery saver; the
     * adapter shares this same list.
     */
    private List<HomeModels.FunctionItem> functions;
    private FunctionAdapter adapter;
    /**
     * Built on the first overflow-menu tap and reused afterwards, so its items are fixed from then
     * on.
     */
    PopupWindow popupWindow;
    /**
     * Read by onScanFinished to toggle the app-lock item; while null that update is skipped.
     */
    Menu menu;
    /**
     * Ensures the status-bar height is added to the toolbar only once across repeated onShow
     * calls.
     */
    private boolean toolbarHeightAdjusted;

    HomePage(Activity activity, Callback callback) {
        super(activity, callback);
    }

    @Override
    public final void onViewCreated(View rootView) {
        super.onViewCreated(rootView);

        findView(R.id.root_layout);

        toolbar = (Toolbar) findView(R.id.toolbar_layout);
        recyclerView = (RecyclerView) findView(R.id.home_function_list);
        // Three columns, so the three shortcut items fill exactly one row.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        functions = new ArrayList<>();
        functions.add(new HomeModels.FunctionItem(getString(R.string.junk_file_name), R.drawable.icon_junk_files_grey, R.drawable.icon_junk_files_red));
        functions.add(new HomeModels.FunctionItem(getString(R.string.phone_boost_name), R.drawable.icon_boost_grey, R.drawable.icon_boost_red));
        // Battery saver uses the label-only constructor, unlike the two items above that pass grey
        // and red icons.
        functions.add(new HomeModels.FunctionItem(getString(R.string.battery_saver_name)));
        adapter = new FunctionAdapter(functions);
        recyclerView.setAdapter(adapter);

        storageView = (TurntableView) findView(R.id.home_storage);
        ramView = (TurntableView) findView(R.id.home_ram);
        storageView.setOnClickListener(this);
        ramView.setOnClickListener(this);

        containerLayout = (LinearLayout) findView(R.id.container_layout);
        statusBarView = findView(R.id.status_bar_view);

        setSupportActionBar(toolbar);
        String title = getString(R.string.app_name);
        if (activity != null) {
            activity.setTitle(title);
        }
    }

    public final void onShow() {
        // When TintUtils.tintStatusBar returns false on API 19 or later, the toolbar grows by the
        // status-bar height, e.g. 56px plus a 24px status bar gives 80px; the flag stops it
        // growing again on the next show.
        if (activity != null && !TintUtils.tintStatusBar(activity)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !toolbarHeightAdjusted) {
                ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
                lp.height += ViewUtils.getStatusBarHeight(App.getInstance());
                toolbar.setLayoutParams(lp);
                toolbarHeightAdjusted = true;
            }
        }

        rootView.setVisibility(View.VISIBLE);
        pageShown = true;
        // With no activity the intent is null and getStringExtra throws inside the try, so the
        // catch logs the literal "null" as the source.
        try {
            Intent intent = activity != null ? activity.getIntent() : null;
            EventLogger.logHomeShow(intent.getStringExtra("source"));
        } catch (Exception e) {
            EventLogger.logHomeShow("null");
        }
        // Counts every showing of the page in preferences.
        PreferenceHelper.getInstance().putLong("home_open_count", PreferenceHelper.getInstance().getLong("home_open_count") + 1);

        // Stopping the old presenter unregisters it from the clean event bus and destroys loaders
        // 1001 and 1002 before the new one registers them again.
        if (presenter != null) {
            presenter.onStop();
        }
        presenter = new HomePresenter(activity, this);

        // refresh the options menu
        if (activity != null) {
            // AppCompat hosts rebuild the menu through their delegate; plain Activities call
            // invalidateOptionsMenu directly.
            if (activity instanceof AppCompatActivity) {
                ((AppCompatActivity) activity).getDelegate().invalidateOptionsMenu();
            } else {
                activity.invalidateOptionsMenu();
            }
        }
    }

    /**
     * Only takes effect when the host is an AppCompatActivity; otherwise the toolbar is not
     * installed as the action bar.
     */
    private void setSupportActionBar(Toolbar toolbar) {
        if (activity != null && activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).setSupportActionBar(toolbar);
        }

    }

    @Override
    public final boolean onMenuItemSelected(MenuItem item) {
        // Returns true for the two handled ids, including an app-lock tap ignored on tablets;
        // other ids go to the base, which returns false.
        switch (item.getItemId()) {
            case R.id.menu_item_more:
                if (activity != null) {
                    // The popup sits below the top bar: the y offset is common_top_height plus
                    // 8dp, and the x offset is 22dp from the screen edge chosen by layout
                    // direction.
                    final int yOffSet = (activity != null ? activity.getResources() : App.getInstance().getResources())
                            .getDimensionPixelOffset(R.dimen.common_top_height) + DisplayUtils.dpToPx(activity, 8);
                    final int xOffSet = DisplayUtils.dpToPx(activity, 22);
                    if (popupWindow == null) {
                        // The third ListItem argument becomes the viewType the click handler
                        // switches on: 1 whitelist, 2 settings, 3 share, 4 feedback, 5 about.
                        List<ListItem> list = new ArrayList<>();
                        list.add(new ListItem(getString(R.string.home_menu_whitelist), R.drawable.icon_whitelist, 1));
                        list.add(new ListItem(getString(R.string.home_menu_setting), R.drawable.icon_setting, 2));
                        list.add(new ListItem(getString(R.string.home_menu_share), R.drawable.icon_invite_friends, 3));
                        list.add(new ListItem(getString(R.string.home_menu_feedback), R.drawable.icon_feedback, 4));
                        list.add(new ListItem(getString(R.string.home_menu_about), R.drawable.icon_about, 5));
                        DisplayUtils.reset();
                        popupWindow = OverflowMenu.createOverflowMenu(activity, list,
                                new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(RecyclerView.Adapter adapter, int pos) {
                                        ListItem item = ((OverflowMenu.OverflowAdapter) adapter).getItem(pos);
                                        if (item != null) {
                                            // Whitelist and settings use startActivityOrFallback,
                                            // which can re-enable a disabled component; share,
                                            // feedback and about use the plain launch.
                                            switch (item.viewType) {
                                                case 1:
                                                    AnalyticsManager.getInstance().trackEvent("event_menu_on_click_white_list_setting");
                                                    startActivityOrFallback(new Intent(activity, OptimizeWhiteListActivity.class));
                                                    break;
                                                case 2:
                                                    AnalyticsManager.getInstance().trackEvent("event_menu_on_click_settings");
                                                    startActivityOrFallback(new Intent(activity, SettingsActivity.class));
                                                    break;
                                                case 3:
                                                    AnalyticsManager.getInstance().trackEvent("event_menu_on_click_invite_friends");
                                                    startActivitySafely(new Intent(activity, ShareAppActivity.class));
                                                    break;
                                                case 4:
                                                    AnalyticsManager.getInstance().trackEvent("event_menu_on_click_feedback");
                                                    startActivitySafely(new Intent(activity, FeedbackActivity.class));
                                                    break;
                                                case 5:
                                                    AnalyticsManager.getInstance().trackEvent("event_menu_on_click_about");
                                                    startActivitySafely(new Intent(activity, AboutActivity.class));
                                                    break;
                                                case 7:
                                                    DisplayUtils.reset();
                                                    break;
                                                case 8:
                                                    DisplayUtils.reset();
                                                    break;
                                                case 9:
                                                    DisplayUtils.reset();
                                                    break;
                                                case 10:
                                                    DisplayUtils.reset();
                                                    break;
                                                default:
                                                    break;
                                            }
                                            // Runs after any non-null item, so the popup closes
                                            // even when a case starts nothing.
                                            popupWindow.dismiss();
                                        }
                                    }
                                }, OverflowMenu.OverflowStyle.WithIcon);
                    }
                    try {
                        // Right-to-left layouts anchor the popup at the top-left with the same
                        // offsets, others at the top-right; any exception from showing it is
                        // printed and ignored.
                        if (ViewUtils.isRtlLayout(activity)) {
                            popupWindow.showAtLocation((View) toolbar.findViewById(R.id.menu_item_more), Gravity.TOP | Gravity.LEFT, xOffSet, yOffSet);
                        } else {
                            popupWindow.showAtLocation((View) toolbar.findViewById(R.id.menu_item_more), Gravity.TOP | Gravity.RIGHT, xOffSet, yOffSet);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.menu_applock:
                // Tablets ignore the app-lock item entirely, with no launch and no analytics
                // event, yet the tap still counts as handled.
                if (DisplayUtils.isTablet()) {
                    break;
                }

                // With locking already enabled, the manage screen opens through
                // createVerifyIntent; otherwise the app-lock guide opens.
                if (LockManager.isLockEnabled()) {
                    startActivitySafely(AppLockManageActivity.createVerifyIntent(activity, true));
                } else {
                    startActivitySafely(AppLockGuideActivity.createIntent(activity));
                }

                AnalyticsManager.getInstance().trackEvent("event_app_lock_icon_click");
                break;
            default:
                return super.onMenuItemSelected(item);
        }
        return true;
    }

    /**
     * Reads firstInstallTime from the package manager. If that fails, including when the activity
     * is gone and pm is null, it falls back to the stored first_launch_time preference.
     */
    private long getFirstInstallTime() {
        long firstInstallTime;
        try {
            PackageManager pm = activity != null ? activity.getPackageManager() : null;
            PackageInfo info = pm.getPackageInfo(activity != null ? activity.getPackageName() : App.getInstance().getPackageName(), 0);
            firstInstallTime = info.firstInstallTime;
        } catch (Exception e) {
            firstInstallTime = PreferenceHelper.getInstance().getLong("first_launch_time");
        }
        return firstInstallTime;
    }

    @Override
    public final boolean shouldHandleStartup() {
        boolean doNext = true;

        // Counted on every call, before any prompt decision.
        RatingHelper.getInstance().incrementExitByBackHomeTimes();
        // The smart-lock guide is considered only while smart lock is off and the guide has never
        // been shown.
        boolean shouldLockGuide = !PreferenceHelper.getInstance().getBoolean("is_smart_lock_enable", false) && !PreferenceHelper.getInstance().getBoolean("has_show_guide_dialog", false);
        if (shouldLockGuide) {
            long firstInstalledTime = getFirstInstallTime();
            long intervalMins = PreferenceHelper.getInstance().getLong("smart_lock_guide_dialog_interval");
            // Example: with an interval of 60 minutes (3,600,000 ms) and an install two hours ago,
            // diff is 7,200,000 ms, so the guide launches. abs keeps a clock set before the
            // install time from producing a negative gap.
            long diff = Math.abs(System.currentTimeMillis() - firstInstalledTime);
            long interval = TimeUnit.MINUTES.toMillis(intervalMins);
            if (diff > interval) {
                // The shown flag is written before launching, so the guide is offered at most once
                // even if the launch fails.
                PreferenceHelper.getInstance().putBoolean("has_show_guide_dialog", true);
                Intent i = new Intent(activity, SmartLockGuideActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityOrFallback(i);
                // Leaving doNext false skips the rating check below on the same startup.
                doNext = false;
            }
        }

        if (doNext) {
            RatingHelper rating = RatingHelper.getInstance();
            // the rating prompt is only offered to Play Store installs outside unsupported languages and Indonesia
            boolean showed;
            // The earliest vetoes come from preferences and RatingHelper: a has_shown flag,
            // shouldShowRating returning false, or any non-empty latest_crash_pkg value.
            if (PreferenceHelper.getInstance().getBoolean("has_shown", false)) {
                showed = false;
            } else if (!RatingHelper.shouldShowRating()) {
                showed = false;
            } else if (!TextUtils.isEmpty(PreferenceHelper.getInstance().getString("latest_crash_pkg", null))) {
                showed = false;
            } else {
                String language = rating.context.getResources().getConfiguration().locale.getLanguage();
                if (Arrays.asList(rating.context.getResources().getStringArray(R.array.remind_unsupport_language))
                        .contains(language)) {
                    showed = false;
                } else if (!TextUtils.equals("com.android.vending",
                        rating.context.getPackageManager().getInstallerPackageName(rating.context.getPackageName()))) {
                    showed = false;
                } else {
                    String country = rating.context.getResources().getConfiguration().locale.getCountry();
                    // Only a country code that lowercases to "id" blocks it: "ID" gives false,
                    // while an empty country or "US" gives true.
                    showed = !(!TextUtils.isEmpty(country) && "id".equals(country.toLowerCase()));
                }
            }
            if (showed) {
                // Even without an activity, a positive decision still returns false, so base
                // startup handling is skipped.
                if (activity == null) {
                    doNext = false;
                } else {
                    RatingHelper.showRatingGuide(activity);
                    doNext = false;
                }
            }
        }
        return doNext ? super.shouldHandleStartup() : false;
    }

    @Override
    public final void onResult(Object result) {
    }

    @Override
    protected final void onPause() {
        super.onPause();
    }

    /**
     * Each resume forwards to the presenter's onPause, which reloads usage when a refresh is
     * pending, or marks one after a recent one-key boost.
     */
    @Override
    protected final void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    /**
     * The base clears activity and callback first; stopping the presenter then releases loaders,
     * the event-bus listener and the scan task.
     */
    @Override
    protected final void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onStop();
        }
    }

    /**
     * Feeds the RAM dial; a RuntimeException from setProgress is dropped so the red point still
     * updates.
     */
    @Override
    public final void onItemScanned(String data, int progress, boolean redPoint) {
        ramView.setDesText(data);
        try {
            ramView.setProgress(progress);
        } catch (RuntimeException ignore) {
        }
        ramView.setHasRedPoint(redPoint);
    }

    /**
     * Same as onItemScanned, but for the storage dial.
     */
    @Override
    public final void onItemCleaned(String data, int progress, boolean redPoint) {
        storageView.setDesText(data);
        try {
            storageView.setProgress(progress);
        } catch (RuntimeException ignore) {
        }
        storageView.setHasRedPoint(redPoint);
    }

    /**
     * type indexes functions, with 0 for junk and 1 for boost. When the selected state already
     * matches, it returns early and leaves the label as it was. For example, a second junk result
     * with a new size, arriving while the badge is already selected, does not change the badge
     * text.
     */
    @Override
    public final void onStorageChanged(boolean exist, int type, String status) {
        if (functions.get(type).selected == exist) {
            return;
        }
        functions.get(type).selected = exist;
        functions.get(type).label = status;
        adapter.notifyItemChanged(type);
    }


    @Override
    public final void onScanFinished(final boolean remindAppLock) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (menu != null) {
                        menu.findItem(R.id.menu_applock).setVisible(remindAppLock);
                        if (remindAppLock) {
                            AnalyticsManager.getInstance().trackEvent("event_app_lock_icon_shown");
                        }
                    }
                }
            });
        }
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_storage:
                AnalyticsManager.getInstance().trackEvent("event_home_click_storage");
                startActivityOrFallback(new Intent(activity, CleanActivity.class));
                break;
            case R.id.home_ram:
                AnalyticsManager.getInstance().trackEvent("event_home_click_memory");
                startActivityOrFallback(new Intent(activity, BoostActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Caches the icon, title and badge views of one grid cell.
     */
    public static final class FunctionHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView sign;

        public FunctionHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            sign = (TextView) itemView.findViewById(R.id.tv_sign);
        }
    }

    /**
     * Binds the shared functions list; changes made by onStorageChanged appear once
     * notifyItemChanged rebinds the cell.
     */
    public final class FunctionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<HomeModels.FunctionItem> items;

        public FunctionAdapter(List<HomeModels.FunctionItem> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every cell uses the same grey item layout; viewType is not used.
            return new FunctionHolder(LayoutInflater.from(activity).inflate(R.layout.home_function_grey_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final FunctionHolder functionHolder = (FunctionHolder) holder;
            HomeModels.FunctionItem item = items.get(position);
            item.bindIcon(functionHolder.icon);
            item.bindText(functionHolder.title);
            // A new listener is attached on each bind and reads getAdapterPosition at click time,
            // so positions 0, 1 and 2 open cleaner, boost and battery; clicks do nothing once the
            // activity is gone.
            functionHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (functionHolder.getAdapterPosition()) {
                        case 0:
                            if (activity != null) {
                                AnalyticsManager.getInstance().trackEvent("event_home_click_junk");
                                startActivityOrFallback(new Intent(activity, CleanActivity.class));
                            }
                            break;
                        case 1:
                            if (activity != null) {
                                AnalyticsManager.getInstance().trackEvent("event_home_click_boost");
                                startActivityOrFallback(new Intent(activity, BoostActivity.class));
                            }
                            break;
                        case 2:
                            if (activity != null) {
                                AnalyticsManager.getInstance().trackEvent("event_home_click_battery");
                                startActivityOrFallback(new Intent(activity, BatteryActivity.class));
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            // The badge shows the label only for selected items and is removed from layout
            // otherwise.
            if (item.selected) {
                functionHolder.sign.setVisibility(View.VISIBLE);
                functionHolder.sign.setText(item.label);
            } else {
                functionHolder.sign.setVisibility(View.GONE);
            }
        }
    }
}
