package com.dorvivia.clean.notification.config;

import com.dorvivia.clean.App;
import com.dorvivia.clean.utils.MemoryUtils;

/**
 * Defaults for notification limits and timing. All durations are in milliseconds, and the device's
 * total memory picks between two profiles.
 */
public final class NotificationConfig {
    public long updateIntervalMillis;  // 配置缓存最大存活时长
    public long maxCacheBytes; // 预加载图标的文件缓存空间大小
    public int maxItems;      // 最多显示的Item个数
    public int usageThreshold; // 上报使用这些应用的最低阈值（只有大于这样的值才显示在通知列表里）
    public int batchSize;      // 每次增量扫描的应用数
    public long expireMillis;       // 老化时间周期（这个时间以上，把这个应用寿命降低）
    public float thresholdPercent; // 达到时定义为剩余内存下降
    public long quietPeriodMillis; // 最后一次前台后，不再弹出通知的时间
    public long delayMillis;
    public long retentionMillis;  // 最后一次提示通知后的时间
    public long reminderIntervalMillis;

    public NotificationConfig() {
        updateIntervalMillis = 12 * 60 * 60 * 1000L;  // 配置缓存最大存活时长
        maxCacheBytes = 300 * 1024 * 1024L; // 预加载图标的文件缓存空间大小
        long totalMemory = MemoryUtils.getTotalMemory(App.getInstance());
        // The threshold is 1 GiB (1,073,741,824 bytes), which still fits in an int. Larger devices
        // show more items with a lower usage threshold.
        if (totalMemory > 1024 * 1024 * 1024) {  // 内存大于1GB的机器
            maxItems = 10;      // 最多显示的Item个数
            usageThreshold = 60; // 上报使用这些应用的最低阈值（只有大于这样的值才显示在通知列表里）
            delayMillis = 2 * 60 * 60 * 1000L;
        } else {
            maxItems = 6;
            usageThreshold = 75;
            delayMillis= 2 * 60 * 60 * 1000L;
        }
        batchSize = 20;      // 每次增量扫描的应用数
        quietPeriodMillis = 8 * 60 * 60 * 1000L;
        thresholdPercent = 97; // 达到时定义为剩余内存下降
        reminderIntervalMillis = 12 * 60 * 60 * 1000L;
        expireMillis = 48 * 60 * 60 * 1000L;
        retentionMillis = 48 * 60 * 60 * 1000L;  // 最后一次提示通知后的时间
    }

    /**
     * Takes minutes, not milliseconds: 120 gives 7,200,000 ms, the same as the built-in 2-hour
     * default.
     */
    public final void setDelayMillis(long minutes) {
        delayMillis = minutes * 60 * 1000L;
    }
}
