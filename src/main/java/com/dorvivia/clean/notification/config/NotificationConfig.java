/*
 * Holds reminder intervals and trigger thresholds for notifications, all set by the constructor;
 * intervals are in milliseconds, and the running-app and memory-usage limits depend on the
 * device's total memory.
 */
package com.dorvivia.clean.notification.config;

import com.dorvivia.clean.App;
import com.dorvivia.clean.utils.MemoryUtils;

public final class NotificationConfig {
    public long junkReminderIntervalMillis;
    public long minJunkBytes;
    public int runningAppsThreshold;
    public int memoryUsageThreshold;
    public int lowBatteryLevel;
    public long smartLockReminderIntervalMillis;
    public float temperatureThreshold;
    public long lowBatteryReminderIntervalMillis;
    public long boostReminderIntervalMillis;
    public long centerReminderIntervalMillis;
    public long temperatureReminderIntervalMillis;

    public NotificationConfig() {
        // 12 hours is 43,200,000 ms; the trailing L makes each product a long.
        junkReminderIntervalMillis = 12 * 60 * 60 * 1000L;
        // 300 * 1024 * 1024 gives 314,572,800 bytes.
        minJunkBytes = 300 * 1024 * 1024L;
        long totalMemory = MemoryUtils.getTotalMemory(App.getInstance());
        // The bound 1024 * 1024 * 1024 = 1,073,741,824 still fits in an int, so it compares with
        // the long total without overflow.
        if (totalMemory > 1024 * 1024 * 1024) {  // 内存大于1GB的机器
            runningAppsThreshold = 10;
            memoryUsageThreshold = 60;
            boostReminderIntervalMillis = 2 * 60 * 60 * 1000L;
        } else {
            runningAppsThreshold = 6;
            memoryUsageThreshold = 75;
            boostReminderIntervalMillis= 2 * 60 * 60 * 1000L;
        }
        lowBatteryLevel = 20;
        lowBatteryReminderIntervalMillis = 8 * 60 * 60 * 1000L;
        temperatureThreshold = 97;
        temperatureReminderIntervalMillis = 12 * 60 * 60 * 1000L;
        smartLockReminderIntervalMillis = 48 * 60 * 60 * 1000L;
        centerReminderIntervalMillis = 48 * 60 * 60 * 1000L;
    }

    /**
     * Converts minutes to milliseconds, replacing the constructor's value; for example, 90 gives
     * 5,400,000.
     */
    public final void setBoostReminderIntervalMinutes(long minutes) {
        boostReminderIntervalMillis = minutes * 60 * 1000L;
    }
}
