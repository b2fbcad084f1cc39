/*
 * Runs the junk scan and clean screen. It also implements the callbacks that the presenter, the
 * section list, the result ad controller and the phone receiver call back into. onCreate builds
 * the views and starts the presenter's scan. Presenter callbacks then move the ScanView and the
 * list through the scanning, selection, cleaning and result states. Group callbacks keep the
 * selected size and the clean button in step with the selection. The cleanFinished, canExit and
 * exitOnStop flags decide whether back, home or stop shows the exit dialog, is ignored, or
 * finishes the activity.
 */
package com.dorvivia.clean.cleaner.ui;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.animation.AnimatorEndListener;
import com.dorvivia.clean.base.BaseActivity;
import com.dorvivia.clean.cleaner.CleanType;
import com.dorvivia.clean.cleaner.ignore.IgnoreListActivity;
import com.dorvivia.clean.cleaner.scan.model.export.ExportJunkInfo;
import com.dorvivia.clean.cleaner.ui.junk.ItemState;
import com.dorvivia.clean.cleaner.ui.junk.JunkGroup;
import com.dorvivia.clean.cleaner.ui.junk.JunkItem;
import com.dorvivia.clean.cleaner.ui.list.GroupActionListener;
import com.dorvivia.clean.cleaner.ui.list.SectionAdapter;
import com.dorvivia.clean.cleaner.ui.list.SectionListController;
import com.dorvivia.clean.cleaner.ui.list.SelectAllRunnable;
import com.dorvivia.clean.cleaner.ui.list.StickyHeaderUpdateListener;
import com.dorvivia.clean.cleaner.ui.widget.ScanView;
import com.dorvivia.clean.cleaner.ui.widget.ScanViewImpl;
import com.dorvivia.clean.receiver.PhoneReceiver;
import com.dorvivia.clean.result.ad.ResultAdController;
import com.dorvivia.clean.track.AnalyticsManager;
import com.dorvivia.clean.track.EventLogger;
import com.dorvivia.clean.utils.DisplayUtils;
import com.dorvivia.clean.utils.PreferenceHelper;
import com.dorvivia.clean.utils.ViewUtils;
import com.dorvivia.clean.widgets.animation.SlideItemAnimator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CleanActivity extends BaseActivity implements ResultAdController.ResultAdCallback, CleanUiContracts.CleanView, GroupActionListener, PhoneReceiver.HomeKeyListener {
    /**
     * Left package-private so that other classes in this package can reach the sections and
     * adapter. Its sections list is the same list that the presenter receives in onCleanStop.
     */
    SectionListController junkAdapter;
    private TextView titleView;
    private RecyclerView junkList;
    private ScanView scanView;
    private ScrollView adScrollView;
    private TextView cleanButton;
    private CleanUiContracts.CleanPresenter presenter;
    /**
     * Together with canExit, this controls onBackPressed. False shows the exit dialog. True with
     * canExit false makes back do nothing. Both true allow a normal back.
     */
    private boolean cleanFinished = false;
    private boolean canExit = false;
    /**
     * Set once the result ad starts its animation. After that, onStop or a home press finishes the
     * activity instead of leaving it in the background.
     */
    private boolean exitOnStop = false;
    private PhoneReceiver phoneReceiver;
    private Menu optionsMenu;
    private ResultAdController adLoader;
    /**
     * Created in onCreate on the main thread. It carries every delayed step of this screen and is
     * cleared in onDestroy.
     */
    private Handler handler;

    /**
     * The active listener of the clean button while the selected size is non-zero. It is swapped
     * in and out by updateCleanButton.
     */
    private OnClickListener cleanClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (presenter == null || junkAdapter == null) return;
            // Removing the listener first means a second tap cannot start cleaning twice while the
            // delayed steps are pending.
            cleanButton.setOnClickListener(null);
            cleanFinished = false;
            // Resetting both flags makes back during cleaning show the exit dialog again, even
            // though showError had set them true.
            canExit = false;
            AnalyticsManager.getInstance().trackEvent("event_on_click_clean_button");
            scanView.setCenterTextNoAnimation(presenter.getTotalSize());
            // The boost time is recorded only when the presenter reports memory cache among the
            // junk.
            if (presenter.hasMemoryCache()) {
                PreferenceHelper.getInstance().putLong("last_one_key_boost_time", System.currentTimeMillis());
            }
            SectionAdapter adapter = junkAdapter.adapter;
            if (adapter.recyclerView != null) {
                // Expand the list header back to its original height
                ValueAnimator animator = ValueAnimator.ofInt(adapter.itemSpacing, adapter.spacing);
                animator.setInterpolator(new LinearInterpolator());
                animator.setDuration(400L);
                animator.addUpdateListener(new StickyHeaderUpdateListener(adapter));
                animator.start();
            }
            adapter.selectionMode = false;
            // The groups are copied out, cleared and re-added so that every group can be
            // collapsed, and then the whole list is redrawn once.
            ArrayList<JunkGroup> groups = new ArrayList<>();
            groups.addAll(junkAdapter.sections);
            junkAdapter.sections.clear();
            for (JunkGroup group : groups) {
                group.expanded = false;
            }
            junkAdapter.sections.addAll(groups);
            adapter.notifyDataSetChanged();
            scanView.expandView();
            // After one second the presenter is told to stop, and the button fades out over 500 ms
            // before it is removed from the layout.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    presenter.stopClean();

                    // This clears the listener again, because updateCleanButton may have set it
                    // during the one-second wait.
                    cleanButton.setOnClickListener(null);
                    cleanButton.animate().alpha(0).setDuration(500).setListener(new AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            cleanButton.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    }).start();
                }
            }, 1000);
        }
    };
    /**
     * Used while nothing is selected. The button stays tappable but only shows a toast.
     */
    private OnClickListener noSelectionClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Toast.makeText(CleanActivity.this, R.string.no_clean_item_selected, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean);
        AnalyticsManager.getInstance().trackEvent("event_junk_show");
        // Marks the current operation in preferences with the value 1.
        PreferenceHelper.getInstance().putInt("current_operation", 1);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        junkList = (RecyclerView) findViewById(R.id.clean_junk_list);
        scanView = (ScanViewImpl) findViewById(R.id.clean_junk_scan);
        adScrollView = (ScrollView) findViewById(R.id.clean_ad);
        cleanButton = (TextView) findViewById(R.id.button_clean);

        setSupportActionBar(toolbar);
        setToolbarTitle(getString(R.string.clean_title));
        // The title TextView is looked up by its text so that onAnimationStarted can fade it out
        // later.
        titleView = ViewUtils.findTextViewByText(toolbar, getString(R.string.clean_title));
        toolbar.setBackgroundColor(Color.TRANSPARENT);

        scanView.setScanDesText(getResources().getString(R.string.junk_scan));
        junkList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        junkList.setItemAnimator(new SlideItemAnimator());
        junkAdapter = new SectionListController(this, junkList, this);

        adLoader = new ResultAdController("byClean");
        // showAd(3, 2) runs only when the stored flag reads false. The flag is then written false,
        // so every later creation calls showAd.
        if (!PreferenceHelper.getInstance().getBoolean("is_first_use_junk")) {
            adLoader.showAd(3, 2);
        }
        PreferenceHelper.getInstance().putBoolean("is_first_use_junk", false);

        handler = new Handler();
        presenter = new JunkCleanPresenter(this, this, getSupportLoaderManager());
        // The presenter is created after the handler, so that its callbacks can post delayed work.
        presenter.startScan();

        phoneReceiver = new PhoneReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        // Maximum priority asks for this receiver to be called early among receivers of these
        // broadcasts. It is unregistered in onDestroy.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(phoneReceiver, filter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (!cleanFinished) {
                    showExitDialog();
                    return true;
                }
                break;
            // Opens the ignore list screen. This menu item is shown only after onCleanResume and
            // hidden again by onCleanStop.
            case R.id.ignore_list:
                startActivity(new Intent(this, IgnoreListActivity.class));
                AnalyticsManager.getInstance().trackEvent("event_junk_general_open_ignore_list");
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_clean, menu);
        optionsMenu = menu;
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onBackPressed() {
        if (!cleanFinished) {
            showExitDialog();
        } else if (canExit) {
            super.onBackPressed();
        }
    }

    @Override
    public void onResult(Object data) {
    }

    @Override
    public void onCleanStart() {
        if (junkAdapter.sections != null && junkAdapter.sections.size() > 0) {
            junkAdapter.sections.remove(0);
            junkAdapter.adapter.notifyItemRemoved(0);
        }
    }

    @Override
    public void onItemClick(JunkGroup group, int delayIndex) {
        junkAdapter.sections.add(delayIndex, group);
        junkAdapter.adapter.notifyItemInserted(delayIndex);
    }

    @Override
    public void onCleanPause() {
        scanView.setScanDesText(getResources().getString(R.string.junk_scan));
        scanView.startScanAnimation();
    }

    @Override
    public void onCleanResume() {
        scanView.setScanDesText(getResources().getString(R.string.junk_scaned));
        junkList.setVisibility(View.VISIBLE);
        showPackage("");
        scanView.scanOver();
        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.ignore_list).setVisible(true);
        }
    }

    @Override
    public void showPackage(String packageName) {
        scanView.setDesText(packageName);
    }

    @Override
    public void onCleanStop() {
        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.ignore_list).setVisible(false);
        }
        scanView.setScanDesText(getString(R.string.junk_clean));
        scanView.startCleanAnimation();
        if (presenter != null) {
            presenter.setSelectedGroups(junkAdapter.sections);
        }
    }

    @Override
    public void onProgress(long size) {
        scanView.showCleanedAnimation();
        scanView.setScanDesText(getString(R.string.junk_cleaned) + " " + DisplayUtils.formatSize(size));
        cleanFinished = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adLoader.callback = CleanActivity.this;
                adLoader.attachScrollView(adScrollView);
            }
        }, 3500);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                canExit = true;
            }
        }, 2800);
    }

    @Override
    public void onCleaned(long totalOldSize) {
        scanView.setCenterText(totalOldSize);
    }

    @Override
    public void onCleanComplete() {
        scanView.stopParticleAnimation();
    }

    @Override
    public void showError(String result) {
        scanView.shrinkView(result);
        SectionAdapter adapter = junkAdapter.adapter;
        if (adapter.recyclerView != null) {
            // Shrink the list header so it ends below the toolbar and status bar
            adapter.stickyLayoutParams = (FrameLayout.LayoutParams) adapter.recyclerView.getLayoutParams();
            adapter.stickyBounds = new Rect();
            ViewUtils.getLocationRect(adapter.recyclerView, adapter.stickyBounds);
            // The current layout height is kept in spacing so the clean listener can
            // animate the header back to it.
            adapter.spacing = adapter.stickyLayoutParams.height;
            // Collapsed height makes the header end just below the toolbar and status bar.
            // Example: bottom 900, itemWidth 40, top height 168 and status bar 72 give 900 - 40 -
            // 168 - 72 = 620.
            adapter.itemSpacing = adapter.stickyBounds.bottom - adapter.itemWidth
                    - DisplayUtils.getDimenPx(App.getContext(), R.dimen.common_top_height);
            adapter.itemSpacing -= ViewUtils.getStatusBarHeight(App.getContext());
            ValueAnimator animator = ValueAnimator.ofInt(adapter.spacing, adapter.itemSpacing);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(400L);
            animator.addUpdateListener(new StickyHeaderUpdateListener(adapter));
            animator.start();
        }
        // SelectAllRunnable is posted on the main looper after 400 ms, which matches the length of
        // the header animation.
        new Handler(Looper.getMainLooper()).postDelayed(new SelectAllRunnable(junkAdapter), 400);
        cleanButton.setAlpha(0.0f);
        cleanButton.setVisibility(View.VISIBLE);
        // The button is enabled or disabled only after the fade-in ends, using the presenter's
        // total size at that moment.
        cleanButton.animate().alpha(1.0f).setDuration(500).setListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (presenter != null) {
                    long totalSize = presenter.getTotalSize();
                    updateCleanButton(totalSize);
                }
            }
        }).start();
        cleanFinished = true;
        canExit = true;
    }

    @Override
    public void onCleanFailed() {
        showPackage("");
        scanView.scanOverPerfect();
        scanView.setScanDesText(getString(R.string.junk_no_junk_title));
        scanView.setDesTextPerfect(getString(R.string.junk_no_junk_des));
        scanView.showPerfectCleanedAnimation();
        cleanFinished = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adLoader.callback = CleanActivity.this;
                adLoader.attachScrollView(adScrollView);
            }
        }, 3500);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                canExit = true;
            }
        }, 2800);
    }

    /**
     * Builds a confirmation dialog each time it is called. Quit finishes the activity, cancel only
     * dismisses it, and each action is tracked.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.clean_exit_layout, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        view.findViewById(R.id.clean_exit_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance().trackEvent("event_junk_exit_dialog_click_quit");
                dialog.dismiss();
                finish();
            }
        });
        view.findViewById(R.id.clean_exit_cannel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance().trackEvent("event_junk_exit_dialog_click_cannel");
                dialog.dismiss();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is only logged here. Returning false lets the dialog handle back itself,
                // and a repeated key event is not logged.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    AnalyticsManager.getInstance().trackEvent("event_junk_exit_dialog_click_back");
                }
                return false;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        // The dialog is not shown while the activity is finishing. A BadTokenException from a
        // window that is going away is swallowed. The show event is tracked in either case.
        if (!dialog.isShowing() && !isFinishing()) {
            try {
                dialog.show();
            } catch (android.view.WindowManager.BadTokenException e) {
            }
        }
        AnalyticsManager.getInstance().trackEvent("event_junk_exit_dialog_show");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (exitOnStop) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            presenter.destroy();
            if (cleanFinished) {
                PreferenceHelper.getInstance().putLong("last_clean_junk_time", System.currentTimeMillis());
            }
            if (adLoader != null) {
                adLoader.detach();
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }

            unregisterReceiver(phoneReceiver);
            cleanButton.clearAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onGroupChecked(JunkGroup checkedGroup, boolean checked) {
    }

    @Override
    public void onGroupSelectAll(JunkGroup checkedGroup, boolean selected) {
        String formatSize = null;
        long totalSize = 0;
        if (presenter != null) {
            formatSize = presenter.getDescription();
            totalSize = presenter.getTotalSize();
        }
        scanView.setDesText(getString(R.string.junk_selected, formatSize));
        updateCleanButton(totalSize);
    }

    @Override
    public void onGroupClick(JunkGroup group) {
        String formatSize = null;
        long totalSize = 0;
        if (presenter != null) {
            formatSize = presenter.getDescription();
            totalSize = presenter.getTotalSize();
        }
        scanView.setDesText(getString(R.string.junk_selected, formatSize));
        updateCleanButton(totalSize);
    }

    @Override
    public void onGroupItemClick(JunkGroup checkedGroup, JunkItem junkItem) {
        if (presenter == null || junkAdapter == null) {
            return;
        }
        long totalSize = presenter.getTotalSize();
        String formatSize = DisplayUtils.formatSize(totalSize);
        scanView.setDesText(getString(R.string.junk_selected, formatSize));
    }

    @Override
    public void onGroupRemove(JunkGroup checkedGroup) {
        if (presenter == null || junkAdapter == null) {
            return;
        }
        long totalSize = presenter.getTotalSize();
        String formatSize = DisplayUtils.formatSize(totalSize);
        scanView.setDesText(getString(R.string.junk_selected, formatSize));
        updateCleanButton(totalSize);
    }

    /**
     * Update the clean button. Enable it if selected items' size > 0. Otherwise disable it.
     *
     * @param totalJunkSize Total junk size.
     */
    private void updateCleanButton(long totalJunkSize) {
        if (totalJunkSize == 0) {
            if (cleanButton == null) return;
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.junk_clean_button_disable, null);
            cleanButton.setBackground(drawable);
            cleanButton.setOnClickListener(noSelectionClickListener);
        } else {
            if (cleanButton == null) return;
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.junk_clean_button, null);
            cleanButton.setBackground(drawable);
            cleanButton.setOnClickListener(cleanClickListener);
        }
    }

    @Override
    public void onAnimationStarted(Animator animation) {
        exitOnStop = true;
        int adHeight = adScrollView.getHeight();
        long duration = animation.getDuration();
        if (titleView != null) {
            titleView.animate().alpha(0f).setDuration(duration / 2);
        }
        float screenHeight = (float) ViewUtils.getScreenHeight(this);
        // The scan view is scaled to leave room for the ad. For example, an ad 600 px tall on a
        // 1920 px screen gives 1 - 600/1920 = 0.6875. The float screen height makes this
        // floating-point division.
        float scaleY = 1 - adHeight / screenHeight;
        scanView.startScaleYAnimation(scaleY, duration);
        scanView.startAdShrinkAnimation(animation);
    }

    @Override
    public void onHidden() {
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onGroupItemDelete(JunkGroup group, final JunkItem item, final RecyclerView list) {
        boolean isSystemCaches = "System Cache".equals(item.label);
        try {
            if (!isSystemCaches) {
                final View view = LayoutInflater.from(this).inflate(R.layout.layout_clean_item_detail, null);
                final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
                // The inflated layout supplies its own background, so the dialog window root is
                // made transparent once it is shown.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        View rootView = view.getRootView();
                        if (rootView != null) {
                            rootView.setBackgroundResource(android.R.color.transparent);
                        }
                    }
                });
                dialog.show();
                CleanType type = group.cleanType;
                // The tag stays "unknown" for groups without a clean type, and also when the item
                // has no export entries.
                String tag = "unknown";
                if (type != null) {
                    // Use the path of the first junk entry found
                    Collection<List<ExportJunkInfo>> junks = item.exportInfo.junkInfosByType.values();
                    // The labelled break leaves both loops at the first entry, so the first path
                    // in the map's iteration order becomes the tag.
                    search:
                    for (List<ExportJunkInfo> list1 : junks) {
                        for (ExportJunkInfo junkInfo : list1) {
                            tag = junkInfo.path;
                            break search;
                        }
                    }
                }
                item.tag = tag;
                bindDetailDialog(group, item, view, dialog, list);
                if (group.cleanType == null) {
                    EventLogger.logAppType("event_junk_general_open_item_detail");
                } else {
                    EventLogger.logJunkFileType("event_junk_general_open_item_detail");
                }
            }
        } catch (WindowManager.BadTokenException e) {
        } catch (Exception e) {
        }
    }

    /**
     * Fills the detail dialog for the item's group type and state, and wires its buttons. State
     * changes call this again on the same view, which rebinds the texts and replaces the
     * listeners, including the cancel listener.
     */
    private void bindDetailDialog(final JunkGroup group, final JunkItem item, final View view, final AlertDialog dialog, final RecyclerView list) {
        TextView title = (TextView) view.findViewById(R.id.titleTv);
        title.setText(item.label);
        TextView size = (TextView) view.findViewById(R.id.sizeTv);
        TextView path = (TextView) view.findViewById(R.id.pathTv);
        TextView version = (TextView) view.findViewById(R.id.versionTv);
        // Clean types outside these branches leave the size, path and version views as the layout
        // defines them.
        if (group.cleanType == CleanType.AD || group.cleanType == CleanType.Cache || group.cleanType == CleanType.Residual) {
            size.setText(getString(R.string.item_detail_size) + item.sizeText);
            path.setVisibility(View.VISIBLE);
            path.setText(getString(R.string.item_detail_Path) + item.tag);
            version.setVisibility(View.GONE);
        } else if (group.cleanType == CleanType.APK) {
            size.setText(getString(R.string.item_detail_size) + item.sizeText);
            path.setVisibility(View.VISIBLE);
            path.setText(getString(R.string.item_detail_Path) + item.tag);
            version.setVisibility(View.VISIBLE);
            // The flag text depends on whether the presenter's isRemovable check treats the APK as
            // removable.
            String tips = JunkCleanPresenter.isRemovable(item) ? getString(R.string.item_detail_apk_old_flag) : getString(R.string.item_detail_apk_new_flag);
            version.setText(getString(R.string.item_detail_Version) + item.packageInfo.versionName
                    + " " + tips);

        } else if (group.cleanType == null) {
            size.setText(getString(R.string.item_detail_Ram) + item.sizeText);
            path.setVisibility(View.GONE);
            version.setVisibility(View.GONE);
        }

        final ImageView ignoreIconIv = (ImageView) view.findViewById(R.id.ignoreIconIv);
        final TextView actionIgnoreTv = (TextView) view.findViewById(R.id.actionIgnoreTv);
        final TextView cancelIgnoreTv = (TextView) view.findViewById(R.id.cancelIgnoreTv);
        final Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        final Button cleanBtn = (Button) view.findViewById(R.id.cleanBtn);
        final Button doneBtn = (Button) view.findViewById(R.id.doneBtn);

        // A normal item offers ignore, cancel and clean. A pending or ignored item offers
        // cancel-ignore and done.
        if (item.state == ItemState.Normal) {
            ignoreIconIv.setClickable(true);
            ignoreIconIv.setBackgroundResource(R.drawable.icon_to_ignore);
            if (group.cleanType == null) {
                actionIgnoreTv.setText(R.string.item_detail_ignore_for_app);
            } else {
                actionIgnoreTv.setText(R.string.item_detail_ignore_for_file);
            }
            actionIgnoreTv.setTextColor(getResources().getColor(R.color.blue_color));
            actionIgnoreTv.setClickable(true);

            cancelIgnoreTv.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.VISIBLE);
            cleanBtn.setVisibility(View.VISIBLE);
            doneBtn.setVisibility(View.GONE);
            OnClickListener ignoreClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ignoreChanged is read by the cancel listener, so that cancelling after an
                    // ignore still removes the item from the list.
                    ignoreChanged = true;
                    item.state = ItemState.Ignored;
                    bindDetailDialog(group, item, view, dialog, list);
                    presenter.onCleanTypeScanned(group.cleanType, item);
                }
            };
            ignoreIconIv.setOnClickListener(ignoreClickListener);
            actionIgnoreTv.setOnClickListener(ignoreClickListener);
            cancelBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (group.cleanType == null) {
                        EventLogger.logAppType("event_junk_general_close_item_by_cancel");
                    } else {
                        EventLogger.logJunkFileType("event_junk_general_close_item_by_cancel");
                    }
                }
            });
            cleanBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Removes the item from the list with the flag true and reports it to the
                    // presenter with its group's clean type.
                    SectionListController.removeIgnoredItem(item, list, true);
                    presenter.onItemScanned(item, group.cleanType);
                }
            });
        } else if (item.state == ItemState.Pending || item.state == ItemState.Ignored) {
            ignoreIconIv.setClickable(false);
            ignoreIconIv.setBackgroundResource(R.drawable.icon_to_cancel_ignore);
            actionIgnoreTv.setText(R.string.item_detail_ignored);
            actionIgnoreTv.setTextColor(getResources().getColor(R.color.black_a50));
            actionIgnoreTv.setClickable(false);

            cancelIgnoreTv.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.GONE);
            cleanBtn.setVisibility(View.GONE);
            doneBtn.setVisibility(View.VISIBLE);
            cancelIgnoreTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns the item to normal, rebinds the dialog into its normal layout and
                    // reports the change to the presenter.
                    item.state = ItemState.Normal;
                    bindDetailDialog(group, item, view, dialog, list);
                    presenter.onCleanTypeRecycled(group.cleanType, item);
                }
            });
            doneBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Done removes the item with the flag false, the same call the cancel listener
                    // makes after an ignore.
                    SectionListController.removeIgnoredItem(item, list, false);
                    dialog.dismiss();
                    if (group.cleanType == null) {
                        EventLogger.logAppType("event_junk_general_close_item_by_done");
                    } else {
                        EventLogger.logJunkFileType("event_junk_general_close_item_by_done");
                    }
                }
            });
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (ignoreChanged) {
                    SectionListController.removeIgnoredItem(item, list, false);
                }
                if (group.cleanType == null) {
                    EventLogger.logAppType("event_junk_general_close_item_by_cancel");
                } else {
                    EventLogger.logJunkFileType("event_junk_general_close_item_by_cancel");
                }
            }
        });
    }

    /**
     * Shared by every detail dialog opened from this activity. It is set only by the ignore
     * action.
     */
    boolean ignoreChanged = false;

    @Override
    public void onCleanTypeItem(CleanType type, final JunkItem item) {
        if (type != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(CleanActivity.this, getString(R.string.item_detail_ignore_prompt, item.tag), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onHomePressed() {
        if (exitOnStop) {
            finish();
        }
    }
}
