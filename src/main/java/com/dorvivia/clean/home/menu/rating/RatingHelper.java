/*
 * Keeps the rating prompt's counters in preferences and opens the store or the prompt screen. The
 * back-to-home exit count is read and written through PreferenceHelper, and shouldShowRating turns
 * true once it reaches 3: stored counts 0, 1 and 2 give false, and the third increment makes it
 * true. openStore prefers the Play Store app and falls back to the web page. The singleton only
 * holds the application context; the static methods do not use it.
 */
package com.dorvivia.clean.home.menu.rating;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorvivia.clean.App;
import com.dorvivia.clean.track.AnalyticsManager;
import com.dorvivia.clean.utils.PreferenceHelper;

public class RatingHelper {
    private static RatingHelper instance;
    public Context context;

    /**
     * Double-checked creation with the application context, so the instance never holds an
     * activity.
     */
    public static RatingHelper getInstance() {
        if (instance == null) {
            synchronized (RatingHelper.class) {
                if (instance == null) {
                    instance = new RatingHelper(App.getInstance().getApplicationContext());
                }
            }
        }
        return instance;
    }

    private RatingHelper(Context context) {
        this.context = context;
    }

    public static void markRatingShown() {
        PreferenceHelper.getInstance().putBoolean("has_shown", true);
    }

    public static void incrementExitByBackHomeTimes() {
        // The pre-increment stores the new value: a stored 2 becomes 3.
        long exitTimes = PreferenceHelper.getInstance().getLong("exit_by_back_home_times", 0);
        PreferenceHelper.getInstance().putLong("exit_by_back_home_times", ++exitTimes);
    }

    public static boolean shouldShowRating() {
        long exitTimes = PreferenceHelper.getInstance().getLong("exit_by_back_home_times", 0);
        return exitTimes >= 3;
    }

    public static void openStore(Context context) {
        String appPackageName = context.getPackageName();
        try {
            // A launch intent names the Play Store app as its target, so reusing it as a VIEW of
            // the market URI opens this app's page there; it is null when that app is not
            // installed.
            Intent startMarket = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
            if (startMarket != null) {
                startMarket.setData(Uri.parse("market://details?id=" + appPackageName));
                startMarket.setAction("android.intent.action.VIEW");
                // FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity.
                startMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(startMarket);
            } else {
                openWebStore(context, appPackageName);
            }
        } catch (ActivityNotFoundException e) {
            openWebStore(context, appPackageName);
        }
    }

    /**
     * market carries the package name; if no app handles the link, nothing happens.
     */
    private static void openWebStore(Context context, String market) {
        try {
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + market)));
        } catch (ActivityNotFoundException e) {
            // ignore
        }
    }

    public static void showRatingGuide(Context context) {
        AnalyticsManager.getInstance().trackEvent("event_show_rating_guide");
        Intent ratingIntent = new Intent(context, RatingGuideActivity.class);
        // FLAG_ACTIVITY_SINGLE_TOP reuses an instance already on top instead of stacking another.
        // No new-task flag is set, so context should be an Activity.
        ratingIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(ratingIntent);
    }
}
