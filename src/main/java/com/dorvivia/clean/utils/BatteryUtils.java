/*
 * Reads the sticky battery-status broadcast to report a charge percentage and a plugged-in flag.
 * getBatteryLevel registers a no-op receiver only to get the last sticky intent and then
 * unregisters it. isPluggedIn passes a null receiver, which returns that intent without
 * registering anything. Both return a default (0 or false) for a null context or a missing intent.
 */
package com.dorvivia.clean.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public final class BatteryUtils {
    public static int getBatteryLevel(Context context) {
        int level = 0;
        if (null != context) {
            try {
                BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
                    @Override
                    public final void onReceive(Context context, Intent intent) {
                        // noop
                    }
                };

                Intent intent = context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                if (intent != null) {
                    int batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                    int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    // Integer arithmetic truncates: level 57 on scale 255 gives 5700 / 255 = 22.
                    batteryLevel = (batteryLevel * 100) / batteryScale;
                    int batteryVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                    float realVoltage = (float) batteryVoltage;
                    // Readings between 3000 and 5000 are taken as millivolts and turned into
                    // volts; other readings are used as they are, so a raw 0 stays below the 3.72
                    // check.
                    if (batteryVoltage > 3000 && batteryVoltage < 5000) {
                        realVoltage = realVoltage / 1000;
                    }

                    if (realVoltage > 3.72f) {
                        // Worked case: level 500 with a voltage of 3800 mV gives 3.8 V and an
                        // estimate of (3.8 - 3.6) / 0.6 * 100 ≈ 33.3. The ratio is about 15, which
                        // is above 5, so the level becomes 50.
                        float realVoltageLevel = (realVoltage - 3.6f) / 0.5999999f * 100;
                        float errorValue = batteryLevel / realVoltageLevel;
                        if (errorValue > 5) {
                            // Reported level is far above the voltage-based estimate: scale it down
                            batteryLevel = (int) (batteryLevel / 10f);
                        }
                    }

                    // Clamps to 100: a level of 500 at 3.7 V skips the voltage check and returns
                    // 100.
                    if (batteryLevel > 100) {
                        level = 100;
                    } else {
                        level = batteryLevel;
                    }
                }
                // If unregisterReceiver throws IllegalArgumentException, the catch keeps the level
                // already computed.
                context.unregisterReceiver(batteryReceiver);
            } catch (IllegalArgumentException e) {
                //ignore
            }
        }
        return level;
    }

    public static boolean isPluggedIn(Context context) {
        try {
            Intent intent = null;
            if (null != context) {
                intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }
            if (null != intent) {
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                // Any other EXTRA_PLUGGED value returns false, including the default 0 used when
                // the extra is absent.
                if (plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB
                        || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
            // ignore me
        }
        return false;
    }
}
