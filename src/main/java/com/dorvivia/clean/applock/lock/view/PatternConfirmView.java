/*
 * Shows a full-screen pattern lock as an overlay window for a locked app, checks the drawn pattern
 * against a stored hash, and removes the overlay on a match, on Back, after an ad tap, or after
 * the forget-password flow. The public entry points (showLock, dismissLock, onAdsReady,
 * onAdClicked) only post messages. MessageHandler then does the real work on the main looper, so
 * all view changes happen there in posting order. prepareWindow must succeed before the first
 * showLock, because showLockWindow uses the inflater and window manager it sets. The palette
 * callback, the ad code and the color helpers share darkTheme, scale and the ad text views to keep
 * colors and sizes consistent, and release stops all further messages.
 */
package com.dorvivia.clean.applock.lock.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v7.graphics.Palette;
import android.support.v7.graphics.Target;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.ads.cache.AdCacheListener;
import com.dorvivia.clean.ads.cache.AdCacheManagerImpl;
import com.dorvivia.clean.applock.base.presenter.BasePresenter;
import com.dorvivia.clean.applock.base.view.BaseView;
import com.dorvivia.clean.applock.settings.demokeyguard.KeyguardClearActivity;
import com.dorvivia.clean.applock.widget.pattern.CustomPatternView;
import com.dorvivia.clean.applock.widget.pattern.PatternHasher;
import com.dorvivia.clean.image.BitmapLoader;
import com.dorvivia.clean.track.AnalyticsManager;
import com.dorvivia.clean.track.EventLogger;
import com.dorvivia.clean.utils.AppUtils;
import com.dorvivia.clean.utils.ColorUtils;
import com.dorvivia.clean.utils.DisplayUtils;
import com.dorvivia.clean.utils.PreferenceHelper;
import com.dorvivia.clean.utils.ViewScaler;
import com.dorvivia.clean.utils.ViewUtils;
import com.dorvivia.clean.utils.WeakHandler;
import com.dorvivia.clean.utils.WindowViewHelper;
import com.taltevel.ads.formats.AdItem;
import com.taltevel.ads.formats.VNativeAdView;
import com.taltevel.ads.formats.VShimmerLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the view half of a presenter pair: it receives pattern events from CustomPatternView,
 * clicks on the forget-password text and ad-cache callbacks, and reports a successful unlock
 * through getListener().
 */
public final class PatternConfirmView extends BaseView implements View.OnClickListener, AdCacheListener {
    /**
     * Message codes for MessageHandler: build and attach the window, remove it, and fill the ad
     * area with a ready list.
     */
    private static final int MSG_INIT_UI = 0x100;
    private static final int MSG_START_FINISH = 0x101;
    private static final int MSG_ADS_READY = 0x102;
    // Window states: idle, attached, detached, being added, being removed
    private static final int STATE_IDLE = 0x10;
    /**
     * Set by the attach listener once the view is really on screen; showLockWindow reads it to
     * decide whether an old window must be removed before a new one is built.
     */
    private static final int STATE_COME = 0x11;
    private static final int STATE_DISMISS = 0x12;
    private static final int STATE_SHOWING = 0x13;
    private static final int STATE_REMOVING = 0x14;
    View contentView;
    private LayoutInflater inflater;
    private WindowManager windowManager;
    /**
     * Written at each step of adding and removing, but only the STATE_COME value is ever tested,
     * in showLockWindow.
     */
    int windowState = STATE_IDLE;
    private HorizontalScrollView adContainer;
    private CustomPatternView patternView;
    private RelativeLayout patternLayout;
    private TextView forgetPasswordView;
    private ImageView iconView;
    FrameLayout maskLayout;
    private FrameLayout toolbarLayout;
    private TextView adBodyView;
    private TextView adTitleView;
    /**
     * Raised when a new stroke starts and lowered at the top of onPatternDetected.
     */
    private boolean retryScheduled;
    /**
     * Package whose lock is showing; passed to dismissLock and to the unlock listener on a match.
     */
    private String lockedPackage;
    /**
     * Screen height minus status bar, computed once when this object is built; showLockWindow
     * compares the layout's natural height against it to decide whether to shrink.
     */
    private int availableHeight = ViewUtils.getScreenHeight(App.getInstance()) - ViewUtils.getStatusBarHeight(App.getInstance());
    /**
     * Shrink factor from the last window that did not fit; it keeps its old value when a later
     * layout fits, and it is reused to size the ad views.
     */
    private float scale = 1.0f;
    /**
     * Wipes the drawn pattern; it is posted on patternView so cancelClearPattern can remove it by
     * identity.
     */
    private Runnable clearPatternTask = new Runnable() {
        @Override
        public final void run() {
            patternView.clearPattern();
        }
    };
    /**
     * Bound to the main looper so every posted message touches views on the UI thread; release
     * sets it to null, after which the posting methods do nothing.
     */
    private MessageHandler messageHandler = new MessageHandler(App.getInstance());
    /**
     * Receiver registered by the forget-password flow, kept so it can be unregistered when the
     * window is removed or when the button is tapped again.
     */
    private BroadcastReceiver removeWindowReceiver;

