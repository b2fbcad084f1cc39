/*
 * Hosts the home screen as two page controllers in one layout: a splash page drawn over a main
 * page. onCreate builds both, then either starts the splash countdown or calls
 * showShortcutAndUpgrade at once. When the splash presenter reports ready through
 * onPresenterReady, the splash is hidden and that same method runs, ending with the home page
 * shown. Lifecycle, menu and back events go to whichever page is showing, splash checked first. If
 * the app targets API 23 or higher and the confirm button has never been pressed, a non-cancelable
 * policy dialog is also shown over the screen.
 */
package com.dorvivia.clean.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.ads.cache.AdCacheManagerImpl;
import com.dorvivia.clean.base.BaseActivity;
import com.dorvivia.clean.shortcut.ShortcutActivity;
import com.dorvivia.clean.upgrade.UpgradeIntentService;
import com.dorvivia.clean.utils.PreferenceHelper;
import com.dorvivia.clean.utils.ShortcutUtils;
import com.dorvivia.clean.utils.ViewUtils;

public class HomeActivity extends BaseActivity implements BasePage.Callback {
    /**
     * Static, so it outlives each activity instance for the life of the process. Within a process,
     * only the first onCreate shows the splash unconditionally.
     */
    private static boolean splashShown = false;

    private SplashFragment splashController;
    private FrameLayout splashLayout;
    private LinearLayout mainLayout;
    private HomePage homeController;

    private boolean policyDialogShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        splashLayout = (FrameLayout) findViewById(R.id.splash_layout);

        mainLayout = (LinearLayout) findViewById(R.id.main_layout);

        // This activity is passed for both constructor arguments; it implements BasePage.Callback,
        // so the pages report onPresenterReady back here.
        splashController = new SplashFragment(this, this);
        splashController.onViewCreated(splashLayout);

        homeController = new HomePage(this, this);
        homeController.onViewCreated(mainLayout);

        // Example: first onCreate in the process gives splashShown false, so the splash shows. A
        // later onCreate shows it only if the ad cache's wait time is 0, whatever the value of the
        // wait time otherwise.
        boolean showAd = !splashShown || AdCacheManagerImpl.getInstance().getWaitTime(13) == 0;
        if (showAd) {
            splashShown = true;
            splashController.showSplash();
            splashController.startCountDown();
        } else {
            // With no splash, the shortcut check, the upgrade start and the home page show run now
            // instead of waiting for onPresenterReady.
            showShortcutAndUpgrade();
        }

        SharedPreferences prefs = App.getInstance().getSharedPreferences("splash", Context.MODE_PRIVATE);
        boolean shownPolicy = prefs.getBoolean("has_shown_policy", false);
        // Both conditions must hold: the has_shown_policy flag is still false and the app's target
        // SDK is at least 23.
        boolean showPolicy = !shownPolicy && App.getInstance().getApplicationInfo().targetSdkVersion >= 23;

