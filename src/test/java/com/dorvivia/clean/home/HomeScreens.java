package com.dorvivia.clean.home;

import android.content.Context;
import android.view.View;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.Waits;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Starts HomeActivity the way the launcher does and waits for its pages. */
final class HomeScreens {
    private HomeScreens() {
    }

    /** A fresh process: the splash has not been shown yet. */
    static void newProcess() {
        ReflectionHelpers.setStaticField(HomeActivity.class, "splashShown", false);
    }

    static void acceptPolicy() {
        App.getInstance().getSharedPreferences("splash", Context.MODE_PRIVATE).edit()
                .putBoolean("has_shown_policy", true).commit();
    }

    /** Starts HomeActivity with the policy accepted and waits until the splash has handed over to the home page. */
    static HomeActivity startHome() throws InterruptedException {
        newProcess();
        acceptPolicy();
        final HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        Waits.idleUntil(() -> activity.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
        ShadowLooper.idleMainLooper();
        return activity;
    }
}
