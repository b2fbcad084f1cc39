/*
 * A background thread that compares the stored version_code preference with 34 and runs the
 * upgrade steps once. A stored 0 first records first_launch_time. Below 34, it may reset the guide
 * flags, then stores 34 and reports the old version to analytics, so later runs skip the block.
 */
package com.dorvivia.clean.home;

import android.support.v4.util.ArrayMap;

import com.dorvivia.clean.track.AnalyticsManager;
import com.dorvivia.clean.utils.PreferenceHelper;

import java.util.Map;

final class VersionUpgradeThread extends Thread {
    final SplashFragment fragment;

    VersionUpgradeThread(SplashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        int oldVc = PreferenceHelper.getInstance().getInt("version_code");

        if (oldVc == 0) {
            PreferenceHelper.getInstance().putLong("first_launch_time", System.currentTimeMillis());
        }

        // Example: a stored 0 or 33 runs this block once, and once 34 is written it is skipped.
        // With smart lock off, the guide page and dialog are marked unshown and first_launch_time
        // is overwritten with the current time.
        if (oldVc < 34) {
            if (!PreferenceHelper.getInstance().getBoolean("is_smart_lock_enable")) {
                PreferenceHelper.getInstance().putBoolean("has_show_guide_page", false);
                PreferenceHelper.getInstance().putBoolean("has_show_guide_dialog", false);
                PreferenceHelper.getInstance().putLong("first_launch_time",
                        System.currentTimeMillis());
            }

            // The new version is written before the analytics calls, so the upgrade counts as done
            // even if tracking fails afterwards.
            PreferenceHelper.getInstance().putInt("version_code", 34);
            Map<String, Object> params = new ArrayMap<>();
            params.put("old_version", String.valueOf(oldVc));
            AnalyticsManager.getInstance().identifyUser(params);

            Map values = new ArrayMap<>();
            values.put("old_version", String.valueOf(oldVc));
            values.put("flavor", "");
            values.put("channel", "A0");
            values.put("version_code", "34");
            values.put("version_name", "1.0.4437");
            AnalyticsManager.getInstance().trackEvent("event_user_version_upgrade",
                    values);
        }
    }
}
