/*
 * Drives the phone boost screen through a chain of delayed posts and listener callbacks. Half a
 * second after creation the wave animation and a loader start. The loaded task list is summed into
 * totalBoostedSize and held until the minimum scan time passes. showResultList then moves the wave
 * up and binds the list to the clean view. onAddFinished and onKillFinished run the kill
 * animation, move the wave back and show the percent and amount released. onAnimationFinished then
 * kills each listed process, enables back-press closing and attaches the ad. The flags
 * resultShown, adShown and shouldFinish decide how Back, Up, Home and onStop end the screen.
 */
package com.dorvivia.clean.boost.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.base.BaseActivity;
import com.dorvivia.clean.boost.CleanTaskRecorder;
import com.dorvivia.clean.boost.ProcessCleaner;
import com.dorvivia.clean.boost.model.AppTaskInfo;
import com.dorvivia.clean.cleaner.CleanMessage;
import com.dorvivia.clean.cleaner.CleanScene;
import com.dorvivia.clean.cleaner.cleanevent.CleanEventBus;
import com.dorvivia.clean.home.smartlock.SmartLockGuidePageActivity;
import com.dorvivia.clean.receiver.PhoneReceiver;
import com.dorvivia.clean.result.ad.ResultAdController;
import com.dorvivia.clean.result.ad.ResultAdController.ResultAdCallback;
import com.dorvivia.clean.track.EventLogger;
import com.dorvivia.clean.utils.ForegroundTracker;
import com.dorvivia.clean.utils.MemoryUtils;
import com.dorvivia.clean.utils.PreferenceHelper;
import com.dorvivia.clean.utils.ViewUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BoostActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Object>, ResultAdCallback, CleanView.CleanListener,
        WaveView.AnimationListener, PhoneReceiver.HomeKeyListener {

    WaveView waveView;

    private CleanView cleanView;

    private ImageView partingLine;

    /**
     * Bound to the thread that constructs the activity. Every delayed step of the sequence is
     * posted here, and onDestroy removes boostRunnable from it.
     */
    private Handler handler = new Handler();

    private ProcessCleaner boostManager;
    /**
     * Filled by onLoadFinished and read afterwards by onAddFinished, showResultList and
     * boostRunnable, so those steps assume the load has completed.
     */
    private List<AppTaskInfo> appTasks;
    private BoostDataLoader loader;
    /**
     * Set only by showResultList. onKillFinished moves the wave by the opposite of the offset
     * applied there, so it needs showResultList to have run first.
     */
    private int moveDistance;
    private int statusBarHeight = 0;
    private PhoneReceiver phoneReceiver;
    private TextView titleText;
    /**
     * 加速结果是否已经展示
     */
    boolean resultShown = false;
    private boolean exitBlocked = false;
    /**
     * 是否允许返回键关闭界面
     */
    private boolean adShown = false;
    /**
     * Home 键、onStop 时是否应该关闭界面
     */
    private boolean shouldFinish = false;
    /**
     * 总共加速掉的进程大小
     */
    private long totalBoostedSize;

    private ScrollView adScroll;

    private ResultAdController adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boost);
        // 5 * 60 * 1000 is 300,000 ms.
        ForegroundTracker.setStopDelayMillis(5 * 60 * 1000);

        PreferenceHelper.getInstance().putInt("current_operation", 2);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_layout);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        setActionBarTitle(getString(R.string.phone_boost_name));
        titleText = ViewUtils.findTextViewByText(toolbar, getString(R.string.phone_boost_name));

        partingLine = (ImageView) findViewById(R.id.parting_line);
        cleanView = (CleanView) findViewById(R.id.clean_view);
        cleanView.setListener(this);
        waveView = (WaveView) findViewById(R.id.wave_view);
        waveView.setListener(this);
        waveView.setStatusText(getString(R.string.boost_wave_view_status));
        adScroll = (ScrollView) findViewById(R.id.clean_ad);

        // Read before the same preference is set to false further down, so the captured value
        // reflects the state before this launch. When it is true, the ad request in the delayed
        // runnable is skipped.
        final boolean isFirstUse = PreferenceHelper.getInstance().getBoolean("is_first_use_boost");
        if (!isFinishing() && handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    waveView.startAnim();
                    boostManager = new ProcessCleaner(BoostActivity.this);
                    loader = new BoostDataLoader(BoostActivity.this, boostManager);
                    // The loader field must be assigned before this call, because onCreateLoader
                    // only returns that field. With id 0 and no existing loader, initLoader calls
                    // onCreateLoader and starts the load.
                    getSupportLoaderManager().initLoader(0, null, BoostActivity.this);
                    adManager = new ResultAdController("byBoost");
                    if (!isFirstUse) {
                        adManager.showAd(5, 4);
                    }
                }
            }, 500);
        }
        PreferenceHelper.getInstance().putBoolean("is_first_use_boost", false);

        phoneReceiver = new PhoneReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Maximum priority places this receiver first among ordered receivers of these broadcasts.
        // Priority has no effect on normal broadcasts.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(phoneReceiver, filter);
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // Returns the instance built in onCreate's delayed runnable instead of creating one, so
        // this must not be reached before that runnable has run.
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object result) {
        // Unchecked cast: the loader's result is treated as a list of AppTaskInfo.
        List<AppTaskInfo> model = (List<AppTaskInfo>) result;
        waveView.hideSpots();

        appTasks = model;
        // With nothing to kill, the wave is stopped and, 500 ms later, the result texts and result
        // animation are shown with no list or kill step. totalBoostedSize stays 0 in this case.
        if ((appTasks == null) || (appTasks.size() == 0)) {
            waveView.hideThing();
            waveView.hideViews();
            waveView.hideStatusText();
            waveView.stop();
            if (!isFinishing() && handler != null) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        waveView.setBoostedText(getString(R.string.boost_wave_view_result_text));
                        waveView.setReleasedText(getString(R.string.boost_wave_view_result_released));
                        waveView.startResultAnim();
                        resultShown = true;
                    }
                }, 500);
            }
            return;
        }


        for (int i = 0; i < appTasks.size(); i++) {
            totalBoostedSize += appTasks.get(i).memory;
        }

        // Time elapsed since the scan animation began. With a minimum of 3000 ms and 1200 ms used,
        // showResultList is posted 1800 ms later. Equal values post with zero delay, and anything
        // over the minimum shows the list at once.
        long used = System.currentTimeMillis() - waveView.getStartScanAnimTime();

        //扫描文字至少显示 n 秒
        if (used > waveView.getLessScanAnimTime()) {
            showResultList();
        } else if(!isFinishing() && handler != null){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showResultList();
                }
            }, waveView.getLessScanAnimTime() - used);
        }
    }

    @Override
    public void onAddFinished(long scanWaveDuration) {
        waveView.setStatusText(getString(R.string.boost_wave_view_scan_boost));
        waveView.hideLoading();
        // appTasks.size() is read without a null check, so this callback relies on onLoadFinished
        // having stored a list.
        waveView.startAppCountAnim(appTasks.size(), -1, scanWaveDuration);
        cleanView.killProcessAnim();
        if (!isFinishing() && handler != null) {
            // The delay is scanWaveDuration minus 2000, so a 5000 ms scan stops the wave after
            // 3000 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //提前两秒结束quiet 状态
                    waveView.stop();
                }
            }, scanWaveDuration - 2000);
        }
    }

    @Override
    public void onKillFinished() {
        waveView.hideViews();
        waveView.hideStatusText();
        // Fades the parting line from 1 to 0 over 800 ms. Only when that ends does the wave move
        // down by twice moveDistance, reversing the upward move made in showResultList.
        fadePartingLine(1, 0, new Runnable() {
            @Override
            public void run() {
                waveView.moveTo(moveDistance * 2, new Runnable() {
                    @Override
                    public void run() {
                        //Clean and boost done.
                        CleanEventBus.send(CleanMessage.MemoryReleaseComplete, CleanScene.General, totalBoostedSize);

                        // Example: totalBoostedSize 157,286,400 against a total of 2,147,483,648
                        // gives 7.324. Formatted with at most one fraction digit, half-up, this
                        // shows as 7.3 in the default locale's number format.
                        double percent = totalBoostedSize / (double) MemoryUtils.getTotalMemory(BoostActivity.this) * 100.0;

                        DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance();
                        decimalFormat.setMaximumFractionDigits(1);
                        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
                        waveView.setBoostedText(getString(R.string.boost_wave_view_boost_size, decimalFormat.format(percent) + "%"));
                        // Integer division by 1024 twice truncates. 157,286,400 gives 150, and
                        // anything under 1,048,576 shows 0.
                        waveView.setReleasedText(getString(R.string.boost_wave_view_boost_released, String.valueOf(totalBoostedSize / 1024 / 1024)));
                        waveView.startResultAnim();
                        resultShown = true;
                    }
                });
                // Stored as soon as the fade ends, while the downward move is still running, not
                // once the result appears.
                PreferenceHelper.getInstance().putLong("last_one_key_boost_time", System.currentTimeMillis());
            }
        });
    }

    private void fadePartingLine(int start, int end, final Runnable onEnd) {
        partingLine.setVisibility(View.VISIBLE);
        // The int bounds become floats for the alpha: 1 to 0 fades the line out, 0 to 1 fades it
        // in.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                partingLine.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                // onEnd may be null, as in the fade-in started by showResultList.
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
        valueAnimator.setDuration(800);
        valueAnimator.start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onStop() {
        super.onStop();
        // shouldFinish turns true in onAnimationStarted. From then on, leaving the screen ends it
        // rather than keeping it in the back stack.
        if (shouldFinish) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (cleanView != null) {
            cleanView.onDestroy();
            cleanView.setListener(null);
        }
        if (adManager != null) {
            adManager.detach();
        }
        if (handler != null) {
            handler.removeMessages(0);
            // Removing a pending boostRunnable means no process is killed after the activity is
            // destroyed.
            handler.removeCallbacks(boostRunnable);
        }
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(phoneReceiver);
        super.onDestroy();
    }

    /**
     * Computes the vertical gap between the clean view and the wave's scanning area and moves the
     * wave up by twice that. When the move ends, it starts the result count over 2000 ms, fades
     * the parting line in and binds the tasks to the clean view.
     */
    final void showResultList() {
        int[] pos = new int[2];
        cleanView.getLocationOnScreen(pos);
        // statusBarHeight is filled only on API 19 and above; otherwise it stays 0 and adds
        // nothing.
        if (Build.VERSION.SDK_INT >= 19) {
            statusBarHeight = ViewUtils.getStatusBarHeight(BoostActivity.this);
        }
        // Example: a clean view top of 900 px, scanning height 400, status bar 72 and separation
        // dimension 30 give 500 + 72 + 30 = 602, so the wave moves by -1204.
        moveDistance = Math.abs(pos[1] - waveView.getScanningHeight()) + statusBarHeight + (int) getResources().getDimension(R.dimen.boost_separation_distance_size);
        waveView.moveTo(-moveDistance * 2, new Runnable() {

            @Override
            public void run() {
                waveView.hideThing();
                waveView.setStatusText(getString(R.string.boost_wave_view_scan_finish));
                waveView.setAppLoading(getString(R.string.boost_wave_view_result));
                waveView.startAppCountAnim(-1, appTasks.size(), 2000L);
                fadePartingLine(0, 1, null);
                cleanView.bindData(appTasks);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Once a result is shown, this case has no break. After the optional guide launch
                // it falls through to default, and super handles the Up item. Before that, the
                // exit dialog opens and the item counts as handled.
                if (resultShown || exitBlocked) {
                    // The guide opens only when smart lock is off, the guide was never shown, and
                    // more than the interval in minutes has passed since install. An interval of
                    // 30 needs over 1,800,000 ms. The flag is written before starting the guide so
                    // it opens only once.
                    if (!PreferenceHelper.getInstance().getBoolean("is_smart_lock_enable")
                            && !PreferenceHelper.getInstance().getBoolean("has_show_guide_page")) {
                        long installTime = getInstallTime();
                        long guideInterval = PreferenceHelper.getInstance().getLong("smart_lock_guide_page_interval");
                        if (Math.abs(System.currentTimeMillis() - installTime) > TimeUnit.MINUTES.toMillis(guideInterval)) {
                            PreferenceHelper.getInstance().putBoolean("has_show_guide_page", true);
                            Intent intent = new Intent(BoostActivity.this, SmartLockGuidePageActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        }
                    }
                } else {
                    showExitDialog();
                    break;
                }
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        if (resultShown || exitBlocked) {

            // Until adShown turns true, 1000 ms after onAnimationFinished, a back press with a
            // shown result does nothing.
            if (adShown) {
                if (!PreferenceHelper.getInstance().getBoolean("is_smart_lock_enable")
                        && !PreferenceHelper.getInstance().getBoolean("has_show_guide_page")) {
                    long installTime = getInstallTime();
                    long guideInterval = PreferenceHelper.getInstance().getLong("smart_lock_guide_page_interval");
                    if (Math.abs(System.currentTimeMillis() - installTime) > TimeUnit.MINUTES.toMillis(guideInterval)) {
                        PreferenceHelper.getInstance().putBoolean("has_show_guide_page", true);
                        Intent intent = new Intent(BoostActivity.this, SmartLockGuidePageActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                }
                super.onBackPressed();
            }

        } else {
            showExitDialog();
        }
    }

    /**
     * Every path is logged: show on open, then quit, cancel or back. Only quit finishes the
     * activity; cancel and back just dismiss the dialog.
     */
    private void showExitDialog() {
        EventLogger.logBoostExitDialog("show");
        AlertDialog.Builder builder = new AlertDialog.Builder(BoostActivity.this);
        View view = LayoutInflater.from(BoostActivity.this).inflate(R.layout.clean_exit_layout, null);
        TextView topTextView = (TextView) view.findViewById(R.id.exit_content);
        topTextView.setText(getString(R.string.boosted_exit));
        builder.setView(view);
        final AlertDialog dialog = builder.create();

        view.findViewById(R.id.clean_exit_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logBoostExitDialog("quit");
                dialog.dismiss();
                BoostActivity.this.finish();
            }
        });
        view.findViewById(R.id.clean_exit_cannel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logBoostExitDialog("cancel");
                dialog.dismiss();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    EventLogger.logBoostExitDialog("back");
                    dialog.dismiss();
                }
                // Returning false leaves the key event unconsumed after the dismiss.
                return false;
            }
        });
        dialog.show();
    }

    @Override
    public void onAnimationFinished() {
        // The three posts run by delay, not by order: boostRunnable at 500 ms, adShown at 1000 ms,
        // and the ad attach with this activity as callback at 1500 ms.
        if (!exitBlocked) {
            if (!isFinishing() && handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adManager.callback = BoostActivity.this;
                        adManager.attachScrollView(adScroll);
                    }
                }, 1500);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adShown = true;
                    }
                }, 1000);

                handler.postDelayed(boostRunnable, 500);
            }
        }
    }

    /**
     * Falls back to the stored first_launch_time if the package lookup throws any exception.
     */
    private long getInstallTime() {
        long installTime;
        try {
            installTime = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            installTime = PreferenceHelper.getInstance().getLong("first_launch_time");
        }
        return installTime;
    }

    @Override
    public void onAnimationStarted(Animator animation) {
        // From here on, Home and onStop both finish the activity.
        shouldFinish = true;

        int scrollHeight = adScroll.getHeight();
        long time = animation.getDuration();
        if (titleText != null) {
            titleText.animate().alpha(0).setDuration(time / 2);
        }

        // Fraction of the screen not covered by the ad scroll view. An 800 px scroll view on a
        // 1920 px screen gives 1 - 0.4167 = 0.583. That value is passed to startScaleYAnimation
        // with the animation's full duration, while the title fades over half of it.
        float percent = 1.0f - ((float) scrollHeight) / ViewUtils.getScreenHeight(this);
        waveView.startScaleYAnimation(percent, time);
        waveView.startAdShrinkAnimation(animation);
    }

    @Override
    public void onHidden() {
        // Skips finish when the activity is already finishing, as after the exit dialog's quit.
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Records each task under the Boost scene and then kills its package, one task at a time in
     * list order. A null or empty list does nothing.
     */
    Runnable boostRunnable = new Runnable() {
        @Override
        public final void run() {
            if (appTasks != null && appTasks.size() != 0) {
                CleanTaskRecorder.getInstance();
                int scene = CleanTaskRecorder.Scene.Boost;

                for (int i = 0; i < appTasks.size(); i++) {
                    CleanTaskRecorder.getInstance().recordTasks(CleanTaskRecorder.Scene.Boost, appTasks.get(i));
                    boostManager.killProcess(appTasks.get(i).packageName);
                }
                CleanTaskRecorder.getInstance();
                int scene2 = CleanTaskRecorder.Scene.Boost;
            }
        }
    };

    @Override
    public void onHomePressed() {
        // Same rule as onStop: Home ends the screen only once shouldFinish is set.
        if (shouldFinish) {
            finish();
        }
    }

}