        if (showPolicy) {
            policyDialogShowing = true;

            final PolicyListener policyListener = new PolicyListener() {
                @Override
                public void onPolicyAccepted() {
                    policyDialogShowing = false;
                    finish();
                }

                @Override
                public void onPolicyDeclined() {
                    policyDialogShowing = false;
                }
            };

            final View customView = LayoutInflater.from(this).inflate(R.layout.dialog_policy_splash, null, false);
            TextView tvDesc = (TextView) customView.findViewById(R.id.tv_desc);
            Spanned spanned = Html.fromHtml(getString(R.string.policy_desc));
            SpannableStringBuilder spannable = new SpannableStringBuilder(spanned);
            // Each link parsed from the HTML string is replaced over the same start, end and flags
            // by a URLSpan with the same URL. The only change is that it draws without an
            // underline.
            for (URLSpan urlSpan : spannable.getSpans(0, spanned.length(), URLSpan.class)) {
                int start = spannable.getSpanStart(urlSpan);
                int end = spannable.getSpanEnd(urlSpan);
                int flags = spannable.getSpanFlags(urlSpan);
                spannable.setSpan(new URLSpan(urlSpan.getURL()) {
                    @Override
                    public void onClick(View widget) {
                        super.onClick(widget);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                }, start, end, flags);
            }
            tvDesc.setText(spannable);
            // Without LinkMovementMethod, taps on the spans never reach URLSpan.onClick, so the
            // links would do nothing.
            tvDesc.setMovementMethod(LinkMovementMethod.getInstance());

            final AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this, R.style.TipsDialog)
                    .setView(customView)
                    .setCancelable(false);
            final AlertDialog dialog = builder.create();

            // The cancel button finishes the activity without saving has_shown_policy, so the
            // dialog appears again on the next launch.
            customView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    policyListener.onPolicyAccepted();
                    dialog.dismiss();
                }
            });
            // The confirm button writes has_shown_policy into the same "splash" preferences read
            // above, which stops the dialog on later launches. The activity stays open.
            customView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    App.getInstance().getSharedPreferences("splash", MODE_PRIVATE).edit().putBoolean("has_shown_policy", true).apply();
                    policyListener.onPolicyDeclined();
                    dialog.dismiss();
                }
            });

            dialog.show();

            // Example: on a screen 1080 px wide, 1080 * 0.88 = 950.4, cast to 950 px, centered,
            // with height fitting the content.
            Window window = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.88);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Carries the result of the two dialog buttons. The implementation in onCreate clears
     * policyDialogShowing in both cases, and onPolicyAccepted also finishes the activity.
     */
    public interface PolicyListener {
        void onPolicyAccepted();

        void onPolicyDeclined();
    }

    private void showShortcutAndUpgrade() {
        // The checks below read home_open_count before onShow (at the end) counts this show.
        if (homeController.activity != null) {
            Context context = homeController.activity;
            // Create the one-tap boost shortcut on the first home launch
            if (context != null && PreferenceHelper.getInstance().getLong("home_open_count", 0L) == 0L) {
                String label = context.getResources().getString(R.string.one_tap_boost_shortcut_label);
                if (ShortcutUtils.hasShortcut(context, label)) {
                    Toast.makeText(context, R.string.clean_shortcut_already_exist, Toast.LENGTH_LONG).show();
                } else {
                    Intent shortcutIntent = new Intent();
                    shortcutIntent.setAction("com.lbe.droid.clean.ACTION_LAUNCH_CLEAN_ASSISTANT");
                    shortcutIntent.setComponent(new ComponentName(context, ShortcutActivity.class));
                    ShortcutUtils.addShortcut(context, ViewUtils.decodeCleanerIcon(context.getResources()), label, shortcutIntent);
                    Toast.makeText(context, R.string.clean_create_clean_shortcut_successful, Toast.LENGTH_LONG).show();
                }
            }

            // Starts the upgrade service only once the stored count is at least 2, as read before
            // this show is counted.
            if (PreferenceHelper.getInstance()
                    .getLong("home_open_count") >= 2) {
                Intent upgradeIntent = new Intent(homeController.activity, UpgradeIntentService.class);
                if (homeController.activity != null) {
                    homeController.activity.startService(upgradeIntent);
                }
            }
        }

        // Runs even when the page has no activity, so the home page is shown from here on both the
        // splash path and the direct path.
        homeController.onShow();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns false, so no options menu is shown, until the home page is visible. The menu is
        // stored on the page before the presenter's onResume runs again, so that call sees the
        // attached menu.
        boolean created = false;
        if (homeController != null && homeController.pageShown) {
            if (homeController.activity != null) {
                homeController.activity.getMenuInflater().inflate(R.menu.menu_home, menu);
                homeController.menu = menu;
                if (homeController.presenter != null) {
                    homeController.presenter.onResume();
                }
                created = true;
            }
        }
        return created;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the home page is visible, it alone decides whether a menu item was handled.
        if (homeController != null && homeController.pageShown) {
            return homeController.onMenuItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //does nothing
    }

    @Override
    public void finish() {
        Runtime.getRuntime().gc();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // During the splash, back goes to the splash page and never reaches super, so it cannot
        // close the activity. Afterwards, super runs only if the home page is absent, hidden, or
        // its shouldHandleStartup returns true.
        if (splashController != null && splashController.pageShown) {
            splashController.shouldHandleStartup();
        } else if (homeController == null || !homeController.pageShown || homeController.shouldHandleStartup()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop is forwarded as onPause to one page only, the splash taking priority while it is
        // visible; onResume below uses the same order.
        if (splashController != null && splashController.pageShown) {
            splashController.onPause();
        } else if (homeController != null && homeController.pageShown) {
            homeController.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (splashController != null && splashController.pageShown) {
            splashController.onResume();
        } else if (homeController != null && homeController.pageShown) {
            homeController.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both pages are destroyed whether or not they are visible.
        if (splashController != null) {
            splashController.onDestroy();
        }
        if (homeController != null) {
            homeController.onDestroy();
        }
    }

    @Override
    public final void onPresenterReady(final BasePage page) {
        // Only the splash page's readiness does anything here. hideSplash runs only if the splash
        // is still visible, but showShortcutAndUpgrade runs either way.
        if (page instanceof SplashFragment) {
            if (splashController != null && splashController.pageShown) {
                splashController.hideSplash();
            }
            showShortcutAndUpgrade();
        }
    }
}
