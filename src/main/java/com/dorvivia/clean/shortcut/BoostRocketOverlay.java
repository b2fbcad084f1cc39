/*
 * Shows a full-screen rocket animation in an overlay window while a worker thread kills background
 * processes, then opens ShortcutAdActivity with the total memory of the killed tasks. showRocket
 * adds the window and starts the animation when the rocket is about to draw. It also starts two
 * threads. boostTask scans and kills tasks and sets taskDone. waitAndShow polls until both
 * taskDone and animationDone are set, then posts to the view's thread to start the fade-out and
 * launch the activity. When the fade ends, the window is removed and the singleton is cleared. A
 * boost within three minutes of the previous one skips the scan and only replays the animation.
 */
package com.dorvivia.clean.shortcut;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.animation.AnimatorEndListener;
import com.dorvivia.clean.battery.model.AppItem;
import com.dorvivia.clean.battery.model.BatteryResult;
import com.dorvivia.clean.boost.CleanTaskRecorder;
import com.dorvivia.clean.boost.ProcessCleaner;
import com.dorvivia.clean.boost.model.AppTaskInfo;
import com.dorvivia.clean.shortcut.view.BoostRocketView;
import com.dorvivia.clean.track.EventLogger;
import com.dorvivia.clean.utils.AppPackageManager;
import com.dorvivia.clean.utils.AppUtils;
import com.dorvivia.clean.utils.PreferenceHelper;
import com.dorvivia.clean.utils.ViewUtils;
import com.dorvivia.clean.utils.WindowViewHelper;

import java.util.List;

public class BoostRocketOverlay {
    private View rocketView;
    private FrameLayout rootLayout;
    private WindowManager windowManager;
    /**
     * True from just before the window is added until the fade-out ends; a second showRocket in
     * that span returns false.
     */
    private volatile boolean showing = false;
    /**
     * These static flags are written by the worker and UI threads and read by waitAndShow's
     * polling loop; volatile makes each write visible to that loop.
     */
    private volatile static boolean taskDone = false;
    private volatile static boolean animationDone = false;
    /**
     * Holds the tasks chosen for killing and is read on the UI thread after taskDone to total
     * their memory. On a fresh instance it stays null when the scan is skipped by the three-minute
     * throttle.
     */
    private BatteryResult taskQueue;

    private Runnable boostTask = new Runnable() {
        @Override
        public void run() {
            ProcessCleaner processCleaner = new ProcessCleaner(App.getInstance());
            taskQueue = new BatteryResult();
            // Scans with argument 2 under the Boost_Rocket scene. A null or empty result kills
            // nothing, but taskDone is still set.
            List<AppTaskInfo> tasks = processCleaner.scanTasks(2, CleanTaskRecorder.Scene.Boost_Rocket);
            if (tasks != null && tasks.size() > 0) {
                List<String> safeAppList = processCleaner.whitelist.getUserWhitelist();
                for (AppTaskInfo processTask : tasks) {
                    // 0: to be killed, 1: in the safe list, 2: skipped
                    int result = processCleaner.isWhitelisted(processTask.uid, processTask.packageName) ? 2 : 0;

                    // The user whitelist is checked only when isWhitelisted returned false, so a
                    // package matching both gets 2. Only status 0 is queued; 1 and 2 fall through
                    // to default.
                    if (result != 2 && safeAppList.contains(processTask.packageName)) {
                        result = 1;
                    }
                    AppItem item = new AppItem(result, processTask);

                    switch (result) {
                        case 0:
                            taskQueue.addManualItem(item);
                            break;
                        default:
                            break;
                    }
                }
                CleanTaskRecorder.getInstance();
                for (AppItem item : taskQueue.manualItems) {
                    // Each queued task is recorded for the Boost_Rocket scene before its package
                    // is killed by name.
                    CleanTaskRecorder.getInstance().recordTasks(CleanTaskRecorder.Scene.Boost_Rocket, item.taskInfo);

                    processCleaner.killProcess(item.taskInfo.packageName);
                }

                CleanTaskRecorder.getInstance();
            }
            // Set after the scan whether or not any task was queued.
            taskDone = true;
        }
    };


