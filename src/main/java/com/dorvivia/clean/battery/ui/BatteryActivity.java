/*
 * Runs the battery scan and lets the user pick apps to stop. onCreate registers a battery-level
 * receiver, starts the scan animation and forces AppScanLoader to run. onLoadFinished stores the
 * result, estimates power from the current batteryPercent, and slides the result panel up.
 * Selection changes recompute the estimate. The optimize button either asks the user to enable
 * accessibility or hands the chosen packages to MFDisposeServices through startOptimizeService and
 * finishes. Until the scan ends, back and home open an exit dialog instead of leaving.
 */
package com.dorvivia.clean.battery.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.base.BaseActivity;
import com.dorvivia.clean.battery.helper.AccessibilityChecker;
import com.dorvivia.clean.battery.loader.AppScanLoader;
import com.dorvivia.clean.battery.model.AppItem;
import com.dorvivia.clean.battery.model.BatteryResult;
import com.dorvivia.clean.battery.model.PowerEstimator;
import com.dorvivia.clean.battery.widgets.MagnifierScanView;
import com.dorvivia.clean.battery.widgets.ResultViewLayout;
import com.dorvivia.clean.boost.CleanTaskRecorder;
import com.dorvivia.clean.track.AnalyticsManager;
import com.dorvivia.clean.utils.BackgroundHandler;
import com.dorvivia.clean.utils.ForegroundTracker;
import com.dorvivia.clean.utils.OverlayUtils;
import com.dorvivia.clean.utils.PreferenceHelper;
import com.dorvivia.clean.utils.RandomUtils;
import com.dorvivia.clean.utils.WindowViewHelper;
import com.dorvivia.clean.widgets.AccessibilityGuide;
import com.dorvivia.clean.widgets.DialogBuilder;
import com.tools.remotebg.accessibility.services.MFDisposeServices;

import java.util.ArrayList;
import java.util.List;

public class BatteryActivity extends BaseActivity implements LoaderManager.LoaderCallbacks, ResultViewLayout.CleanActionListener {
    /**
     * Static, so it is shared by every instance. When false, onOptimizeClicked skips the
     * accessibility check.
     */
    public static boolean accessibilityGuideEnabled = true;
    public static boolean showHint = true;
    /**
     * When false, the result panel appears without the slide animation. onCreate sets it true.
     */
    private boolean animateResult = true;
    private BroadcastReceiver batteryReceiver;
    /**
     * Written by batteryReceiver. It is 0 until the first broadcast arrives and -1 when level or
     * scale is missing.
     */
    int batteryPercent;
    private DisplayMetrics displayMetrics;
    private MagnifierScanView scanView;
    private BatteryResult scanResult;
    private Handler handler = new Handler();
    /**
     * Gates back and home: false until onLoadFinished runs.
     */
    private boolean scanFinished = false;
    private int screenHeight;
    /**
     * Latest power estimate. It is truncated to int and passed to the service as batterySaveTime.
     */
    private float savedPower;
    private ResultViewLayout resultView;

    @Override
    public final Loader<BatteryResult> onCreateLoader(int id, Bundle args) {
        // The id is ignored. onCreate uses 19, the same id destroyLoader removes.
        return new AppScanLoader(this, CleanTaskRecorder.Scene.Battery_Saver);
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        BatteryResult batteryResult = (BatteryResult) data;
        this.scanFinished = true;
        // A null result, or one with both lists empty, starts the service with no packages and
        // closes the screen.
        if (batteryResult == null
                || ((batteryResult.autoItems == null || batteryResult.autoItems.size() == 0)
                        && (batteryResult.manualItems == null || batteryResult.manualItems.size() == 0))) {
            startOptimizeService(null, 0);
            finish();
            return;
        }
        this.scanResult = batteryResult;
        this.savedPower = PowerEstimator.estimatePower(this.batteryPercent, this.scanResult);
        // Only auto items were found, so the optimize button goes grey and the "battery ok" text
        // shows.
        if (this.scanResult.manualItems == null || this.scanResult.manualItems.size() == 0) {
            this.resultView
                    .getOptimizeButtonLayout()
                    .setBackground(
                            ResourcesCompat.getDrawable(getResources(),
                                    R.drawable.battery_grey_bg,
                                    getTheme()));
            this.scanView.setText(getString(R.string.battery_ok));
        } else {
            updateSaveTimeText();
        }
        // Shows the battery level minus an estimated gain, floored at 0. At 80% the gain is drawn
        // from within 0.6 * 80 = 48.
        this.scanView.setPower(Math.max(0, this.batteryPercent
                - estimateCleanLevel(this.batteryPercent, this.savedPower)), this.batteryPercent);
        this.scanView.setStatusText(getString(R.string.boost_wave_view_scan_finish));
        this.scanView.showScanResult();
        this.resultView.reload(batteryResult);
        if (!this.animateResult) {
            this.resultView.setVisibility(View.VISIBLE);
            return;
        }
        // Slide the result panel up from the bottom of the screen
        this.resultView.setTranslationY(this.screenHeight);
        this.resultView.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.resultView.getLayoutParams();
        layoutParams.height = (int) (this.screenHeight * 0.65f);
        this.resultView.setLayoutParams(layoutParams);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator = ObjectAnimator.ofFloat(this.resultView, View.TRANSLATION_Y,
                new float[] { this.screenHeight * 0.65f, 0.0f }).setDuration(700);
        animator.setInterpolator(new AccelerateInterpolator());
        animatorSet.play(animator);
        AnimatorSet outerSet = new AnimatorSet();
        outerSet.playTogether(animatorSet);
        outerSet.start();
    }

