/*
 * When the screen turns off, a pre-schedule scan starts in the background, but only if the next
 * schedule time saved in preferences is due and the battery is at least 30 % or its level is
 * unknown. isScheduleDue reads "next_schedule_update_time", which ScanStatusUpdater sets two hours
 * ahead after each Pre_Schedule run. registerScreenStatusReceiver must run before any screen event
 * can start such a scan.
 */
package com.dorvivia.clean.cleaner.scan.optimize;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dorvivia.clean.App;
import com.dorvivia.clean.cleaner.scanutil.CleanUtils;
import com.dorvivia.clean.cleaner.task.CleanTaskFactory;
import com.dorvivia.clean.utils.PreferenceHelper;

public final class ScanItemOptimizer {

    public static boolean isScheduleDue() {
        boolean due = true;
        long longValue = PreferenceHelper.getInstance().getLong("next_schedule_update_time", 0L);
        // 0 means no schedule has been saved yet, so due stays true.
        if (longValue > 0L) {
            long currentTimeMillis = System.currentTimeMillis();
            new StringBuilder("当前时间为:").append(CleanUtils.formatTimestamp(App.getInstance(), currentTimeMillis)).append("，截止时间为:").append(CleanUtils.formatTimestamp(App.getInstance(), longValue));
            // 距离下次计划时间不足两小时时不需要更新
            if (currentTimeMillis <= longValue && longValue - currentTimeMillis < 7200000L) {
                // Not due only while the deadline lies ahead by less than 7200000 ms. Example: a
                // deadline set just now is 7199990 ahead, so it is not due. A deadline already
                // passed is due, and so is one more than two hours ahead.
                due = false;
            }
        }
        return due;
    }

    /**
     * Called once by CleanerService, whose process runs the pre-schedule scans.
     */
    public static void registerScreenStatusReceiver(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // The receiver stays registered on the given context and handles both screen-on and
        // screen-off.
        context.registerReceiver(new ScreenStatusReceiver((byte) 0), filter);
    }

    public static final class ScreenStatusReceiver extends BroadcastReceiver {
        private ScreenStatusReceiver() {
        }

        /**
         * The byte argument is ignored; it only gives outside code a way to call the private
         * no-argument constructor.
         */
        public ScreenStatusReceiver(byte ignored) {
            this();
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Screen-on events do nothing.
            if ("android.intent.action.SCREEN_ON".equals(intent.getAction())) {
                return;
            }
            // isScheduleDue runs on the broadcast thread. The battery read and the scan run on new
            // threads, so onReceive returns at once.
            if ("android.intent.action.SCREEN_OFF".equals(intent.getAction()) && ScanItemOptimizer.isScheduleDue()) {
                (new Thread() {
                    @Override
                    public final void run() {
                        int batteryLevel = CleanUtils.getBatteryLevel(App.getInstance());
                        // -1 means the level could not be read, and the scan still runs. Example:
                        // 29 skips the scan, 30 runs it.
                        if (batteryLevel == -1 || batteryLevel >= 30) {
                            (new Thread() {
                                @Override
                                public final void run() {
                                    try {
                                        // Any exception from the scan is swallowed, so the thread
                                        // ends without reporting it.
                                        CleanTaskFactory.createPreScheduleTask().scan();
                                    } catch (Exception e) {
                                    }
                                }
                            }).start();
                        }
                    }
                }).start();
            }
        }
    }
}
