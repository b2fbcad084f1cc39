/*
 * Drives the floating battery-cleaning animation that the accessibility service shows while apps
 * are stopped, then launches BatteryAdActivity. The service calls createLayoutParams and
 * createView, then the kill, endDispose and timeout methods as it works, while DeepCleanView
 * reports animation stages through the ScanListener callbacks. Steps pass through two queues:
 * messenger, a background thread that may block on clipSemaphore until endDispose releases a
 * permit, and the main handler, which touches the views. The result shows only after both the last
 * scan and the dispose timeout, joined through resultPending under stateLock. The window goes away
 * through startDispose, or by fading after the ad activity's broadcast or a 10-second fallback.
 */
package com.dorvivia.clean.battery.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.animation.AnimatorEndListener;
import com.dorvivia.clean.boost.CleanTaskRecorder;
import com.dorvivia.clean.result.ad.ResultAdController;
import com.dorvivia.clean.track.EventLogger;
import com.dorvivia.clean.utils.AppUtils;
import com.dorvivia.clean.utils.BackgroundHandler;
import com.dorvivia.clean.utils.PreferenceHelper;
import com.dorvivia.clean.utils.ViewUtils;
import com.tools.remotebg.accessibility.services.MFDisposeServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Semaphore;

public final class BatteryCleanController implements DeepCleanView.ScanListener, BackgroundHandler.MessageListener, MFDisposeServices.Host {
    /**
     * Codes shared by both handlers; onHandleMessage forwards each code from the background thread
     * to the main handler under the same value.
     */
    private final int MSG_KILL_NEXT = 0;
    private final int MSG_SLIDE_IN = 1;
    private final int MSG_CLIP = 2;
    private final int MSG_SHOW_RESULT = 3;
    private final int MSG_SHOW_AD = 4;
    private final int MSG_HIDE_WINDOW = 5;
    private final Object stateLock = new Object();
    /**
     * Whichever of onScanEnd (with an empty queue) or onDisposeTimeout comes first sets this; the
     * second sees true and requests the result, so the result waits for both. Read and written
     * only under stateLock.
     */
    private boolean resultPending = false;
    public static final String EXTRA_KILL_ARRAY_LENGTH = "battery_kill_array_length";
    public static final String EXTRA_BATTERY_SAVE_TIME = "battery_save_time";
    public static final String ACTION_REMOVE_VIEW = "com.dorvivia.clean.battery.ui.action_remove_view";

    /**
     * The no-argument Handler binds to the looper of the thread that builds this controller; its
     * cases touch views, so that must be the UI thread.
     */
    @SuppressLint({"HandlerLeak"})
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_KILL_NEXT:
                    // finished is set by startDispose, so no slide-in begins once the window is
                    // being hidden.
                    if (!finished && handler != null) {
                        handler.obtainMessage(MSG_SLIDE_IN).sendToTarget();
                    }
                    break;
                case MSG_SLIDE_IN:
                    Log.d("MFDisposeServices", "SLIDE_IN_LEFT_ANIMATION");
                    // Takes the queue head. On an empty queue the exception is swallowed and the
                    // previous package's icon is shown again, while killedCount still rises.
                    try {
                        currentPackage = pendingPackages.remove(0);
                    } catch (IndexOutOfBoundsException e) {
                        // keep the current package
                    }
                    killedCount++;
                    // killedCount is also what showAdView passes as the cleaned count.
                    cleanView.setProgressCurrentText(String.valueOf(killedCount));
                    final Drawable icon = AppUtils.getAppIcon(AppUtils.getPackageInfo(App.getInstance(), currentPackage, 0));
                    Bitmap iconBitmap = drawableToBitmap(icon);
                    cleanView.updateBitmapX(iconBitmap);


                    break;
                case MSG_CLIP:
                    Log.d("MFDisposeServices", "CLIP_ANIMATION");
                    cleanView.post(new Runnable() {
                        @Override
                        public final void run() {
                            cleanView.showClipView();
                        }
                    });
                    break;
                case MSG_SHOW_RESULT:
                    Log.d("MFDisposeServices", "SHOW_RESULT_ANIMATION");
                    // showFloatingWindow drops FLAG_NOT_FOCUSABLE, so the result overlay takes key
                    // focus and the key listener consumes Back.
                    showFloatingWindow();