    /**
     * Unregisters and forgets the pending receiver; the exception thrown for an already-removed
     * receiver is swallowed, so a second call does nothing harmful.
     */
    private void unregisterRemoveWindowReceiver() {
        if (removeWindowReceiver != null) {
            try {
                App.getInstance().unregisterReceiver(removeWindowReceiver);
            } catch (Exception ignored) {
            }
            removeWindowReceiver = null;
        }
    }

    public PatternConfirmView(BasePresenter presenter, byte unused) {
        this(presenter);
    }

    private PatternConfirmView(BasePresenter presenter) {
        super(presenter);
    }

    @Override
    public final void onPatternStart() {
        // Cancelling first stops a clear left over from a previous wrong attempt from wiping the
        // stroke that is being drawn now.
        cancelClearPattern();
        retryScheduled = true;
    }

    @Override
    public final void onPatternCleared() {
    }

    @Override
    public final void onPatternDetected(List<CustomPatternView.CustomPatternCell> pattern) {
        retryScheduled = false;
        boolean isMatch = false;
        // The stored value is a hash of the saved pattern; the drawn cells are hashed the same way
        // and compared as strings, and TextUtils.equals accepts null on either side without
        // throwing.
        String stored = PreferenceHelper.getInstance().getString("app_lock_key", "");
        if (android.text.TextUtils.equals(PatternHasher.hashPattern(pattern), stored)) {
            isMatch = true;
        }

        if (isMatch) {
            // Showing Correct and turning input off keeps the user from drawing again during the
            // short gap before the posted removal runs.
            patternView.setDisplayMode(CustomPatternView.PatternDisplayMode.Correct);
            patternView.setInputEnabled(false);

            // This only posts MSG_START_FINISH, so the listener below hears of the unlock before
            // the window actually leaves the screen.
            dismissLock(lockedPackage);

            // 通知解锁成功
            if (getListener() != null) {
                getListener().onUnlocked(lockedPackage);  // 这里实际上是解锁成功的回调
            }

        } else {
            // A wrong pattern stays marked wrong for 350 ms and is then wiped; starting a new
            // stroke earlier cancels that clear in onPatternStart.
            patternView.setDisplayMode(CustomPatternView.PatternDisplayMode.Wrong);
            if (!retryScheduled) {
                scheduleClearPattern(350L);
            }
        }
    }

    private void cancelClearPattern() {
        patternView.removeCallbacks(clearPatternTask);
    }

    /**
     * Cancels any pending clear first, so at most one is queued; the task runs on the UI thread
     * through the view's queue.
     */
    private void scheduleClearPattern(long delayMillis) {
        cancelClearPattern();
        patternView.postDelayed(clearPatternTask, delayMillis);
    }

    /**
     * Always returns true, even after release has dropped the handler and nothing is posted;
     * packageName travels in msg.obj, which the handler does not read for this code.
     */
    @Override
    public final boolean dismissLock(String packageName) {
        if (messageHandler != null) {
            Message msg = messageHandler.obtainMessage(MSG_START_FINISH);
            msg.obj = packageName;
            msg.sendToTarget();
        }

        return true;
    }

