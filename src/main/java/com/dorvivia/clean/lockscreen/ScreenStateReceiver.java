/*
 * Handles screen-on, screen-off and power-connected broadcasts. On screen on, it may track an
 * analytics event and, when app lock is enabled, start WatchDogService and turn worker protection
 * on. On screen off, it stops both. For every action it records lastScreenAction and, if smart
 * lock is enabled, launches LockScreenActivity, optionally only while the device is plugged in.
 */
package com.dorvivia.clean.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.dorvivia.clean.App;
import com.dorvivia.clean.applock.lock.LockManager;
import com.dorvivia.clean.applock.services.WatchDogService;
import com.dorvivia.clean.policy.PolicyManager;
import com.dorvivia.clean.service.DroidCleanService;
import com.dorvivia.clean.track.AnalyticsManager;
import com.dorvivia.clean.utils.BatteryUtils;
import com.dorvivia.clean.utils.PreferenceHelper;

public final class ScreenStateReceiver extends BaseBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (TextUtils.equals(action, Intent.ACTION_SCREEN_ON)) {
            // Each link of the policy chain is null-checked, so a missing policy or lock screen
            // section skips the event.
            if (PolicyManager.getInstance(context).getPolicy() != null && PolicyManager.getInstance(context).getPolicy().getLockScreen() != null && PolicyManager.getInstance(context).getPolicy().getLockScreen().isTrackScreenOn()) {
                AnalyticsManager.getInstance().trackEvent(
                        "event_on_screen_on");
            }

            boolean isAppLockEnabled = LockManager.isLockEnabled();
            if (isAppLockEnabled) {
                Log.d("Screen", "start watch");
                Intent serviceIntent = new Intent(context, WatchDogService.class);
                context.startService(serviceIntent);
                DroidCleanService.setWorkerProtection(App.getInstance(), true);
            }
        } else if (TextUtils.equals(action, Intent.ACTION_SCREEN_OFF)) {
            Log.d("Screen", "stop watch");
            Intent serviceIntent = new Intent(context, WatchDogService.class);
            context.stopService(serviceIntent);
            DroidCleanService.setWorkerProtection(App.getInstance(), false);
        }
        // The code from here runs for all three actions, so the lock screen can also launch on
        // screen off and on power connect.
        Log.d("ps-ad", "action : " + action);
         LockScreenActivity.lastScreenAction = action;

        boolean isLockScreenEnabled = PreferenceHelper.getInstance().getBoolean("is_smart_lock_enable");

        if (isLockScreenEnabled) {
            boolean onlyCharging = false;
            // Any failure while reading the rule, such as a null section in the chain, leaves
            // onlyCharging false.
            try {
                onlyCharging = PolicyManager.getInstance(App.getInstance()).getPolicy().getNotifyManage().getSmartLock().isOnlyShowLockScreenWhenCharging();
            } catch (Exception ignored) {}
            // Equivalent to !onlyCharging || plugged in. For example, with onlyCharging true and
            // the device unplugged, nothing is launched.
            if ((onlyCharging && BatteryUtils.isPluggedIn(context)) || !onlyCharging) {
                final Intent targetIntent = new Intent();
                targetIntent.setClass(context, LockScreenActivity.class);
                // A receiver's Context is not an activity, so FLAG_ACTIVITY_NEW_TASK is required.
                // Launch failures are ignored.
                targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(targetIntent);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    protected IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);// 设置最高优先级
        return filter;
    }
}
