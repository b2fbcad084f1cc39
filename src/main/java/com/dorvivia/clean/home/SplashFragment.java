/*
 * Shows a full-screen splash page and decides when to hand control on through
 * callback.onPresenterReady: when a timeout message fires, or shortly after an ad from placement
 * 13 records an impression. showSplash records the start time, enters fullscreen and creates the
 * handler. If the ad cache reports a zero wait time, it asks the cache to load placement 13 with a
 * 6-second timeout; otherwise it only schedules a 1.5-second timeout. onAdsReady and onAdFailed
 * handle the cache's reply, and each unregisters this listener. A usable ad is shown no sooner
 * than 1.5 seconds after the splash appeared, and hideSplash undoes fullscreen, cancels the
 * timeout and detaches the splash view.
 */
package com.dorvivia.clean.home;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cleanapps.master.R;
import com.dorvivia.clean.ads.cache.AdCacheListener;
import com.dorvivia.clean.ads.cache.AdCacheManagerImpl;
import com.dorvivia.clean.home.widget.SplashView;
import com.dorvivia.clean.utils.ViewUtils;
import com.dorvivia.clean.utils.WeakHandler;
import com.taltevel.ads.AdDisplayUtils;
import com.taltevel.ads.NativeAdListener;
import com.taltevel.ads.formats.AdItem;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class SplashFragment extends BasePage implements AdCacheListener {

    /**
     * Minimum time the splash stays before an ad is shown, kept in nanoseconds so it compares
     * directly with differences of System.nanoTime().
     */
    private static final long MIN_SPLASH_NANOS = TimeUnit.MILLISECONDS.toNanos(1500L);

    private SplashView splashView;
    private SplashHandler handler;
    /**
     * Set only when placement 13 delivers an item with adSource 11, and cleared on failure.
     * onResume, onPause and the impression callback read it to decide whether to hand control on.
     * It is volatile so a write made on another thread is seen.
     */
    private volatile boolean adReady = false;
    /**
     * Set by showSplash; onAdsReady measures the splash's elapsed time from it.
     */
    private long startTimeNanos = 0;

    SplashFragment(Activity activity, Callback callback) {
        super(activity, callback);
    }

    @Override
    protected boolean shouldHandleStartup() {
        return false;
    }

    @Override
    public void onViewCreated(View parent) {
        super.onViewCreated(parent);
        splashView = (SplashView) findView(R.id.splash_view);
    }

    /**
     * Needs onViewCreated to have run, since it uses splashView and rootView. It sets pageShown,
     * which onAdsReady checks before acting on a reply.
     */
    public void showSplash() {
        startTimeNanos = System.nanoTime();

        setFullscreen(true);

        handler = new SplashHandler(activity);

        rootView.setVisibility(View.VISIBLE);
        // The animation is deferred until just before the view is drawn. The flag passed is true
        // exactly when placement 13 has a zero wait time, the same test used below.
        ViewUtils.runOnPreDraw(splashView, new Runnable() {
            @Override
            public void run() {
                splashView.startSplashAnimation(
                                        AdCacheManagerImpl.getInstance().getWaitTime(13) == 0);
            }
        });
        pageShown = true;
        // A zero wait time means a load is requested now. The listener is registered first so the
        // reply reaches onAdsReady, and then up to 6000 ms is allowed before the timeout hands
        // control on. In the other branch only a 1500 ms timeout runs.
        if (AdCacheManagerImpl.getInstance().getWaitTime(13) == 0) {
            AdCacheManagerImpl.getInstance().addListener(13, this);
            AdCacheManagerImpl.getInstance().loadPlacement(13);
            handler.sendEmptyMessageDelayed(MSG_LOAD_TIMEOUT, 6000);
        } else {
            handler.sendEmptyMessageDelayed(MSG_LOAD_TIMEOUT, 1500);
        }
    }

    /**
     * Runs the stored-version upgrade (VersionUpgradeThread) off the main thread while the splash
     * is up; the splash's own timeout is scheduled by showSplash.
     */
    public void startCountDown() {
        new VersionUpgradeThread(this).start();
    }

    public void hideSplash() {
        setFullscreen(false);
        rootView.setVisibility(View.GONE);
        pageShown = false;
        if (handler != null) {
            handler.removeMessages(MSG_LOAD_TIMEOUT);
            handler = null;
        }
        ((ViewGroup) rootView).removeView(splashView);
        splashView = null;
    }

    @Override
    protected void onResume() {
        // Hands control on at once if an ad was accepted; onPause runs the same check.
        if (adReady) {
            if (!isActivityGone() && callback != null) {
                callback.onPresenterReady(this);
            }
        }
    }

    @Override
    protected void onPause() {
        if (adReady) {
            if (!isActivityGone() && callback != null) {
                callback.onPresenterReady(this);
            }
        }
    }

    /**
     * The timeout is cancelled when a usable result arrives. Only the first item is used, and only
     * when its adSource is 11.
     */
    @Override
    public void onAdsReady(List<AdItem> data) {
        // A reply that arrives after the activity is gone or the splash is hidden is ignored,
        // apart from unregistering.
        if (isActivityGone() || !pageShown) {
            AdCacheManagerImpl.getInstance().removeListener(13, this);
            return;
        }

        // Any other reply, including an empty list or a first item from another source, leaves the
        // pending timeout to hand control on.
        if (handler != null && data != null && data.size() > 0 && data.get(0).adSource == 11) {
            handler.removeMessages(MSG_LOAD_TIMEOUT);
        }
        if(data != null && data.size() > 0) {
            AdItem ad = data.get(0);
            if(ad.adSource == 11) {
                adReady = true;
                // The page switch waits until the ad records an impression. The listener then
                // clears the ad's reference to itself and posts the switch 100 ms later, but only
                // while the handler still exists.
                ad.listener = new NativeAdListener() {
                    @Override
                    public void onVNativeAdClick(AdItem item) {

                    }

                    @Override
                    public void onVNativeAdImpression(AdItem item) {
                        ad.listener = null;
                        if ((handler != null)) {
                            // Delay 100ms before switching page
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                // Checked again when the runnable runs, because onAdFailed or the
                                // activity finishing may change things during the 100 ms delay.
                                if (!adReady || isActivityGone() || callback == null) {
                                    return;
                                }
                                callback.onPresenterReady(SplashFragment.this);
                                }
                            }, 100L);
                        }
                    }
                };

                // Example: a reply 400 ms after showSplash gives a delay of 1100 ms before showAd,
                // while a reply after 2000 ms shows the ad at once. The delayed show is skipped if
                // hideSplash has already nulled the handler.
                long elapsedTime = System.nanoTime() - startTimeNanos;
                if (elapsedTime < MIN_SPLASH_NANOS) {
                    long delay = MIN_SPLASH_NANOS - elapsedTime;
                        if ((handler != null)) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ad == null) {
                                        return;
                                    }
                                    if (splashView != null) {
                                        splashView.getContext();
                                    }
                                    AdDisplayUtils.showAd(ad);
                                }
                            }, TimeUnit.NANOSECONDS.toMillis(delay));
                        }
                } else {
                    if (ad != null) {
                        if (splashView != null) {
                            splashView.getContext();
                        }
                        AdDisplayUtils.showAd(ad);
                    }
                }
            }
        }
        // Unregistered after every reply, so any later load of placement 13 needs a new
        // addListener to reach this page.
        AdCacheManagerImpl.getInstance().removeListener(13, this);
    }

    @Override
    public void onAdFailed() {
        // On failure the timeout restarts at 1500 ms from now. Example: a failure 1000 ms into a
        // 6000 ms load hands control on at about 2500 ms instead of 6000 ms.
        if(!isActivityGone()) {
            adReady = false;
            if(handler != null) {
                handler.removeMessages(MSG_LOAD_TIMEOUT);
                handler.sendEmptyMessageDelayed(MSG_LOAD_TIMEOUT, 1500);
            }
        }
        AdCacheManagerImpl.getInstance().removeListener(13, this);
    }

    @Override
    public void onAdClicked() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also unregistered here in case no reply arrived before the page was destroyed.
        AdCacheManagerImpl.getInstance().removeListener(13, this);
    }

    /**
     * Holds the activity only through WeakHandler's reference and ignores messages once the
     * activity is gone or finishing, so a late timeout does not call back into a dead activity.
     */
    private class SplashHandler extends WeakHandler<Activity> {

        public SplashHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = reference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MSG_LOAD_TIMEOUT:
                    if(callback != null) {
                        callback.onPresenterReady(SplashFragment.this);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The only message the handler acts on. Both the 6000 ms and the 1500 ms timeouts use it, so
     * removeMessages cancels whichever one is pending.
     */
    private static final int MSG_LOAD_TIMEOUT = 1000;

    /**
     * Sets or clears FLAG_FULLSCREEN through the window attributes, and FLAG_LAYOUT_NO_LIMITS
     * through addFlags or clearFlags. It does nothing without an activity.
     */
    private void setFullscreen(boolean visible) {
        if (activity == null) {
            return;
        }
        if (visible) {
            WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(attr);
            activity.getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setAttributes(attr);
            activity.getWindow()
                    .clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }
}
