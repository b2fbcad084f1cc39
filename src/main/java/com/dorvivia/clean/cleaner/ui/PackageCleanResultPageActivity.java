/*
 * Shows the result screen for a package clean and runs the clean itself. onCreate reads the extras
 * sent by PackageCleanActivity and, for action 1 or 2, starts an install or uninstall clean task
 * on a worker thread. It shows the finished-clean animation and the size at once and asks
 * ResultAdController for an ad, then three seconds later makes this activity the controller's
 * callback and attaches the ad scroll view. After onAnimationStarted has run, coming back to the
 * activity sends the user to the home screen, and onHomePressed finishes it.
 */
package com.dorvivia.clean.cleaner.ui;

import android.animation.Animator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.result.ad.ResultAdController;
import com.dorvivia.clean.base.BaseActivity;
import com.dorvivia.clean.cleaner.service.CleanResultReceiver;
import com.dorvivia.clean.cleaner.service.CleanServiceManager;
import com.dorvivia.clean.cleaner.ui.widget.ScanView;
import com.dorvivia.clean.cleaner.ui.widget.ScanViewImpl2;
import com.dorvivia.clean.receiver.PhoneReceiver;
import com.dorvivia.clean.utils.DisplayUtils;
import com.dorvivia.clean.utils.ViewUtils;

public class PackageCleanResultPageActivity extends BaseActivity implements ResultAdController.ResultAdCallback, PhoneReceiver.HomeKeyListener {

    private int action;
    private long rubbishSize;
    String packageName;
    private ScanView scanView;
    ScrollView adScrollView;
    ResultAdController cleanManager;
    private PhoneReceiver phoneReceiver;
    private TextView titleView;
    private boolean finishOnResume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_result_page);

        Intent i = getIntent();

        try {
            action = i.getIntExtra("packager_action", -1);
            rubbishSize = i.getLongExtra("packager_rubbish_size", -1L);
            packageName = i.getStringExtra("packager_app_name");

            // Each branch creates its task and starts it in the background, and failures there are
            // swallowed, so the screen reports the clean as done either way.
            if (action == 1) {
                new Thread() {
                    public void run() {
                        try {
                            int taskId = CleanServiceManager.getInstance().getCleanService().createInstallCleanTask(packageName, new CleanResultReceiver());
                            CleanServiceManager.getInstance().getCleanService().startPackageClean(taskId);

                        } catch (Exception e) {
                        }
                    }
                }.start();
            } else if (action == 2) {
                new Thread() {
                    public void run() {
                        try {
                            int taskId = CleanServiceManager.getInstance().getCleanService().createUninstallCleanTask(packageName, new CleanResultReceiver());
                            CleanServiceManager.getInstance().getCleanService().startPackageClean(taskId);

                        } catch (Exception e) {
                        }
                    }
                }.start();
            }
        } catch (Exception ex) {
            finish();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        scanView = (ScanViewImpl2) findViewById(R.id.clean_junk_scan);
        adScrollView = (ScrollView) findViewById(R.id.clean_ad);

        setSupportActionBar(toolbar);
        setToolbarTitle(getString(R.string.clean_title));
        titleView = ViewUtils.findTextViewByText(toolbar, getString(R.string.clean_title));
        toolbar.setBackgroundColor(Color.TRANSPARENT);


        scanView.setDesText(" ");
        scanView.showPerfectCleanedAnimation();
        // The text is the cleaned label plus the formatted size, but only when the size is
        // positive; a missing size (-1) leaves just the label and a trailing space.
        scanView.setScanDesText((new StringBuilder(getString(R.string.junk_cleaned))).append(" ").append(rubbishSize > 0L ? DisplayUtils.formatSize(rubbishSize) : "").toString());
        // The runnable reads cleanManager when it runs, which is after the assignment below
        // because onCreate returns long before the 3000 ms delay ends.
        scanView.postDelayed(new Runnable() {
            @Override
            public void run() {
                cleanManager.callback = PackageCleanResultPageActivity.this;
                cleanManager.attachScrollView(adScrollView);
            }
        }, 3000L);

        cleanManager = new ResultAdController("byInstallUninstall");
        cleanManager.showAd(9, 9);

        phoneReceiver = new PhoneReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        // The filter asks for the highest receiver priority, and the registration is undone in
        // onDestroy.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(phoneReceiver, filter);
    }

    @Override
    public final void onAnimationStarted(Animator a) {
        // From here on, resuming this activity or a home press closes it.
        finishOnResume = true;

        int adHeight = adScrollView.getHeight();
        long duration = a.getDuration();

        if (null != titleView) {
            titleView.animate().alpha(0F).setDuration(duration / 2);
        }

        // The scan view is scaled to the share of the screen the ad leaves free: a 600 px ad on a
        // 2000 px screen gives 1 - 600 / 2000 = 0.7 over the animator's duration, while the title
        // fades out in half that time.
        scanView.startScaleYAnimation((float) (1.0f - ((float) adHeight / ViewUtils.getScreenHeight(this))), duration);
        scanView.startAdShrinkAnimation(a);
    }

    @Override
    public final void onHomePressed() {
        if (finishOnResume)
            finish();
    }

    @Override
    public final void onHidden() {
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (finishOnResume) {
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } catch (SecurityException | ActivityNotFoundException ignored) {
            } finally {
                // finish runs in finally, so the activity closes even when the home screen cannot
                // be started.
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Both cleanup steps share one try, so a failure in either, such as unregisterReceiver
        // throwing for a receiver that is not registered, still lets super.onDestroy run; a detach
        // failure does skip the unregister.
        try {
            if (cleanManager != null) cleanManager.detach();

            unregisterReceiver(phoneReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

}
