/*
 * A full-screen activity shown over the keyguard holds a three-page ViewPager: an empty page 0,
 * the clock page 1, and a page 2 that is either a notification list or a clean page, depending on
 * notification access. It opens on page 1. When the pager settles on page 0, the activity
 * finishes, and finish sets a flag that makes onDestroy call
 * KeyguardDismissActivity.launchIfLocked. The activity also serves as the LockScreenHost for its
 * pages and relays notification counts to the clock page's view.
 */
package com.dorvivia.clean.lockscreen;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.cleanapps.master.R;
import com.dorvivia.clean.base.BaseActivity;
import com.dorvivia.clean.track.AnalyticsManager;
import com.dorvivia.clean.utils.AppUtils;
import com.dorvivia.clean.utils.PreferenceHelper;
import com.dorvivia.clean.widgets.ViewPagerFixed;

public class LockScreenActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        LockScreenHost , NotificationLockscreenView.Callback {

    private LockScreenFragment guideFragment;
    private NotificationFragment notificationFragment;
    private ViewPagerFixed pager;
    private LockScreenPagerAdapter pagerAdapter;
    /**
     * Written by ScreenStateReceiver with the action of each broadcast it receives.
     */
    public static String lastScreenAction;
    /**
     * The adapter sets this the first time it hands out notificationFragment; onResume and
     * onPageSelected read it.
     */
    private boolean redDotShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        // These flags let the window appear above the keyguard and ask the system to dismiss a
        // keyguard that is not secure.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setFullScreen();
        // Whenever the reported visibility lacks SYSTEM_UI_FLAG_FULLSCREEN, setFullScreen runs
        // again to restore the flags it sets.
        decorView.setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            setFullScreen();
                        }
                    }
                });
        setContentView(R.layout.lockscreen_activity);
        // Both fragments are created once here, and the adapter reuses them for pages 1 and 2.
        guideFragment = (LockScreenFragment) LockScreenFragment.newInstance();
        notificationFragment = (NotificationFragment) NotificationFragment.newInstance();
        pager = (ViewPagerFixed) findViewById(R.id.guide_container);
        pagerAdapter = new LockScreenPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // Starting on page 1 lets the user swipe left to page 0 to close, or right to page 2.
        pager.setCurrentItem(1);
        // A limit of 3 keeps every page of this at most three-page adapter alive once built.
        pager.setOffscreenPageLimit(3);
        pager.setOnPageChangeListener(this);

    }
    @Override
    public void onBackPressed() {
    }

    /**
     * On API 19 this hides the navigation bar in sticky immersive mode and makes the status bar
     * translucent. On API 21 and above it also lays content under the status bar and tints that
     * bar translucent black. Below API 19 nothing changes.
     */
    private void setFullScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(Color.parseColor("#33000000"));
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The stored page is used once. It is then reset to 1, so the next resume returns to the
        // middle page unless someone stores another value.
        // Until a page is stored, the clock page (1) opens, not the empty page 0.
        final int currentItem = PreferenceHelper.getInstance().getInt("lockscreen_set_page", 1);
        PreferenceHelper.getInstance().putInt("lockscreen_set_page", 1);
        KeyguardDismissActivity.finishExisting();
        pager.setCurrentItem(currentItem);
        setFullScreen();
        // While notification access is granted and the notification fragment has not been handed
        // out yet, the adapter is set again. Scrolling is blocked while the pages are rebuilt.
        if (AppUtils.isNotificationAccessEnabled(getApplicationContext()) && !redDotShown) {
            // The flag is stored before the pages are rebuilt.
            PreferenceHelper.getInstance().putBoolean("lock_screen_has_show_red_dot", true);
            pager.setNoScroll(true);
            // Dropping the views and setting the same adapter again makes the pager build its
            // pages through getItem, where page 2 can now be notificationFragment.
            pager.removeAllViewsInLayout();
            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(currentItem);
            pager.setNoScroll(false);
        }
    }

    /**
     * Ensures event_lockscreen_notification is sent at most once per activity instance.
     */
    private boolean notificationTracked = false;
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Set only in finish. onDestroy reads it to tell an explicit finish apart from other kinds of
     * destruction.
     */
    private boolean finishing = false;

    @Override
    protected void onDestroy() {
        // launchIfLocked runs only after finish was called; destruction by any other path skips
        // it.
        if (finishing) {
            KeyguardDismissActivity.launchIfLocked(this);
        }
        super.onDestroy();
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        if (position == 2 && !notificationTracked) {
            notificationTracked = true;
            AnalyticsManager.getInstance().trackEvent("event_lockscreen_notification");
        }
        // While notificationFragment has not yet been handed out, selecting page 2 stores 4 under
        // current_operation.
        if (position == 2) {
            if (!redDotShown) {
                PreferenceHelper.getInstance().putInt("current_operation", 4);
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // Acts only when the pager is idle on item 0. Then the screen closes and auto-clean is
        // checked.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            switch (pager.getCurrentItem()) {
                case 0:
                    AnalyticsManager.getInstance().trackEvent(
                            "event_lockscreen_slide_finish");
                    // finish sets finishing, so onDestroy will later call
                    // KeyguardDismissActivity.launchIfLocked.
                    finish();
                    SmartLockManager.getInstance().autoCleanIfDue();
                    break;
                case 1:
                case 2:
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void refreshPages() {
        if (pagerAdapter != null) {
            // With the default getItemPosition of FragmentStatePagerAdapter, pages that already
            // exist are kept as they are.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final Context getContext() {
        // Pages get the activity itself as their Context through LockScreenPage.getContext.
        return this;
    }

    @Override
    public void finish() {
        finishing = true;
        super.finish();
        // This must follow super.finish so the exit animation is replaced by fades.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }


    /**
     * Page 1 is the shared guide fragment and page 2 is the notification or clean page. Every
     * other position gets a new BundleFragment with empty arguments.
     */
    private final class LockScreenPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

        public LockScreenPagerAdapter(android.support.v4.app.FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Returning null saves no fragment states, so after a restore the pages are rebuilt
         * through getItem.
         */
        @Override
        public Parcelable saveState() {
            // No state need to be saved
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 1) {
                return guideFragment;
            } else if (position == 2) {
                // The choice is made when the page is built. redDotShown records that
                // notificationFragment was handed out.
                if (!AppUtils.isNotificationAccessEnabled(getApplicationContext())) {
                    return CleanFragment.newInstance();
                } else {
                    redDotShown = true;
                    return notificationFragment;
                }

            } else { // Null page
                final Bundle args = new Bundle();
                return BundleFragment.newInstance(args);
            }
        }

        @Override
        public int getCount() {
            // Below API 19 only pages 0 and 1 exist, so page 2 is never offered.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                return 2;
            } else {
                return 3;
            }
        }

    }


    /**
     * Forwards the count to the guide fragment's page view; this is skipped while that view is
     * null.
     */
    @Override
    public final void onRemainingChanged(int remaining) {
        if (guideFragment.page != null) {
            guideFragment.page.setNotificationCount(remaining);
        }
    }

    @Override
    public final void onClearAll() {
        if (guideFragment.page != null) {
            guideFragment.page.hideNotificationCount();
        }
    }

    @Override
    public final void setCurrentPage(int page) {
        // Indexes 3 and above are ignored. ViewPager clamps other values to the adapter's range,
        // and a request for 0 closes the activity once the pager settles.
        if (page < 3) {
            pager.setCurrentItem(page);
        }

    }
}
