/*
 * Runs one full-screen overlay window drawn over the keyguard, holding a pager whose page 1 is the
 * slide page, page 2 the notification or clean page, and page 0 a blank view. start builds and
 * shows the single instance, then forwards screen-on and screen-off broadcasts to the pages as
 * resume and pause. While a call rings, the window is hidden without being torn down and returns
 * when the line goes idle. Settling on page 0 calls finish, which dismisses the window, stops the
 * float-window service and clears the instance.
 */
package com.dorvivia.clean.lockscreen;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;

import com.cleanapps.master.R;
import com.dorvivia.clean.base.FloatingWindow;
import com.dorvivia.clean.track.AnalyticsManager;
import com.dorvivia.clean.utils.AppUtils;
import com.dorvivia.clean.widgets.ViewPagerFixed;

// Singleton.
public final class LockScreenWindow extends FloatingWindow
        implements ViewPager.OnPageChangeListener, View.OnSystemUiVisibilityChangeListener,
        LockScreenHost {
    /**
     * The live window, or null between dismiss and the next start.
     */
    private static LockScreenWindow instance;

    private ViewPagerFixed guidePager;

    LockScreenSlidePage slidePage;
    NotificationLockscreenView notificationPage;
    /**
     * Only set when the adapter builds page 2 without notification access, so it is null until
     * then and whenever the notification page is used; every use is null-checked.
     */
    CleanPresenter contentPage;

    private GuidePagerAdapter pagerAdapter;

    /**
     * started is set by show and cleared by the first idle call-state report after it;
     * useNotificationPage turns true once page 2 has been built as the notification page.
     */
    private boolean started, useNotificationPage = false;

    private boolean notificationShown = false;

    private final PhoneStateListener phoneListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                // That first idle report after show only clears the flag; a later one, such as the
                // end of a ringing call, resumes the pages and shows the window again.
                if (started) {
                    started = false;
                } else {
                    slidePage.onResume();
                    notificationPage.onResume();
                    if (contentPage != null) {
                        contentPage.onResume();
                    }
                    superShow();
                }
            } else if (state == TelephonyManager.CALL_STATE_RINGING) {
                // Pause the lock screen.
                slidePage.onPause();
                notificationPage.onPause();
                if (contentPage != null) {
                    contentPage.onPause();
                }
                // Goes straight to FloatingWindow's dismiss, skipping this class's override, so
                // the listener stays registered, the instance and service survive, and the idle
                // branch can bring the window back.
                superDismiss();
            }
        }
    };
    /**
     * These reach FloatingWindow's show and dismiss without the overrides below, which would
     * re-run page creation or tear the window down.
     */
    private void superShow() {
        super.show();
    }

    private void superDismiss() {
        super.dismiss();
    }
    public static void start(Context context, final Intent intent) {
        // Only the first start creates and shows the window; later calls reuse it and just deliver
        // their intent.
        if (instance == null) {
            instance = new LockScreenWindow(context);
            instance.show();
        }
        final LockScreenWindow window = instance;
        // Posted to the window's view so the pages are touched from its UI thread; actions other
        // than screen on or off are ignored.
        window.view.post(new Runnable() {
            @Override
            public void run() {
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    window.slidePage.onResume();
                    window.notificationPage.onResume();
                    if (window.contentPage != null) {
                        window.contentPage.onResume();
                    }
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    window.slidePage.onPause();
                    window.notificationPage.onPause();
                    if (window.contentPage != null) {
                        window.contentPage.onPause();
                    }
                }
            }
        });
    }

    private LockScreenWindow(Context context) {
        super(context);
    }


    @Override
    public View createView(LayoutInflater inflater) {
        final FrameLayout root = new FrameLayout(context);
        root.addView(inflater.inflate(R.layout.lockscreen_activity, null));

        // Keep the navigation bar hidden.
        root.setOnSystemUiVisibilityChangeListener(this);
        // Applied in a post so it runs once the root is attached; onSystemUiVisibilityChange
        // re-applies the same flags whenever the navigation bar comes back.
        root.post(new Runnable() {
            @SuppressLint("InlinedApi")
            @Override
            public void run() {
                root.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        });

        // Set the wallpaper.
        WallpaperManager wm = WallpaperManager.getInstance(context);
        Drawable wallpaper = wm.getDrawable();
        root.setBackground(wallpaper);

        slidePage = new LockScreenSlidePage(this);
        notificationPage = new NotificationLockscreenView(this);

        guidePager = (ViewPagerFixed) root.findViewById(R.id.guide_container);
        pagerAdapter = new GuidePagerAdapter(inflater);
        guidePager.setAdapter(pagerAdapter);
        // Start on the slide page; page 0 lies to its left as the swipe-to-unlock target.
        guidePager.setCurrentItem(1);
        // With at most three pages and a limit of 3, every built page stays instantiated, so
        // paging alone never reaches destroyItem.
        guidePager.setOffscreenPageLimit(3);
        guidePager.setOnPageChangeListener(this);

        // Keeps the slide page's notification badge in step with the notification page: a new
        // count is shown, and clearing all hides it.
        notificationPage.callback = new NotificationLockscreenView.Callback() {
            @Override
            public void onRemainingChanged(int count) {
                slidePage.setNotificationCount(count);
            }

            @Override
            public void onClearAll() {
                slidePage.hideNotificationCount();
            }
        };

        KeyguardDismissActivity.finishExisting();
        guidePager.setCurrentItem(1);

        if (AppUtils.isNotificationAccessEnabled(context)) {
            if (!useNotificationPage) {
                // Re-attach the adapter so the pages are instantiated again.
                guidePager.removeAllViewsInLayout();
                guidePager.setAdapter(pagerAdapter);
                guidePager.setCurrentItem(1);
            }
        }

        return root;
    }

    @Override
    public void onSystemUiVisibilityChange(int vis) {
        // Reads the view's current flags rather than vis and restores them only when
        // hide-navigation has been cleared, so its own change doesn't trigger another set.
        if ((view.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            view.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    public LayoutParams createLayoutParams() {
        LayoutParams params = new LayoutParams();
        // Lets the overlay appear over the keyguard, ask the system to dismiss the keyguard, show
        // the wallpaper beneath, and cover the whole screen including system bar areas.
        params.flags = LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                | LayoutParams.FLAG_DISMISS_KEYGUARD
                | LayoutParams.FLAG_SHOW_WALLPAPER
                | LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | LayoutParams.FLAG_FULLSCREEN
                | LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // Android O and later only allow TYPE_APPLICATION_OVERLAY for app overlays; earlier
        // versions use the system-error type, which sits above the lock screen.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_SYSTEM_ERROR;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        return params;
    }

    @Override
    public synchronized void show() {
        super.show();
        // slidePage and notificationPage are only assigned in createView, so these calls rely on
        // the view having been created by the time super.show returns.
        slidePage.onCreate(null);
        notificationPage.onCreate(null);
        if (contentPage != null) {
            contentPage.onCreate(null);
        }
        ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        started = true;
    }

    @Override
    public void dismiss() {
        // Only finish sets finishRequested, so KeyguardDismissActivity.launchIfLocked is called on
        // the unlock path and not on other dismissals.
        if (finishRequested) {
            KeyguardDismissActivity.launchIfLocked(context);
        }
        ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        // Unregistering first keeps a later call-state report from showing the window again; the
        // pages are then paused before being destroyed.
        slidePage.onPause();
        notificationPage.onPause();
        if (contentPage != null) {
            contentPage.onPause();
        }
        slidePage.onDestroy();
        notificationPage.onDestroy();
        if (contentPage != null) {
            contentPage.onDestroy();
        }
        instance = null;

        // Stop the lock service
        Intent intent = new Intent(this.context, LockScreenFloatWindowService.class);
        this.context.stopService(intent);

        super.dismiss();
    }

    @Override
    public void refreshPages() {
        if (pagerAdapter != null) {
            // PagerAdapter's default getItemPosition keeps every existing page, so this only makes
            // the pager re-check getCount; built pages are not rebuilt.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    private boolean finishRequested = false;

    @Override
    public void finish() {
        finishRequested = true;
        dismiss();
    }

    @Override
    public void setCurrentPage(int page) {
        // Values below 3 reach the pager, which clamps them to its page range; landing on 0 ends
        // the lock screen once scrolling settles.
        if (page < 3) {
            guidePager.setCurrentItem(page);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (position == 2 && !notificationShown) {
            notificationShown = true;
            AnalyticsManager manager = AnalyticsManager.getInstance();
            manager.trackEvent("event_lockscreen_notification");
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // Acting only when the scroll is idle means a partial swipe that springs back to page
            // 1 doesn't unlock; settling on page 0 tracks the event, finishes, then runs the due
            // auto-clean.
            switch (guidePager.getCurrentItem()) {
                case 0:
                    AnalyticsManager manager = AnalyticsManager.getInstance();
                    manager.trackEvent("event_lockscreen_slide_finish");
                    finish();
                    SmartLockManager.getInstance().autoCleanIfDue();
                    break;
            }
        }
    }

    private final class GuidePagerAdapter extends PagerAdapter {

        private final LayoutInflater inflater;

        public GuidePagerAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page;
            // Positions 1 and 2 are taken through their lifecycle here. Position 2 is either a
            // CleanPresenter or the notification page, depending on notification access.
            if (position == 1) {
                page = slidePage.createView(inflater, container);
                container.addView(page);
                slidePage.onSaveInstanceState(null);
                slidePage.onResume();
            } else if (position == 2) {
                // Access is re-read on each build, so a new CleanPresenter replaces contentPage
                // whenever page 2 is rebuilt without access.
                if (!AppUtils.isNotificationAccessEnabled(context)) {
                    contentPage = new CleanPresenter(LockScreenWindow.this);
                    page = contentPage.createView(inflater, container);
                    container.addView(page);
                    contentPage.onSaveInstanceState(null);
                    contentPage.onResume();
                } else {
                    useNotificationPage = true;
                    page = notificationPage.createView(inflater, container);
                    container.addView(page);
                    notificationPage.onSaveInstanceState(null);
                    notificationPage.onResume();
                }
            } else {
                // Position 0 is an empty view that shows the wallpaper background while the user
                // swipes toward unlock.
                page = new View(context);
                container.addView(page);
            }
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is removed; the page object isn't paused or destroyed here, since
            // dismiss does that.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Below KitKat only positions 0 and 1 exist, so neither the notification page nor the
            // clean page is ever built there.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? 2 : 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