                    cleanView.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            cleanView.showResultAnim();
                        }
                    }, 0);
                    break;
                case MSG_SHOW_AD:
                    Log.d("MFDisposeServices", "SHOW_AD_ANIMATION");
                    showAdView();
                    break;
                case MSG_HIDE_WINDOW:
                    try {
                        // Failures are logged, not thrown, so a window the service already removed
                        // does not crash the handler.
                        App.getInstance().accessibilityService.removeView(floatingView);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    private BackgroundHandler messenger;


    FloatingWindowView floatingView;
    WindowManager.LayoutParams layoutParams;
    private FrameLayout container;
    DeepCleanView cleanView;
    /**
     * In minutes; a negative value counts as nothing to clean in createLayoutParams and reset.
     */
    int saveTimeMinutes;
    String currentPackage;
    /**
     * Kept from createView; null or empty selects the nothing-to-clean path.
     */
    String[] packages;

    /**
     * Reports Back as consumed; FloatingWindowView swallows Back whenever any listener is set, and
     * other keys pass on.
     */
    View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_BACK;
        }
    };

    /**
     * Registered in createView and fired by BatteryAdActivity's ACTION_REMOVE_VIEW broadcast. It
     * fades the container over 500 ms, cancels the 10 s fallback and unregisters itself so it runs
     * once.
     */
    BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(container, View.ALPHA, 1f, 0f).setDuration(500);
            alphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.addListener(animatorListener);
            animatorSet.play(alphaAnim);
            animatorSet.start();

            handler.removeCallbacks(showAdRunnable);

            LocalBroadcastManager.getInstance(App.getInstance()).unregisterReceiver(this);
        }
    };

    /**
     * Fallback that showAdView posts 10 s ahead, for when the ad activity never broadcasts. It
     * unregisters closeReceiver first so the fade cannot start twice.
     */
    Runnable showAdRunnable = new Runnable() {
        @Override
        public final void run() {
            LocalBroadcastManager.getInstance(App.getInstance()).unregisterReceiver(closeReceiver);

            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(container, View.ALPHA, 1f, 0f).setDuration(500);
            alphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.addListener(animatorListener);
            animatorSet.play(alphaAnim);
            animatorSet.start();
        }
    };


    int killedCount;
    /**
     * Replaced in reset and read on the background thread in onHandleMessage, hence volatile.
     */
    private volatile Semaphore clipSemaphore;
    /**
     * Filled in createView, drained from the head by the slide-in step on the main thread, and
     * sized by onScanEnd and interrupt.
     */
    volatile ArrayList<String> pendingPackages;

    boolean finished;
    private ResultAdController adHelper;

    public BatteryCleanController() {
        pendingPackages = new ArrayList();
        killedCount = 0;
        finished = false;
        clipSemaphore = new Semaphore(0);
        // Background thread whose messages arrive in onHandleMessage.
        messenger = new BackgroundHandler("batterySaverImpl", this);

    }

    @Override
    public final WindowManager.LayoutParams createLayoutParams() {
        // Type choice: on API 26 and up always TYPE_APPLICATION_OVERLAY; below that TYPE_TOAST, or
        // TYPE_SYSTEM_ALERT on a low-memory device.
        int type = WindowManager.LayoutParams.TYPE_TOAST;
        if (AppUtils.isLowMemoryDevice(App.getInstance())) {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // From API 26 apps may only add overlays of this type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        // With nothing to clean the window starts focusable, so Back reaches the key listener at
        // once; otherwise it stays unfocusable until showFloatingWindow.
        if(packages == null || packages.length <= 0 || saveTimeMinutes < 0) {
            flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        layoutParams = new WindowManager.LayoutParams(type, flags);
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.screenOrientation = Configuration.ORIENTATION_PORTRAIT;
        return layoutParams;
    }

    @Override
    public final View createView(String[] packages, int saveTimeMinutes) {
        // Registered first so the ad activity's broadcast is seen; startDispose, showAdRunnable or
        // the receiver itself unregisters it.
        LocalBroadcastManager.getInstance(App.getInstance()).registerReceiver(closeReceiver, new IntentFilter(BatteryCleanController.ACTION_REMOVE_VIEW));
        this.packages = packages;
        this.saveTimeMinutes = saveTimeMinutes;
        pendingPackages.clear();
        if(packages != null && packages.length > 0) {
            Collections.addAll(pendingPackages, packages);
        }

        // showAd is requested only when the stored flag reads false; the flag is then written
        // false, so each later run requests it.
        boolean first = PreferenceHelper.getInstance().getBoolean("is_first_use_battery");
        adHelper = new ResultAdController("byBattery");
        if(!first) adHelper.showAd(7, 6);
        PreferenceHelper.getInstance().putBoolean("is_first_use_battery", false);

        this.floatingView = (FloatingWindowView) LayoutInflater.from(App.getInstance()).inflate(R.layout.deep_clean_layout, null);
        this.container = (FrameLayout) floatingView.findViewById(R.id.root_layout);
        this.cleanView = (DeepCleanView) floatingView.findViewById(R.id.optimize_view);
        // Null packages hide the counter and circle; an empty array still shows "0" of "/0".
        if(packages != null) {
            cleanView.setProgressTotalText("/" + String.valueOf(packages.length));
            cleanView.setProgressCurrentText("0");
            cleanView.setDrawCircle(true);
        } else {
            cleanView.setProgressTotalText("");
            cleanView.setProgressCurrentText("");
            cleanView.setKillTipsText("");
            cleanView.setDrawCircle(false);
        }

        // Same formatting as the result screen: 90 minutes gives h=1, m=30 and battery_extend; 60
        // gives battery_extend3 with 1.
        if (saveTimeMinutes >= 60) {
            int h = saveTimeMinutes / 60;
            int m = saveTimeMinutes % 60;
            if (m != 0) {
                cleanView.setSaveTime(App.getInstance().getString(R.string.battery_extend, h, m));
            } else {
                cleanView.setSaveTime(App.getInstance().getString(R.string.battery_extend3, h));
            }
        } else if(saveTimeMinutes > 0) {
            cleanView.setSaveTime(App.getInstance().getString(R.string.battery_extend2, saveTimeMinutes));
        } else {
            cleanView.setSaveTime(App.getInstance().getString(R.string.battery_ok_result_page));
        }
        cleanView.start();
        cleanView.setListener(this);
        ViewGroup.LayoutParams container_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        floatingView.setLayoutParams(container_params);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cleanView.getLayoutParams();
        // The window sits at 0,0 with a translucent status bar, so the margin keeps the animation
        // below the status bar.
        params.topMargin = ViewUtils.getStatusBarHeight(App.getInstance());
        cleanView.setLayoutParams(params);
        floatingView.setOnKeyListener(keyListener);
        return floatingView;
    }

    @Override
    public final ResultAdController getOverlay() {
        return adHelper;
    }

    @Override
    public final void reset() {
        // A fresh zero-permit semaphore discards permits left over from an earlier run.
        clipSemaphore = new Semaphore(0);
        resultPending = false;
        // Nothing to clean: show the perfect page at once, then after 1.5 s, unless disposal
        // began, make the window focusable and launch the ad screen.
        if(packages == null || packages.length <= 0 || saveTimeMinutes < 0) {
            cleanView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cleanView.setExtended("");
                    cleanView.setSaveTime(App.getInstance().getString(R.string.battery_ok_result_page));
                    cleanView.showPrefectPage();
                }
            }, 0);

            cleanView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!finished) {
                        showFloatingWindow();
                        showAdView();
                    }
                }
            }, 1500);
        }
    }

    @Override
    public final void startDispose(int delay) {
        // Set first so steps already queued on either handler skip their follow-up work.
        finished = true;
        LocalBroadcastManager.getInstance(App.getInstance()).unregisterReceiver(closeReceiver);
        if(delay == 0) {
            // Delay 0 hides at once; otherwise MSG_HIDE_WINDOW is delayed. In both cases it runs
            // on the main handler.
            handler.obtainMessage(MSG_HIDE_WINDOW).sendToTarget();
        } else {
            handler.sendEmptyMessageDelayed(MSG_HIDE_WINDOW, delay);
        }
    }

    @Override
    public final void killFirstPackage(String pkg) {
        currentPackage = pkg;
        // Sent through messenger to keep order with the other background steps; it arrives on the
        // main handler and becomes a slide-in.
        messenger.obtainMessage(MSG_KILL_NEXT).sendToTarget();
        CleanTaskRecorder.getInstance().recordPackages(CleanTaskRecorder.Scene.Battery_Saver, pkg);
    }

    @Override
    public final void killPackage(String pkg) {
        currentPackage = pkg;
        EventLogger.logBatteryCleanAnimation("kill_next");
        CleanTaskRecorder.getInstance().recordPackages(CleanTaskRecorder.Scene.Battery_Saver, pkg);
    }

    @Override
    public final void endDispose() {
        // Each permit lets one MSG_CLIP step blocked on the background thread go on.
        clipSemaphore.release();
        EventLogger.logBatteryCleanAnimation("kill_end");
    }

    @Override
    public final void onDisposeTimeout() {
        synchronized (stateLock) {
            if(resultPending) {
                // Second of the two events: request the result. See resultPending.
                messenger.obtainMessage(MSG_SHOW_RESULT).sendToTarget();
            } else {
                resultPending = true;
            }
        }
    }

    @Override
    public final void interrupt() {
        // One permit per queued package, plus one for a step already waiting, wakes any blocked
        // clip steps before the background thread quits. Hiding follows after 500 ms.
        clipSemaphore.release(pendingPackages.size() + 1);
        startDispose(500);
        messenger.quit();
    }

    @Override
    public final void onScanEnd() {
        EventLogger.logBatteryCleanAnimation("clip_end");
        // The slide-in step is for the next queued package.
        if(pendingPackages.size() > 0) {
            // finished is checked so no new slide-in starts after disposal.
            if(!finished) messenger.obtainMessage(MSG_SLIDE_IN).sendToTarget();
        } else {
            synchronized (stateLock) {
                if(resultPending) {
                    if(!finished) messenger.obtainMessage(MSG_SHOW_RESULT).sendToTarget();
                } else {
                    resultPending = true;
                }
            }
        }
    }

    @Override
    public final void onResultShown() {
        EventLogger.logBatteryCleanAnimation("result_end");
        // Ad screen only while the window is not being disposed.
        if(!finished) handler.obtainMessage(MSG_SHOW_AD).sendToTarget();
    }

    @Override
    public final void onRocketReady() {
        EventLogger.logBatteryCleanAnimation("slide_in_end");
        // The clip step waits on the background thread for endDispose's permit, so the clip
        // animation never runs ahead of the service finishing that package.
        if(!finished) messenger.obtainMessage(MSG_CLIP).sendToTarget();
    }

    /**
     * Shared by both fade paths, closeReceiver and showAdRunnable.
     */
    private AnimatorEndListener animatorListener = new AnimatorEndListener() {
        @Override
        public final void onAnimationStart(Animator animator) {
            cleanView.cancel();
        }

        @Override
        public final void onAnimationEnd(Animator animator) {
            // Removes the fallback in case the broadcast path ran the fade.
            handler.removeCallbacks(showAdRunnable);

            int flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }
            // Makes the window unfocusable again before removal, then removes it and tells the
            // service to disconnect.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | flags;
            floatingView.setOnKeyListener(keyListener);
            try {
                App.getInstance().accessibilityService.updateView(floatingView, layoutParams);
            } catch (Exception ignored) {
            }

            try {
                App.getInstance().accessibilityService.removeView(floatingView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            App.getInstance().accessibilityService.handleDisconnect();
        }
    };

    public final void showAdView() {
        EventLogger.logBatteryCleanAnimation("show_ad");
        Log.d("MFDisposeServices", "showAdView");
        // Posted before launching, so the fallback fade fires if no ACTION_REMOVE_VIEW arrives
        // within 10 s.
        handler.postDelayed(showAdRunnable, 10000);
        Intent adIntent = new Intent(App.getInstance(), BatteryAdActivity.class);
        // Required because the activity is started from the application context, not from an
        // activity.
        adIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        adIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A count of 0 makes BatteryAdActivity show the ok text and ignore the save time.
        adIntent.putExtra(EXTRA_KILL_ARRAY_LENGTH, killedCount);
        adIntent.putExtra(EXTRA_BATTERY_SAVE_TIME, saveTimeMinutes);
        adIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        App.getInstance().startActivity(adIntent);
    }

    final void showFloatingWindow() {
        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        }
        layoutParams.flags = flags;
        floatingView.setOnKeyListener(keyListener);
        try {
            App.getInstance().accessibilityService.updateView(floatingView, layoutParams);
        } catch (Exception ignored) {
        }
    }

    /**
     * Draws the drawable at its intrinsic size. Opaque images use RGB_565 at half the memory of
     * ARGB_8888. Returns null if allocation runs out of memory.
     */
    static Bitmap drawableToBitmap(Drawable image) {
        Bitmap bitmap = null;
        try {
            final int w = image.getIntrinsicWidth();
            final int h = image.getIntrinsicHeight();

            bitmap = Bitmap.createBitmap(w, h,
                    image.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            image.setBounds(0, 0, w, h);
            image.draw(canvas);
        } catch (OutOfMemoryError e) {
        }
        return bitmap;
    }

    /**
     * Runs on the background thread; apart from the clip wait it only forwards to the main
     * handler.
     */
    @Override
    public final void onHandleMessage(Message msg) {
        switch (msg.what) {
            case MSG_KILL_NEXT:
                if (handler != null) {
                    handler.obtainMessage(MSG_KILL_NEXT).sendToTarget();
                }
                break;
            case MSG_SLIDE_IN:
                if (handler != null) {
                    handler.obtainMessage(MSG_SLIDE_IN).sendToTarget();
                }
                break;
            case MSG_CLIP:
                Log.d("MFDisposeServices", "CLIP_ANIMATION");
                try {
                    // Blocks here until endDispose or interrupt releases a permit; later messages
                    // on this thread wait behind it.
                    clipSemaphore.acquire();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (handler != null) {
                    handler.obtainMessage(MSG_CLIP).sendToTarget();
                }
                break;
            case MSG_SHOW_RESULT:
                if (handler != null) {
                    handler.obtainMessage(MSG_SHOW_RESULT).sendToTarget();
                }
                // The result is the last background step, so the thread is stopped once it is
                // forwarded.
                messenger.quit();
                break;
            case MSG_HIDE_WINDOW:
                if (handler != null) {
                    handler.obtainMessage(MSG_HIDE_WINDOW).sendToTarget();
                }
                break;
        }
    }
}