    private Runnable waitAndShow = new Runnable() {
        @Override
        public void run() {
            // Busy-waits on a background thread, checking both flags every 300 ms. An interrupt is
            // printed and the loop keeps going.
            while (!animationDone || !taskDone) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // post runs the block on the UI thread that owns rocketView, so animating rootLayout
            // and starting the activity happen there, not on this waiting thread.
            rocketView.post(new Runnable() {
                                @Override
                                public void run() {
                                    //动画
                                    AnimatorSet animationSet = new AnimatorSet();

                                    // Fades the whole overlay from opaque to transparent over 500
                                    // ms; overlayRemoveListener removes the window when the set
                                    // ends.
                                    ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(rootLayout, View.ALPHA, 1, 0).setDuration(500);
                                    alphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                                    animationSet.addListener(overlayRemoveListener);
                                    animationSet.play(alphaAnim);
                                    animationSet.start();

                                    // Sums the memory of each queued task. It stays 0 when the
                                    // scan was skipped or queued nothing, which ShortcutAdActivity
                                    // shows with the plain title.
                                    long queueSize = 0;
                                    if (taskQueue != null) {
                                        for (AppItem item : taskQueue.manualItems) {
                                            queueSize += item.taskInfo.memory;
                                        }
                                    }
                                    //当taskDone的时候就需要显示
                                    Intent intent = new Intent(App.getInstance(), ShortcutAdActivity.class);
                                    // NEW_TASK is required because the application context, not an
                                    // activity, starts it. SINGLE_TOP reuses an instance already
                                    // on top, and NO_ANIMATION suppresses the transition.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    intent.putExtra(ShortcutAdActivity.totalMemoryExtra, queueSize);
                                    try {
                                        App.getInstance().startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        // On failure, the explicit component is checked. If it is
                                        // disabled, it is re-enabled without killing the app, the
                                        // event is logged, and the start is tried once more. A
                                        // second ActivityNotFoundException is logged, and other
                                        // exceptions are dropped.
                                        ComponentName cn = intent.getComponent();
                                        // An intent with no component has nothing to re-enable, so
                                        // the original exception is rethrown.
                                        if (cn == null) {
                                            throw e;
                                        }

                                        try {
                                            AppPackageManager appPackageManager = new AppPackageManager(App.getInstance());
                                            int enabledSetting = appPackageManager.getComponentEnabledSetting(cn);
                                            if (enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                                                appPackageManager.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                                                EventLogger.logComponentDisabled(cn.getPackageName(), cn.getClassName());
                                            }

                                            App.getInstance().startActivity(intent);
                                        } catch (ActivityNotFoundException ee) {
                                            EventLogger.logComponentStartFailedAgain(cn.getPackageName(), cn.getClassName());
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                            }
            );
        }
    };

    private AnimatorEndListener rocketEndListener = new AnimatorEndListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Set by the rocket view's animator when its animation ends; waitAndShow waits for
            // this and taskDone.
            animationDone = true;
        }
    };


    //跟着动画一起结束
    private AnimatorEndListener overlayRemoveListener = new AnimatorEndListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            try {
                // removeView can throw IllegalArgumentException when the view is not attached; the
                // finally block resets state either way.
                WindowViewHelper.removeView(windowManager, rocketView);

            } catch (IllegalArgumentException ignoreFrameLayout) {

            } finally {
                showing = false;
                rocketView = null;
                rootLayout = null;
                taskQueue = null;
                // Clearing instance makes getInstance build a fresh overlay for the next run, with
                // a null taskQueue.
                instance = null;
                try {
                    System.gc();
                } catch (RuntimeException ignored) {

                }
            }


        }
    };


    /**
     * The window service is looked up once. If that fails, windowManager stays null and every
     * showRocket returns false.
     */
    private BoostRocketOverlay() {
        try {
            windowManager = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);
        } catch (Exception ignored) {
        }
    }

    private static volatile BoostRocketOverlay instance = null;


    /**
     * Double-checked locking on the volatile instance field; overlayRemoveListener sets it back to
     * null when a run ends.
     */
    public static BoostRocketOverlay getInstance() {
        if (instance == null) {
            synchronized (BoostRocketOverlay.class) {
                if (instance == null) {
                    instance = new BoostRocketOverlay();
                }
            }
        }
        return instance;
    }

    /**
     * @return true是动画展示成功
     */
    public boolean showRocket() {
        // Both completion flags start false for this run.
        taskDone = false;
        animationDone = false;
        if (showing) {
            return false;
        }
        if (windowManager == null) {
            return false;
        }
        LayoutInflater inflater = LayoutInflater.from(App.getInstance());
        // Inflated with no parent, so the view's layout params are set explicitly before it is
        // added to the window.
        rocketView = inflater.inflate(R.layout.rocket_launch_layout, null);
        rootLayout = (FrameLayout) rocketView.findViewById(R.id.root_layout);
        final BoostRocketView rocket = (BoostRocketView) rocketView.findViewById(R.id.boot_rocket);
        // A missing rocket view returns false before showing is set or any window is added.
        if (rocket == null) {
            return false;
        }
        // The animation starts only once the rocket is about to draw, that is, after it is laid
        // out in the window added below.
        ViewUtils.runOnPreDraw(rocket, new Runnable() {
            @Override
            public void run() {
                rocket.setAnimatorListener(rocketEndListener);
                rocket.startAnimation();
            }
        });

        showing = true;
        // -1 is MATCH_PARENT for both width and height.
        rocketView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

        WindowManager.LayoutParams lp;
        // Low-memory devices get TYPE_SYSTEM_ALERT and others TYPE_TOAST; from API 26 apps may only
        // add TYPE_APPLICATION_OVERLAY. The flags keep the overlay from taking focus and let
        // touches outside it pass through.
        int type = AppUtils.isLowMemoryDevice(App.getInstance()) ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT : WindowManager.LayoutParams.TYPE_TOAST;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            lp = new WindowManager.LayoutParams(type, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            lp = new WindowManager.LayoutParams(type, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        lp.format = PixelFormat.RGBA_8888;
        // Anchored at the top-left with zero offset; WindowManager.LayoutParams defaults to
        // MATCH_PARENT, so the overlay covers the screen.
        lp.gravity = Gravity.START | Gravity.TOP;
        lp.x = 0;
        lp.y = 0;
        try {
            WindowViewHelper.addView(windowManager, rocketView, lp);
            // Clears any leftover items. On a new instance taskQueue is still null here, so this
            // is skipped.
            if (taskQueue != null) {

                taskQueue.manualItems.clear();
                taskQueue.autoItems.clear();
            }
            long nowTime = System.currentTimeMillis();
            long lastOptimization = PreferenceHelper.getInstance().getLong("last_one_key_boost_time", 0);
            // If a stored time is within 3 * 60 * 1000 = 180000 ms of now, in either direction, no
            // scan runs and taskDone is set at once. For example, with the last boost at t, a call
            // at t+100000 skips the scan. A call at t+200000 stores the new time and starts
            // boostTask.
            if (0 != lastOptimization && (Math.abs(nowTime - lastOptimization) <= (3 * 60 * 1000))) {
                taskDone = true;
            } else {
                PreferenceHelper.getInstance().putLong("last_one_key_boost_time", nowTime);
                new Thread(boostTask).start();
            }
            // Started in both branches, so a skipped scan and a real one end through the same
            // fade-out and activity launch.
            new Thread(waitAndShow).start();

        } catch (Exception e) {
            // Resetting showing lets a later call try again.
            showing = false;
            return false;
        }

        return true;
    }


}