    @Override
    public final boolean prepareWindow() {
        boolean initialized = false;
        try {
            windowManager = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);
            inflater = LayoutInflater.from(App.getInstance());
            initialized = true;
        } catch (Exception error) {
        }
        return initialized;
    }

    @Override
    public final boolean showLock(String packageName, Palette.Builder iconPalette) {
        if (messageHandler != null) {
            Message msg = messageHandler.obtainMessage(MSG_INIT_UI);
            msg.obj = iconPalette;
            Bundle bundle = new Bundle();
            bundle.putString("PACKAGE_NAME", packageName);
            msg.setData(bundle);
            msg.sendToTarget();
        }

        return true;
    }

    @Override
    public final void release() {
        AdCacheManagerImpl.getInstance().removeListener(14, this);
        unregisterRemoveWindowReceiver();

        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
    }

    @Override
    public final void onClick(View view) {
        // Forget password clicked

        AnalyticsManager.getInstance().trackEvent("event_app_lock_forget_pwd_button_click");
        Intent intent = new Intent(App.getInstance(), KeyguardClearActivity.class);
        // Starting an activity from the application context rather than from an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Drops a receiver left from an earlier tap, so only one stays registered.
        unregisterRemoveWindowReceiver();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                if (messageHandler != null) {
                    // Removes the pending 5 s fallback and any other queued removal, so the window
                    // is removed once, through the dismissLock call below.
                    messageHandler.removeMessages(MSG_START_FINISH);
                }

                String packageName = "";
                try {
                    // Reads this app's package name from the clicked view; it only fills msg.obj,
                    // which the removal step ignores.
                    packageName = view.getContext().getPackageName();
                } catch (Exception ignored) {
                }

                PatternConfirmView.this.dismissLock(packageName);

                try {
                    // The receiver is one-shot: it unregisters itself and clears the field only if
                    // it is still the current receiver, so a newer one set by a later tap is left
                    // alone.
                    App.getInstance().unregisterReceiver(this);
                } catch (Exception ignored) {
                }
                if (removeWindowReceiver == this) {
                    removeWindowReceiver = null;
                }
            }
        };
        removeWindowReceiver = receiver;

        // On API 33 and above the not-exported flag keeps broadcasts from other apps from reaching
        // this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            App.getInstance().registerReceiver(receiver, new IntentFilter("com.dorvivia.clean.REMOVE_WINDOW"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            App.getInstance().registerReceiver(receiver, new IntentFilter("com.dorvivia.clean.REMOVE_WINDOW"));
        }
        App.getInstance().startActivity(intent);

        // Fallback removal after 5000 ms: if the clear screen never sends the broadcast, the lock
        // window still goes away 5 s after the tap.
        if (messageHandler != null) {
            Message msg = messageHandler.obtainMessage(MSG_START_FINISH);
            msg.obj = "";
            messageHandler.sendMessageDelayed(msg, 5000L);
        }
    }


    @Override
    public final void onAdFailed() {
        AdCacheManagerImpl.getInstance().removeListener(14, this);
    }

    @Override
    public final void onAdsReady(List<AdItem> ads) {
        if (messageHandler != null) {
            Message msg = messageHandler.obtainMessage(MSG_ADS_READY);
            msg.obj = ads;
            msg.sendToTarget();
        }
    }

    @Override
    public final void onAdClicked() {
        if (messageHandler != null) {
            Message msg = messageHandler.obtainMessage(MSG_START_FINISH);
            msg.obj = "";
            messageHandler.sendMessageDelayed(msg, 500L);
        }
    }

    /**
     * Holds the application context weakly and dispatches the three message codes on the main
     * looper; a message that arrives after the context is gone is ignored.
     */
    private final class MessageHandler extends WeakHandler<Context> {

        public MessageHandler(Context context) {
            super(context, Looper.getMainLooper());
        }

        @Override
        public final void handleMessage(Message message) {
            Context context = reference.get();
            if (context == null) return;

            switch (message.what) {
                case MSG_INIT_UI: {

                    android.os.Bundle bundle = message.getData();
                    if (bundle != null) {
                        String pkg = bundle.getString("PACKAGE_NAME");
                        // An empty or missing package name means no window is built.
                        if (!android.text.TextUtils.isEmpty(pkg)) {
                            showLockWindow(pkg, (Palette.Builder) message.obj);
                        }
                    }
                    break;
                }

                case MSG_START_FINISH: {
                    dismissLockWindow();
                    break;
                }

                case MSG_ADS_READY: {
                    // Unchecked cast: onAdsReady is the only sender of this code, and it always
                    // puts a List<AdItem> in obj.
                    List<AdItem> ads = (List<AdItem>) message.obj;

                    if (ads != null && ads.size() > 0) {
                        // Counts each non-empty ready list before the fill check, and logs the
                        // count.
                        adImpressions++;
                        EventLogger.logAdLoad(adImpressions, null);

                        // Fills the ad area only when it is empty, so a second ready callback for
                        // the same window does not stack another ad row.
                        if (adContainer.getChildCount() == 0) {
                            showAds(ads);
                        }
                    }
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Builds the lock layout, applies palette colors asynchronously, shrinks the layout to fit the
     * screen, adds it as an overlay and then asks the ad cache for ads. On API 19 and below it
     * returns false without adding the window unless the device reports low memory; otherwise it
     * returns true.
     */
    private boolean showLockWindow(final String pkg, final Palette.Builder iconPalette) {
        // Any listener left from a previous window is removed first, so only this window receives
        // ads.
        AdCacheManagerImpl.getInstance().removeListener(14, this);

        // Removes a window still on screen, which also resumes the presenter's watching, before
        // contentView is replaced; otherwise the old overlay would have no reference left to
        // remove it by.
        if (contentView != null && windowState == STATE_COME) {
            dismissLockWindow();
        }

        lockedPackage = pkg;
        windowState = STATE_SHOWING;
        contentView = inflater.inflate(R.layout.activity_keyguard_confirm_pattern_layout, null);

        // 获取 toolbar_layout 引用并缓存
        toolbarLayout = contentView.findViewById(R.id.toolbar_layout);
        patternLayout = contentView.findViewById(R.id.pattern_layout);
        maskLayout = contentView.findViewById(R.id.mask_layout);
        adContainer = contentView.findViewById(R.id.lockscreen_ad);

        if (iconPalette != null) {

            // Derives the background gradient and the text theme from the palette
            iconPalette.generate(new Palette.PaletteAsyncListener() {
                @Override
                public final void onGenerated(Palette p) {
                    if (p != null) {
                        if (p.getDominantSwatch() != null) {
                            final float[] hsl = p.getDominantSwatch().getHsl();
                            // Lightness of the dominant color picks the scheme: at 0.75 or above
                            // (say 0.8) darkTheme becomes false, at 0.25 or below it becomes true,
                            // and in between the color is compared by distance to white and black.
                            // With no dominant swatch darkTheme keeps its current value.
                            if (hsl[2] >= 0.75f) {
                                darkTheme = false;
                            } else if (hsl[2] <= 0.25f) {
                                darkTheme = true;
                            } else {
                                int swatchColor = p.getDominantSwatch().getRgb();

                                final double whiteDistance = ColorUtils.colorDistance(swatchColor, android.graphics.Color.WHITE);
                                final double blackDistance = ColorUtils.colorDistance(swatchColor, android.graphics.Color.BLACK);
                                // A color farther from white than from black is the darker one, so
                                // it gets the dark scheme with light text.
                                if (whiteDistance > blackDistance) {
                                    darkTheme = true;
                                } else {
                                    darkTheme = false;
                                }
                            }
                        }

                        // The background runs diagonally from the LIGHT_VIBRANT color at top-left
                        // to the VIBRANT color at bottom-right.
                        final Palette.Swatch endSwatch = p.getSwatchForTarget(Target.VIBRANT);
                        final Palette.Swatch startSwatch = p.getSwatchForTarget(Target.LIGHT_VIBRANT);

                        // Either swatch may be null when the palette lacks it; the resulting
                        // exception is caught, and the mask layer is shown instead of a gradient.
                        try {
                            final int startColor = startSwatch.getRgb();
                            final int endColor = endSwatch.getRgb();
                            final GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{startColor, endColor});
                            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                            gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                            if (contentView != null) {
                                contentView.setBackground(gradientDrawable);
                            }
                        } catch (Exception error) {
                            maskLayout.setVisibility(View.VISIBLE);
                        }

                        updatePatternColors(darkTheme);
                        updateForgetButtonColor(darkTheme);
                    }
                }
            });

        }

        patternView = contentView.findViewById(R.id.pattern_view);
        patternView.setOnPatternListener(this);
        iconView = contentView.findViewById(R.id.icon);
        forgetPasswordView = contentView.findViewById(R.id.forget_password);
        forgetPasswordView.setOnClickListener(this);

        // Loads the icon for pkg into the header image view.
        if (pkg != null) {
            BitmapLoader.getInstance(App.getInstance()).display(iconView, pkg, null);
        }

        contentView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Unspecified specs give each view its natural size, so the pattern layout's measured
        // height can be compared with the available height before the window exists.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Shrinks when the pattern layout plus 308 dp does not fit. For example, 1800 px available
        // against 900 px plus 924 px (308 dp at density 3) gives scale 1800/1824, about 0.99.
        if (availableHeight < (patternLayout.getMeasuredHeight() + DisplayUtils.dpToPxInt(App.getInstance(), 308))) {
            scale = ((float) availableHeight) / (float) (patternLayout.getMeasuredHeight() + DisplayUtils.dpToPxInt(App.getInstance(), 308));

            scaleGroup(toolbarLayout, scale, scale);

            ViewGroup.LayoutParams toolbarParams = toolbarLayout.getLayoutParams();
            // The toolbar keeps the full screen width even after its contents are scaled down.
            toolbarParams.width = ViewUtils.getScreenWidth(App.getInstance());
            toolbarLayout.setLayoutParams(toolbarParams);

            LinearLayout.LayoutParams adParams = (LinearLayout.LayoutParams) adContainer.getLayoutParams();
            // The ad area's 228 dp height is scaled by the same factor.
            adParams.height = (int) (DisplayUtils.dpToPxInt(App.getInstance(), 228) * scale);
            adContainer.setLayoutParams(adParams);

            // The pattern grid is shrunk further, to 90% of the factor.
            patternView.scale(scale * 0.9f);

            // These params are edited in place without setLayoutParams; the window has not been
            // added yet, so the first layout pass reads the new size.
            RelativeLayout.LayoutParams patternParams = (RelativeLayout.LayoutParams) patternView.getLayoutParams();
            patternParams.height = (int) ((float) patternParams.height * scale);
            patternParams.width = (int) ((float) patternParams.width * scale);
        }

        boolean hasLowMemory = AppUtils.isLowMemoryDevice(App.getInstance());
        int windowType;
        // On API 19 and below only low-memory devices get a window (a system alert); all other
        // devices return false before anything is added.
        if (Build.VERSION.SDK_INT <= 0x13) {
            if (!hasLowMemory) {
                return false;
            }
            windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            // API 20 to 25 uses a system alert on low-memory devices and a toast window otherwise.
            windowType = hasLowMemory ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT : WindowManager.LayoutParams.TYPE_TOAST;
        }
        // From API 26 apps may only add overlays of this type.
        if (Build.VERSION.SDK_INT >= 26) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        // This constructor leaves width and height at MATCH_PARENT; without FLAG_NOT_FOCUSABLE the
        // window takes focus, and the Back key handling below depends on that.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(windowType, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        params.format = PixelFormat.RGBA_8888;
        // Pinned to the top-left corner with no offset.
        params.gravity = Gravity.START | Gravity.TOP;
        params.x = 0;
        params.y = 0;

        // Focus in touch mode lets the content view receive the Back key even while the user is
        // touching the screen.
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Back starts the home screen, so the locked app is no longer in front, and
                // removes the lock 200 ms later; returning false lets the event continue.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    goToHome();

                    if (contentView != null) {
                        contentView.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                dismissLock(null);
                            }
                        }, 200L);
                    }
                }

                return false;
            }
        });

        // Attachment state drives windowState: STATE_COME once the window is really on screen and
        // STATE_DISMISS once it has left, and both moments are reported with the package name.
        contentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public final void onViewAttachedToWindow(View view) {
                windowState = STATE_COME;
                Map<String, String> map = new HashMap<>();
                map.put("packageName", pkg);
                AnalyticsManager.getInstance().trackEvent("event_app_lock_window_popup", map);
            }

            @Override
            public final void onViewDetachedFromWindow(View view) {
                windowState = STATE_DISMISS;
                Map<String, String> map = new HashMap<>();
                map.put("packageName", pkg);
                AnalyticsManager.getInstance().trackEvent("event_app_lock_window_dismiss", map);
            }
        });

        // Without a window manager (prepareWindow not run, or failed) the view is built but never
        // shown.
        if (windowManager != null) {
            windowState = STATE_SHOWING;
            WindowViewHelper.addView(windowManager, contentView, params);
        }

        // Ads are requested only when the cache reports no wait for placement 14; the listener is
        // added before loading, so a result delivered at once is not missed.
        if (AdCacheManagerImpl.getInstance().getWaitTime(14) == 0) {
            AdCacheManagerImpl.getInstance().addListener(14, this);
            AdCacheManagerImpl.getInstance().loadAds(2, 14);
        }
        return true;
    }

    /**
     * Undoes showLockWindow: it cancels the pending clear, drops the forget-password receiver,
     * lets the presenter resume watching, removes the overlay and stops ad callbacks. Always
     * returns true.
     */
    private boolean dismissLockWindow() {
        if (patternView != null) {
            cancelClearPattern();
            patternView.setOnClickListener(null);
        }

        unregisterRemoveWindowReceiver();

        // Resuming the presenter here means every removal path (unlock, Back, timeout, ad tap or
        // broadcast) hands control back to it.
        if (presenter != null) {
            presenter.resumeWatching();
        }

        if (windowManager != null) {
            windowState = STATE_REMOVING;
            // contentView is nulled right after, so a later palette callback or delayed Back
            // removal finds no view to touch.
            WindowViewHelper.removeView(windowManager, contentView);
            contentView = null;
        }

        AdCacheManagerImpl.getInstance().removeListener(14, this);
        return true;
    }

    /**
     * A single ad fills the area as one centered card; two or more are placed side by side in a
     * horizontal row inside the scrolling container. The handler only calls this with a non-empty
     * list.
     */
    private void showAds(List<AdItem> ads) {
        if (ads.size() == 1) {
            AdItem ad = ads.get(0);
            // This local shadows the adContainer field; the field, which is the scroll container,
            // is reached as this.adContainer below.
            ViewGroup adContainer = (ViewGroup) LayoutInflater.from(App.getInstance().getApplicationContext()).
                    inflate(R.layout.app_lock_ad_layout, null, false);

            LinearLayout llLayout = adContainer.findViewById(R.id.ll_layout);
            llLayout.setPadding((int) DisplayUtils.dpToPx(App.getInstance(), 8.0f), (int) DisplayUtils.dpToPx(App.getInstance(), 8.0f),
                    (int) DisplayUtils.dpToPx(App.getInstance(), 8.0f), 0);

            ImageView imageView = adContainer.findViewById(R.id.iv_banner);
            ImageView iconView = adContainer.findViewById(R.id.iv_icon);
            TextView actionButton = adContainer.findViewById(R.id.btn_action);
            adBodyView = adContainer.findViewById(R.id.tv_description);
            adTitleView = adContainer.findViewById(R.id.tv_title);

            CardView cardLayout = adContainer.findViewById(R.id.card_layout);
            LinearLayout ratingLayout = adContainer.findViewById(R.id.rating_layout);
            TextView insetAdSign = adContainer.findViewById(R.id.inset_ad_sign);
            VShimmerLayout shimmerLayout = adContainer.findViewById(R.id.v_shimmer_layout);

            ratingLayout.setVisibility(View.GONE);
            adBodyView.setVisibility(View.VISIBLE);

            VNativeAdView adView = new VNativeAdView(App.getInstance());
            adView.withContainerView(adContainer).
                    withTitleView(adTitleView).
                    withBodyView(adBodyView).
                    withCtaView(actionButton).
                    withIconView(iconView).
                    withImageView(imageView).
                    withShimmerLayout(shimmerLayout);
            adView.setNativeAd(ad);

            insetAdSign.setVisibility(View.VISIBLE);
            // The new ad text views are colored for the current theme, and the pattern and forget
            // button are recolored with the same value.
            updatePatternColors(darkTheme);
            updateTextColors(darkTheme);
            updateForgetButtonColor(darkTheme);

            AdCacheManagerImpl.getInstance().ensurePlacement(14);
            // Ad views get the same shrink factor as the lock layout.
            ViewScaler.scaleViewTree(adContainer, scale, scale, false);

            ViewScaler.attachAdChoicesListeners(adView, scale, scale);

            try {
                adContainer.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int screenWidth = ViewUtils.getScreenWidth(App.getInstance());
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.adContainer.getLayoutParams();
                // Centers the card: for example, a 1080 px screen and a 960 px card give a 60 px
                // left margin.
                layoutParams.leftMargin = (screenWidth - adContainer.getMeasuredWidth()) / 2;
                this.adContainer.setLayoutParams(layoutParams);
                if (cardLayout != null) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardLayout.getLayoutParams();
                    params.leftMargin = DisplayUtils.dpToPxInt(App.getInstance(), 8);
                    cardLayout.setLayoutParams(params);
                }
                // Layout errors are logged with the impression count instead of thrown, and the ad
                // area is left empty.
                this.adContainer.addView(adView);
            } catch (Exception e) {
                EventLogger.logAdLoad(adImpressions, e);
            }
        } else {
            // Each ad is inflated and appended in list order.
            LinearLayout topLayout = new LinearLayout(App.getInstance());
            topLayout.setOrientation(LinearLayout.HORIZONTAL);

            for (AdItem ad : ads) {
                inflateAdView(ad, topLayout);
            }

            try {
                adContainer.addView(topLayout);
            } catch (Exception e) {
                EventLogger.logAdLoad(adImpressions, e);
            }
        }
    }

    /**
     * Builds one ad card the same way as the single-ad branch, without centering, and appends it
     * to the row; the adTitleView and adBodyView fields end up pointing at the last card built.
     */
    private void inflateAdView(AdItem ad, ViewGroup topLayout) {
        ViewGroup adContainer = (ViewGroup) LayoutInflater.from(App.getInstance().getApplicationContext()).
                inflate(R.layout.app_lock_ad_layout, null, false);

        LinearLayout llLayout = adContainer.findViewById(R.id.ll_layout);
        llLayout.setPadding((int) DisplayUtils.dpToPx(App.getInstance(), 8.0f), (int) DisplayUtils.dpToPx(App.getInstance(), 8.0f),
                (int) DisplayUtils.dpToPx(App.getInstance(), 8.0f), 0);

        ImageView imageView = adContainer.findViewById(R.id.iv_banner);
        ImageView iconView = adContainer.findViewById(R.id.iv_icon);
        TextView actionButton = adContainer.findViewById(R.id.btn_action);
        adBodyView = adContainer.findViewById(R.id.tv_description);
        adTitleView = adContainer.findViewById(R.id.tv_title);

        LinearLayout ratingLayout = adContainer.findViewById(R.id.rating_layout);
        TextView insetAdSign = adContainer.findViewById(R.id.inset_ad_sign);
        VShimmerLayout shimmerLayout = adContainer.findViewById(R.id.v_shimmer_layout);

        ratingLayout.setVisibility(View.GONE);
        adBodyView.setVisibility(View.VISIBLE);

        VNativeAdView adView = new VNativeAdView(App.getInstance());
        adView.withContainerView(adContainer).
                withTitleView(adTitleView).
                withBodyView(adBodyView).
                withCtaView(actionButton).
                withIconView(iconView).
                withImageView(imageView).
                withShimmerLayout(shimmerLayout);
        adView.setNativeAd(ad);

        insetAdSign.setVisibility(View.VISIBLE);
        updatePatternColors(darkTheme);
        updateTextColors(darkTheme);
        updateForgetButtonColor(darkTheme);

        AdCacheManagerImpl.getInstance().ensurePlacement(14);
        ViewScaler.scaleViewTree(adContainer, scale, scale, false);
        ViewScaler.attachAdChoicesListeners(adView, scale, scale);

        try {
            topLayout.addView(adView);
        } catch (Exception e) {
            EventLogger.logAdLoad(adImpressions, e);
        }
    }

    /**
     * darkTheme selects the confirm-page cell colors, otherwise the regular ones; the array order
     * is center, border, fill.
     */
    private void updatePatternColors(boolean isDarkTheme) {
        if (patternView != null) {
            android.content.res.Resources resources = App.getInstance().getResources();
            android.content.res.Resources.Theme theme = App.getInstance().getTheme();
            if (isDarkTheme) {
                int centerColor = android.support.v4.content.res.ResourcesCompat.getColor(resources, R.color.cell_regular_center_color_confirm_page, theme);
                int borderColor = android.support.v4.content.res.ResourcesCompat.getColor(resources, R.color.cell_regular_border_color_confirm_page, theme);
                int fillColor = android.support.v4.content.res.ResourcesCompat.getColor(resources, R.color.cell_regular_fill_color_confirm_page, theme);
                patternView.updateRegularColors(new int[]{centerColor, borderColor, fillColor});
            } else {
                int centerColor = android.support.v4.content.res.ResourcesCompat.getColor(resources, R.color.cell_regular_center_color, theme);
                int borderColor = android.support.v4.content.res.ResourcesCompat.getColor(resources, R.color.cell_regular_border_color, theme);
                int fillColor = android.support.v4.content.res.ResourcesCompat.getColor(resources, R.color.cell_regular_fill_color, theme);
                patternView.updateRegularColors(new int[]{centerColor, borderColor, fillColor});
            }
        }
    }

    /**
     * Recolors only the most recently bound ad title and body, skipping each one while it is null.
     */
    private void updateTextColors(boolean isDarkTheme) {
        int textColor;
        if (adTitleView != null) {
            textColor = isDarkTheme ? android.support.v4.content.res.ResourcesCompat.getColor(App.getInstance().getResources(), R.color.white_a80, App.getInstance().getTheme()) : android.support.v4.content.res.ResourcesCompat.getColor(App.getInstance().getResources(), R.color.stress_text_color, App.getInstance().getTheme());
            adTitleView.setTextColor(textColor);
        }

        if (adBodyView != null) {
            textColor = isDarkTheme ? android.support.v4.content.res.ResourcesCompat.getColor(App.getInstance().getResources(), R.color.white_a60, App.getInstance().getTheme()) : android.support.v4.content.res.ResourcesCompat.getColor(App.getInstance().getResources(), R.color.light_gray_color, App.getInstance().getTheme());
            adBodyView.setTextColor(textColor);
        }
    }

    /**
     * Uses white text for the dark scheme and the general text color otherwise; does nothing
     * before the window's view has been found.
     */
    final void updateForgetButtonColor(boolean isDarkTheme) {
        int textColor;
        if (forgetPasswordView != null) {
            if (isDarkTheme) {
                textColor = android.graphics.Color.WHITE;
                forgetPasswordView.setTextColor(textColor);
            } else {
                textColor = android.support.v4.content.res.ResourcesCompat.getColor(App.getInstance().getResources(), R.color.general_text_color, App.getInstance().getTheme());
                forgetPasswordView.setTextColor(textColor);
            }
        }
    }

    /**
     * Scales a whole subtree; used here for the toolbar.
     */
    private static void scaleGroup(ViewGroup group, float scaleX, float scaleY) {
        ViewScaler.scaleViewTree(group, scaleX, scaleY, false);
    }

    /*
     * Goes to the home screen using an intent,
     * indicating that wants to be added to the newly created task.
     */
    public static void goToHome() {
        // 跳转到系统桌面
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        App.getInstance().startActivity(intent);
    }

    /**
     * Written by the palette callback and read whenever colors are applied; it keeps its previous
     * value when the palette has no dominant swatch.
     */
    boolean darkTheme = true; // 默认深色主题

    private boolean dismissed = false;
    /**
     * Number of non-empty ad lists received; it is sent with every ad load log entry.
     */
    private int adImpressions = 0;

}