    private static int estimateCleanLevel(int batteryLevel, float power) {
        // maxLevel is 60% of the battery level, truncated. The power tiers pick a band of it: at
        // 80% (maxLevel 48), power over 300 draws from 24–48, over 150 from 12–24, and otherwise
        // from 1–12.
        int maxLevel = (int) (0.6d * batteryLevel);
        new RandomUtils();
        // No power means no gain, so the shown level equals the battery level.
        if (power == 0.0f) {
            return 0;
        }
        if (power > 300.0f) {
            // Math.max keeps both bounds at least 1 when the battery is low. At 1%, maxLevel is 0
            // and every band becomes 1–1.
            return RandomUtils.randomInt(Math.max(maxLevel / 2, 1), Math.max(maxLevel, 1));
        }
        if (power > 150.0f) {
            return RandomUtils.randomInt(Math.max(maxLevel / 4, 1), Math.max(maxLevel / 2, 1));
        }
        return RandomUtils.randomInt(1, Math.max(maxLevel / 4, 1));
    }

    @Override
    public final void onLoaderReset(Loader loader) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery);
        // Records operation code 3 under current_operation.
        PreferenceHelper.getInstance().putInt("current_operation", 3);
        this.displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
        this.screenHeight = this.displayMetrics.heightPixels;
        this.scanFinished = false;
        this.savedPower = 0.0f;
        this.batteryReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                try {
                    // Integer percentage: level 45 on scale 50 gives 90. A scale of 0 or less
                    // leaves -1 rather than dividing.
                    int level = intent.getIntExtra("level", -1);
                    int scale = intent.getIntExtra("scale", -1);
                    int percent = -1;
                    if (level >= 0 && scale > 0) {
                        percent = (level * 100) / scale;
                    }
                    // Any exception is swallowed, so the previous value stays.
                    BatteryActivity.this.batteryPercent = percent;
                } catch (Exception e) {
                }
            }
        };
        // Registered here and unregistered in onDestroy.
        registerReceiver(this.batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_layout);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        setToolbarTitle(getString(R.string.battery_saver_name));
        this.resultView = (ResultViewLayout) findViewById(R.id.result_view);
        this.resultView.setButtonOnClickListener(this);
        this.scanView = (MagnifierScanView) findViewById(R.id.wave_view);
        this.animateResult = true;
        this.scanView.setStatusText(getString(R.string.battery_analyze));
        // Starts the scan animation 50 ms later on the main thread.
        this.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                BatteryActivity.this.scanView.startScan();
            }
        }, 50);
        // forceLoad starts the background scan at once.
        getSupportLoaderManager().initLoader(19, null, this).forceLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 300000 ms is set in onConfirm before leaving for the accessibility settings. Coming back
        // here lowers it to 180000 ms.
        if (ForegroundTracker.getStopDelayMillis() == 300000) {
            ForegroundTracker.setStopDelayMillis(180000);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Before the scan ends, the toolbar home button asks to quit instead of leaving.
                if (this.scanFinished) {
                    return super.onOptionsItemSelected(menuItem);
                }
                showExitDialog();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onBackPressed() {
        if (this.scanFinished) {
            super.onBackPressed();
        } else {
            showExitDialog();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.handler != null) {
            // Only messages with what 0 are removed, and the handler is then dropped.
            this.handler.removeMessages(0);
            this.handler = null;
        }
        this.resultView.onDestroy();
        this.scanView = null;
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(this.batteryReceiver);
        this.batteryReceiver = null;
        // Releases loader 19 so its result is not delivered to a destroyed activity.
        getSupportLoaderManager().destroyLoader(19);
    }

    @Override
    public final void onOptimizeClicked(List<AppItem> list) {
        AnalyticsManager.getInstance().trackEvent("event_click_optimize_button");
        // Proceeds when the guide is disabled or the service is on. Otherwise the guide dialog
        // below is shown.
        if (!accessibilityGuideEnabled || AccessibilityChecker.isAccessibilityEnabled(this)) {
            // An empty selection only shows a toast and the screen stays open.
            if (list == null || list.size() == 0) {
                Toast.makeText(this, getString(R.string.battery_select_app),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            this.scanView.startClean();
            PreferenceHelper.getInstance().putLong("last_battery_save_time", System.currentTimeMillis());
            ArrayList<String> packageNames = new ArrayList<>();
            BatteryResult batteryResult = new BatteryResult();
            // Rebuilt from the selection so the estimate covers only the chosen apps. Items
            // estimated before reuse their cached power.
            for (AppItem appItem : list) {
                packageNames.add(appItem.taskInfo.packageName);
                batteryResult.addManualItem(appItem);
            }
            this.savedPower = PowerEstimator.estimatePower(this.batteryPercent, batteryResult);
            // The estimate is truncated to int.
            startOptimizeService(packageNames,
                    (int) this.savedPower);
            finish();
            return;
        }
        AnalyticsManager.getInstance().trackEvent("event_accessibility_guide_show");
        DialogBuilder guideDialog = new DialogBuilder(this)
                .setMessage(getString(R.string.accessibility_guide, new Object[] { getString(R.string.app_name) }))
                .setPositiveText(getString(R.string.enable))
                .setNegativeText(getString(R.string.btn_cancel))
                .build();
        guideDialog.callback = new DialogBuilder.Callback() {
            @Override
            public final void onConfirm(DialogInterface dialogInterface) {
                // The longer stop delay covers the trip to the settings screen. onResume brings it
                // back down.
                ForegroundTracker.setStopDelayMillis(300000);
                AnalyticsManager.getInstance().trackEvent("event_click_enable_accessibility");
                Context context = BatteryActivity.this;
                Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                // The flags open settings as a new task that clears any earlier one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The guide overlay is shown even if opening the settings threw.
                AccessibilityGuide.show(BatteryActivity.this.getApplicationContext());
                dialogInterface.dismiss();
            }

            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                AnalyticsManager.getInstance().trackEvent("event_click_cancel_accessibility");
                dialogInterface.dismiss();
            }

            @Override
            public final boolean onKeyBack() {
                AnalyticsManager.getInstance().trackEvent("event_on_back_pressed_accessibility_dialog");
                return false;
            }
        };
        guideDialog.show();
    }

    @Override
    public final void onSelectionChanged(List<AppItem> list) {
        BatteryResult batteryResult = new BatteryResult();
        for (AppItem appItem : list) {
            batteryResult.addManualItem(appItem);
        }
        // Recomputed from the current selection each time it changes, then fed to the level
        // display.
        this.savedPower = PowerEstimator.estimatePower(this.batteryPercent, batteryResult);
        this.scanView.setPower(Math.max(0, this.batteryPercent
                - estimateCleanLevel(this.batteryPercent, this.savedPower)), this.batteryPercent);
        // No power means nothing selected. The text then tells "battery ok" (the scan had no
        // manual apps) apart from "select an app".
        if (this.savedPower <= 0.0f) {
            this.resultView.getOptimizeButtonLayout().setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.battery_grey_bg, getTheme()));
            if (this.scanResult.manualItems == null || this.scanResult.manualItems.size() == 0) {
                this.scanView.setText(getString(R.string.battery_ok));
                return;
            } else {
                this.scanView.setText(getString(R.string.battery_select_app));
                return;
            }
        }
        // Something is selected, so the button gets the primary color and the saving text is
        // refreshed.
        this.resultView.getOptimizeButtonLayout().setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.primary_color, getTheme()));
        updateSaveTimeText();
    }

    private void updateSaveTimeText() {
        // The saving is shown as a whole number, truncated.
        this.scanView.setTextSaveTime((int) this.savedPower);
    }

    private void showExitDialog() {
        AnalyticsManager.getInstance().trackEvent("event_optimize_exit_dialog_show");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.clean_exit_layout,
                null);
        ((TextView) dialogView.findViewById(R.id.exit_content)).setText(getString(R.string.battery_exit));
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialogView.findViewById(R.id.clean_exit_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AnalyticsManager.getInstance().trackEvent("event_click_quit_optimize_scan");
                dialog.dismiss();
                BatteryActivity.this.finish();
            }
        });
        dialogView.findViewById(R.id.clean_exit_cannel).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AnalyticsManager.getInstance().trackEvent("event_click_cancel_optimize_scan");
                dialog.dismiss();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // A back key press is only tracked, and returning false lets the dialog handle it.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    AnalyticsManager.getInstance().trackEvent("event_on_back_pressed_optimize_exit_dialog");
                }
                return false;
            }
        });
        try {
            // A BadTokenException, thrown when the window is no longer valid, is ignored and no
            // dialog appears.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
    }

    // Sets up the disposing service directly and shows its overlay for the selected apps
    private void startOptimizeService(ArrayList<String> list, int savedPower) {
        // The intent is never started here. It only carries extras that are read back into the
        // service fields below.
        Intent intent = new Intent(getApplicationContext(), MFDisposeServices.class);
        intent.putExtra("batterySaveTime", savedPower);
        if (list != null && list.size() > 0) {
            intent.putStringArrayListExtra("selectList", list);
        }
        // BatteryCleanController builds the overlay view and its layout params.
        MFDisposeServices.Host host = new BatteryCleanController();
        // Needs App to hold a live service instance, since a null here throws
        // NullPointerException.
        MFDisposeServices accessibilityService = App.getInstance().accessibilityService;
        accessibilityService.host = host;
        accessibilityService.interrupted = false;
        // A new dispatcher, messenger and receiver are created on every call.
        accessibilityService.dispatcher = new BackgroundHandler("MFDisposeServices", accessibilityService);
        accessibilityService.messenger = new Messenger(accessibilityService.dispatcher.handler);
        accessibilityService.receiver = accessibilityService.new PhoneReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        intentFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        // Listens for screen off, phone state changes and closing system dialogs, at the highest
        // priority.
        intentFilter.setPriority(Integer.MAX_VALUE);
        accessibilityService.registerReceiver(accessibilityService.receiver, intentFilter);
        // Reset first, then set from the extra. With no extra it falls back to 0.
        accessibilityService.disposeCount = 0;
        try {
            // Null when no package list was put in the intent.
            accessibilityService.pendingPackages = intent.getStringArrayListExtra("selectList");
        } catch (Exception e) {
        }
        try {
            accessibilityService.disposeCount = intent.getIntExtra("batterySaveTime", 0);
        } catch (Exception e2) {
        }
        String[] pendingPackageNames = null;
        // Stays null when there are no packages, and createView receives null.
        if (accessibilityService.pendingPackages != null && accessibilityService.pendingPackages.size() > 0) {
            pendingPackageNames = accessibilityService.pendingPackages.toArray(new String[accessibilityService.pendingPackages.size()]);
        }
        // Marked working before the overlay is added.
        accessibilityService.working = true;
        View overlay = host.createView(pendingPackageNames, accessibilityService.disposeCount);
        WindowManager.LayoutParams layoutParams = host.createLayoutParams();
        try {
            OverlayUtils.prepare();
            // Failures while adding the overlay are ignored, and host.reset runs either way.
            WindowViewHelper.addView(accessibilityService.windowManager, overlay, layoutParams);
        } catch (Exception e3) {
        } finally {
            host.reset();
        }
        // The dispatcher gets message 17 after 500 ms only when the service is enabled and
        // packages are pending. The empty-scan path shows only the overlay.
        if (AccessibilityChecker.isAccessibilityEnabled(accessibilityService) && accessibilityService.pendingPackages != null
                && accessibilityService.pendingPackages.size() > 0) {
            accessibilityService.dispatcher.sendEmptyDelayed(17, 500);
        }
    }
}
