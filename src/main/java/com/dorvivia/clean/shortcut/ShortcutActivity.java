/*
 * Invisible launcher for the boost shortcut. It stores 2 as the current operation, logs a click
 * event, and may preload ads with arguments 1 and 8; the 8 matches the listener id
 * ShortcutAdActivity uses. It then starts the rocket overlay and finishes at once, and the overlay
 * carries on by itself after this activity is gone.
 */
package com.dorvivia.clean.shortcut;

import android.os.Bundle;
import android.util.Log;

import com.dorvivia.clean.ads.cache.AdCacheManagerImpl;
import com.dorvivia.clean.base.BaseActivity;
import com.dorvivia.clean.track.AnalyticsManager;
import com.dorvivia.clean.utils.DisplayUtils;
import com.dorvivia.clean.utils.PreferenceHelper;

public class ShortcutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreferenceHelper.getInstance().putInt("current_operation", 2);
        AnalyticsManager.getInstance().trackEvent("event_on_click_shortcut_boost");


        if (DisplayUtils.shouldPreloadAds(this)) {
            AdCacheManagerImpl.getInstance().loadAds(1, 8);
        }

        // The log only records the outcome; the activity finishes whether or not the overlay was
        // shown.
        if (!BoostRocketOverlay.getInstance().showRocket()) {
            Log.d("ShortcutActivity", "onCreate: show animation failed.");
        } else {
            Log.d("ShortcutActivity", "onCreate: show animation.");
        }
        finish();
    }
}
