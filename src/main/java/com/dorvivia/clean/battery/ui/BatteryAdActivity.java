/*
 * Shows the result screen after a battery cleaning run. It reads the saved minutes and cleaned-app
 * count from the launching intent and formats them into the result view. It broadcasts
 * ACTION_REMOVE_VIEW so the controller fades out its floating window. After 1.5 s it hands the
 * scroll view to the ResultAdController taken from the accessibility service's host. Back is
 * ignored for the first second. Once the ad animation starts, finishRequested makes onStop and the
 * Home key finish the activity, and onHidden finishes it directly.
 */
package com.dorvivia.clean.battery.ui;

import android.animation.Animator;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.base.BaseActivity;
import com.dorvivia.clean.receiver.PhoneReceiver;
import com.dorvivia.clean.result.ad.ResultAdController;
import com.dorvivia.clean.utils.ViewUtils;
import com.dorvivia.clean.widgets.BackGroundView;
import com.tools.remotebg.accessibility.services.MFDisposeServices;

public class BatteryAdActivity extends BaseActivity implements ResultAdController.ResultAdCallback, PhoneReceiver.HomeKeyListener {
    private BackGroundView backgroundView;
    ScrollView cleanAdView;
    private TextView titleView;
    private OptimizeResultView optimizeResultView;
    private PhoneReceiver phoneReceiver;
    /**
     * Set in onAnimationStarted; before that, leaving the screen keeps the activity alive, after
     * it onStop and onHomePressed close it.
     */
    private boolean finishRequested = false;
    Handler handler = new Handler();

    @Override
    protected void onStop() {
        super.onStop();
        if (finishRequested) {
            finish();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Zero resources, set before super.onCreate, so the screen appears without an enter
        // transition.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deep_clean_ad_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_layout);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        setToolbarTitle(getString(R.string.battery_saver_name));
        // The toolbar's title TextView, found by its text, so onAnimationStarted can fade it; it
        // may be null, which that method checks.
        titleView = ViewUtils.findTextViewByText(toolbar, getString(R.string.battery_saver_name));

        backgroundView = (BackGroundView) findViewById(R.id.background_view);
        cleanAdView = (ScrollView) findViewById(R.id.clean_ad);
        // Both extras default to 0 when absent, which leads to the battery_ok_result_page text.
        int saveTime = getIntent().getIntExtra(BatteryCleanController.EXTRA_BATTERY_SAVE_TIME, 0);
        int cleanedNum = getIntent().getIntExtra(BatteryCleanController.EXTRA_KILL_ARRAY_LENGTH, 0);
        optimizeResultView = (OptimizeResultView) findViewById(R.id.optimize_view);

        // With apps cleaned, saveTime 135 gives h=2, m=15 and battery_extend; 120 gives
        // battery_extend3 with 2; 45 gives battery_extend2 with 45; 0 or less gives the ok text.
        // With nothing cleaned, saveTime is ignored and the extended text is cleared.
        if(cleanedNum != 0) {
            if (saveTime >= 60) {
                int h = saveTime / 60;
                int m = saveTime % 60;
                if (m != 0) {
                    optimizeResultView.setSaveTime(App.getInstance().getString(R.string.battery_extend, h, m));
                } else {
                    optimizeResultView.setSaveTime(App.getInstance().getString(R.string.battery_extend3, h));
                }
            } else if(saveTime > 0) {
                optimizeResultView.setSaveTime(App.getInstance().getString(R.string.battery_extend2, saveTime));
            } else {
                optimizeResultView.setSaveTime(App.getInstance().getString(R.string.battery_ok_result_page));
            }
        } else {
            optimizeResultView.setExtended("");
            optimizeResultView.setSaveTime(App.getInstance().getString(R.string.battery_ok_result_page));
        }


        // A null service, or any other exception, leaves adHelper null, and the delayed attach
        // step then does nothing.
        try {
            MFDisposeServices service = App.getInstance().accessibilityService;
            adHelper = service.host == null ? null : service.host.getOverlay();
        } catch (Exception ignored) {
        }
        // The 1.5 s delay lets the layout settle before the controller measures and takes over the
        // scroll view.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adHelper != null) {
                    adHelper.callback = BatteryAdActivity.this;
                    adHelper.attachScrollView(cleanAdView);
                }
            }
        }, 1500);
        // BatteryCleanController's closeReceiver catches this and fades out and removes its
        // floating window now that this screen is up.
        Intent intent = new Intent(BatteryCleanController.ACTION_REMOVE_VIEW);
        LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(intent);
        // Until this runs, onBackPressed swallows Back.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                canExit = true;
            }
        }, 1000);

        phoneReceiver = new PhoneReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        intentFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        // Highest priority for this dynamically registered receiver; onHomePressed is called back
        // through it.
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(phoneReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // Drops both pending runnables so neither the ad attach nor canExit runs after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        if(adHelper != null) {
            adHelper.detach();
        }
        // Pairs with the registration at the end of onCreate.
        unregisterReceiver(phoneReceiver);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        if(canExit) super.onBackPressed();
    }

    private boolean canExit = false;

    @Override
    public final void onAnimationStarted(Animator animator) {
        finishRequested = true;
        // Example: ad height 600 on a 2000 px screen gives scale 0.7, so the background shrinks to
        // 70% height over the animator's duration while the title fades in half that time.
        int adHeight = cleanAdView.getHeight();
        long duration = animator.getDuration();
        if (titleView != null) {
            titleView.animate().alpha(0).setDuration(duration / 2);
        }
        float scale = 1 - ((float)adHeight / ViewUtils.getScreenHeight(this));
        backgroundView.startScaleYAnimation(scale, duration);
        optimizeResultView.startAdShrinkAnimation(animator);
    }

    @Override
    public final void onHidden() {
        // isFinishing guards against a second finish when onStop already ran it.
        if(!isFinishing()) finish();
    }

    @Override
    public final void onHomePressed() {
        if(finishRequested) finish();
    }

    ResultAdController adHelper;
}
