/*
 * A process-wide singleton that decides when to post reminder notifications for low battery,
 * memory use, CPU temperature, junk size, smart lock and notification access. Battery,
 * user-present and connectivity broadcasts reach BatteryStatsReceiver, scan results reach onEvent,
 * and policy results reach onPolicyUpdated, which fills config with the thresholds and intervals
 * that shouldNotify and the checks compare against. Every reminder is shown through
 * generalNotification, may highlight an entry in persistentNotification, and writes a per-group
 * state through setNotifyTypeState, so clicks and preference changes can later cancel or
 * unhighlight only the reminder that is still recorded. The public fields generalNotification,
 * persistentNotification, config and handler are not set by the constructor, and every callback
 * uses them without null checks, so they must be assigned before any broadcast or listener call
 * arrives.
 */
package com.dorvivia.clean.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.battery.model.AppItem;
import com.dorvivia.clean.battery.model.BatteryResult;
import com.dorvivia.clean.battery.model.PowerEstimator;
import com.dorvivia.clean.boost.ProcessCleaner;
import com.dorvivia.clean.boost.CleanTaskRecorder;
import com.dorvivia.clean.boost.model.AppTaskInfo;
import com.dorvivia.clean.cleaner.CleanMessage;
import com.dorvivia.clean.cleaner.CleanScene;
import com.dorvivia.clean.cleaner.cleanevent.CleanEventListener;
import com.dorvivia.clean.cleaner.scan.model.export.ExportTotalScanInfo;
import com.dorvivia.clean.cleaner.scanutil.CleanRecord;
import com.dorvivia.clean.cleaner.scanutil.CleanWhitelist;
import com.dorvivia.clean.cleaner.service.CleanResultReceiver;
import com.dorvivia.clean.cleaner.service.CleanServiceManager;
import com.dorvivia.clean.policy.PolicyManager;
import com.dorvivia.clean.policy.module.AppPolicy;
import com.dorvivia.clean.policy.module.Battery;
import com.dorvivia.clean.policy.module.Huge;
import com.dorvivia.clean.policy.module.Junk;
import com.dorvivia.clean.policy.module.Memory;
import com.dorvivia.clean.policy.module.NotificationCenter;
import com.dorvivia.clean.policy.module.NotifyManage;
import com.dorvivia.clean.policy.module.SmartLock;
import com.dorvivia.clean.policy.module.Tempurature;
import com.dorvivia.clean.policy.module.Tiny;
import com.dorvivia.clean.notification.config.NotificationConfig;
import com.dorvivia.clean.utils.AppUtils;
import com.dorvivia.clean.utils.CpuTemperatureReader;
import com.dorvivia.clean.utils.DisplayUtils;
import com.dorvivia.clean.utils.MemoryUtils;
import com.dorvivia.clean.utils.PreferenceHelper;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Receives callbacks as a clean-event, notification-action, policy and preference listener. Each
 * callback only reads or updates preferences and the shared fields below.
 */
public class NotificationService implements CleanEventListener, GeneralNotification.ActionListener, PolicyManager.PolicyListener, PreferenceHelper.PreferenceListener {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static NotificationService instance;
    /**
     * Shows and cancels the popup reminders by type. Types 258 to 263 are passed through
     * GeneralNotification.getNotificationId to get the id that is cancelled.
     */
    public GeneralNotification generalNotification;
    /**
     * Gets its boost, clean or battery entry highlighted when the matching reminder is shown. The
     * entry is unhighlighted again by onAction or by a finished operation in onPreferenceChanged.
     */
    public PersistentNotification persistentNotification;
    public BatteryStatsReceiver batteryStatsReceiver;
    /**
     * Thresholds and intervals read by every check. onPolicyUpdated overwrites only the parts
     * present in the policy.
     */
    public NotificationConfig config;
    /**
     * Runs policyRefreshRunnable, which posts itself again after each run.
     */
    public Handler handler;
    /**
     * Last CPU reading, so the temperature notification shows the same value that was compared
     * with the threshold.
     */
    private int cpuTemperature;
    /**
     * Last policy received; while it is null or its ttl is not positive, refreshes wait the 4-hour
     * default.
     */
    private AppPolicy appPolicy;
    /**
     * Keeps a second boost scan thread from starting while one is still running; the thread clears
     * it in its finally block.
     */
    boolean isBoostScanning = false;
    /**
     * Memory use in percent, written by the boost thread. When the check is skipped it keeps its
     * previous value.
     */
    long memoryUsage = 0;
    /**
     * Asks for a fresh policy, then schedules itself again with the same delay rule as
     * scheduleNextCheck.
     */
    private Runnable policyRefreshRunnable = new Runnable() {
        @Override
        public final void run() {
            PolicyManager.getInstance(App.getInstance()).refreshPolicyAsync();
            // ttl is in hours: a ttl of 6 gives 6 × 3,600,000 = 21,600,000 ms, while no policy or
            // a ttl of 0 gives 4 hours = 14,400,000 ms.
            if (NotificationService.this.appPolicy == null || NotificationService.this.appPolicy.getTtl() <= 0) {
                NotificationService.this.handler.postDelayed(NotificationService.this.policyRefreshRunnable, TimeUnit.HOURS.toMillis(4));
            } else {
                NotificationService.this.handler.postDelayed(NotificationService.this.policyRefreshRunnable, NotificationService.this.appPolicy.getTtl() * TimeUnit.HOURS.toMillis(1));
            }
        }
    };
    /**
     * Holds the latest battery percent. checkBatteryLevel sets it just before it may start
     * lowBatteryRunnable, which passes it to PowerEstimator; it is 100 until the first battery
     * broadcast.
     */
    private int batteryLevelThreshold = 100;
    /**
     * Runs on its own thread and sorts the running tasks into manual and auto items. It then
     * estimates how long stopping the manual ones could add and shows the low-battery reminder
     * with that estimate.
     */
    private Runnable lowBatteryRunnable = new Runnable() {
        @Override
        public final void run() {
            BatteryResult batteryResult = new BatteryResult();
            ProcessCleaner processCleaner = new ProcessCleaner(NotificationService.this.context);
            List<AppTaskInfo> scanTasks = processCleaner.scanTasks(1, CleanTaskRecorder.Scene.Battery_Saver);
            if (scanTasks != null && scanTasks.size() > 0) {
                List<String> whitelistPackages = processCleaner.whitelist.getUserWhitelist();
                for (AppTaskInfo appTaskInfo : scanTasks) {
                    try {
                        // Excluded packages are skipped; if the exclusion check throws, the task
                        // is kept.
                        if (AppUtils.isExcludedPackage(appTaskInfo.packageName)) {
                            continue;
                        }
                    } catch (Exception e) {
                    }
                    if (!TextUtils.equals("com.google.android.gms", appTaskInfo.packageName)) {
                        // State 2 when the cleaner's own whitelist covers the uid and package,
                        // otherwise 1 when the user whitelist lists the package, otherwise 0. For
                        // example, a package only on the user whitelist gets 1.
                        int state = processCleaner.isWhitelisted(appTaskInfo.uid, appTaskInfo.packageName) ? 2 : 0;
                        if (state != 2 && whitelistPackages.contains(appTaskInfo.packageName)) {
                            state = 1;
                        }
                        AppItem appItem = new AppItem(state, appTaskInfo);
                        // The app's own package is never listed.
                        if (!TextUtils.equals(appItem.taskInfo.packageName, App.getInstance().getPackageName())) {
                            // Only state 0 goes to the manual list; states 1 and 2 both go to the
                            // auto list.
                            switch (state) {
                                case 0:
                                    batteryResult.addManualItem(appItem);
                                    break;
                                default:
                                    batteryResult.addAutoItem(appItem);
                                    break;
                            }
                        }
                    }
                }
            }
            // Records state 0 for type 261 so checkBatteryLevel and onPreferenceChanged can later
            // cancel this reminder only while it is still the one recorded for its group.
            NotificationService.setNotifyTypeState(261, 0);
            NotificationService.this.persistentNotification.setBatteryHighlighted(true);
            // Default text, kept when there are no manual items or the estimate is not positive.
            String string = NotificationService.this.context.getString(R.string.notification_desc_low_battery);
            if (batteryResult.manualItems != null && batteryResult.manualItems.size() > 0) {
                // The estimate is truncated to whole minutes. For example, 150.7 becomes 150,
                // which is not a whole hour, so desc2 gets 2 and 30; 45 gives desc with 45; 120
                // gives desc3 with 2.
                float estimatePower = PowerEstimator.estimatePower(NotificationService.this.batteryLevelThreshold, batteryResult);
                if (estimatePower > 0.0f) {
                    int minutes = (int) estimatePower;
                    if (minutes < 60) {
                        string = App.getInstance().getResources().getString(R.string.notification_battery_save_desc, new Object[]{Integer.valueOf(minutes % 60)});
                    } else if (minutes % 60 == 0) {
                        string = App.getInstance().getResources().getString(R.string.notification_battery_save_desc3, new Object[]{Integer.valueOf(minutes / 60)});
                    } else {
                        string = App.getInstance().getResources().getString(R.string.notification_battery_save_desc2, new Object[]{Integer.valueOf(minutes / 60), Integer.valueOf(minutes % 60)});
                    }
                }
            }
            NotificationService.this.generalNotification.showLowBatteryNotification(string);
        }
    };
    /**
     * The application context taken in the constructor, used for strings, memory queries and task
     * scans.
     */
    public Context context;

    /**
     * Does nothing for the first hour after first_launch_time. Math.abs makes a clock set behind
     * that time count as well. After that it handles battery changes and three wake-up or network
     * actions.
     */
    public final class BatteryStatsReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (Math.abs(System.currentTimeMillis() - PreferenceHelper.getInstance().getLong("first_launch_time")) >= 3600000) {
                    switch (intent.getAction()) {
                        case "android.intent.action.BATTERY_CHANGED":
                            int level = intent.getIntExtra("level", -1);
                            int scale = intent.getIntExtra("scale", -1);
                            int status = intent.getIntExtra("status", -1);
                            // Level scaled to percent with integer division; for example, level 45
                            // on scale 50 gives 90.
                            int percent = (level * 100) / scale;
                            // checkBatteryLevel runs first on every battery broadcast because it
                            // updates the threshold and may start the low-battery thread.
                            // Charging-complete is shown only when that thread was not started,
                            // the status is charging or full, and the level is exactly 100.
                            if (!NotificationService.this.checkBatteryLevel(percent) && (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) && percent == 100 && NotificationService.this.shouldNotify("is_notification_charging_reminder_enable", "send_charging_complete_last_time")) {
                                GeneralNotification.doNothing();
                            }
                            // A battery broadcast never runs the memory, temperature, scan or
                            // smart lock checks below.
                            return;
                        // These three actions share one path: a background boost check, then a
                        // synchronous temperature check, then a possible junk scan, then the smart
                        // lock and notification-center prompts.
                        case "android.intent.action.USER_PRESENT":
                        case "android.net.conn.CONNECTIVITY_CHANGE":
                        case "android.net.wifi.STATE_CHANGE":
                            // Only the temperature branch sets this flag. The boost thread runs on
                            // its own, so a boost reminder does not hold back the scan.
                            boolean notified = false;
                            if (!NotificationService.this.isBoostScanning) {
                                NotificationService.this.isBoostScanning = true;
                                new Thread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        boolean memoryHigh;
                                        int runningCount = 0;
                                        try {
                                        ProcessCleaner processCleaner = new ProcessCleaner(App.getInstance());
                                        List<AppTaskInfo> scanTasks = processCleaner.scanTasks(2, CleanTaskRecorder.Scene.Boost);
                                        List<String> whitelistPackages = processCleaner.whitelist.getUserWhitelist();
                                        if (scanTasks != null && scanTasks.size() > 0) {
                                            // Removes the app itself, tasks on the cleaner
                                            // whitelist and packages on the user whitelist.
                                            // runningCount is the number left, and stays 0 when
                                            // the scan finds nothing.
                                            Iterator<AppTaskInfo> it = scanTasks.iterator();
                                            while (it.hasNext()) {
                                                AppTaskInfo next = it.next();
                                                if (TextUtils.equals(next.packageName, App.getInstance().getPackageName())) {
                                                    it.remove();
                                                } else if (processCleaner.isWhitelisted(next.uid, next.packageName)) {
                                                    it.remove();
                                                } else if (whitelistPackages.contains(next.packageName)) {
                                                    it.remove();
                                                }
                                            }
                                            runningCount = scanTasks.size();
                                        }
                                        // Skipped within 180,000 ms (3 minutes) of a one-key
                                        // boost, when the reminder is off or its interval has not
                                        // passed, or when total memory reads 0, which would
                                        // otherwise divide by zero below.
                                        if (Math.abs(PreferenceHelper.getInstance().getLong("last_one_key_boost_time") - System.currentTimeMillis()) < 180000 || !NotificationService.this.shouldNotify("is_notification_memory_reminder_enable", "send_boost_last_time") || MemoryUtils.getTotalMemory(NotificationService.this.context) == 0) {
                                            memoryHigh = false;
                                        } else {
                                            // Integer percent used. For example, available
                                            // 1,610,612,736 of 4,294,967,296 bytes gives 37
                                            // percent free after truncation, so usage is 63.
                                            NotificationService.this.memoryUsage = 100L - ((MemoryUtils.getAvailableMemory(NotificationService.this.context) * 100L) / MemoryUtils.getTotalMemory(NotificationService.this.context));
                                            // Either a high usage or enough remaining running apps
                                            // triggers the reminder.
                                            if (NotificationService.this.memoryUsage >= NotificationService.this.config.memoryUsageThreshold || runningCount >= NotificationService.this.config.runningAppsThreshold) {
                                                memoryHigh = true;
                                            } else {
                                                memoryHigh = false;
                                            }
                                        }
                                        if (memoryHigh) {
                                            // Type 258 is recorded with state 4, the value
                                            // onPreferenceChanged checks before it cancels it.
                                            NotificationService.setNotifyTypeState(258, 4);
                                            NotificationService.this.persistentNotification.setBoostHighlighted(true);
                                            NotificationService.this.generalNotification.showBoostNotification(NotificationService.this.memoryUsage);
                                        }
                                        } finally {
                                            // Cleared even if the scan throws, so later broadcasts
                                            // can start a new scan.
                                            NotificationService.this.isBoostScanning = false;
                                        }
                                    }
                                }).start();
                            }
                            boolean isHot;
                            // Uses the same 3-minute boost quiet period as the memory check, with
                            // its own enable key and interval.
                            if (Math.abs(PreferenceHelper.getInstance().getLong("last_one_key_boost_time") - System.currentTimeMillis()) < 180000 || !NotificationService.this.shouldNotify("is_notification_temperature_reminder_enable", "send_cpu_temperature_last_time")) {
                                isHot = false;
                            } else {
                                NotificationService.this.cpuTemperature = CpuTemperatureReader.getTemperature();
                                // temperatureThreshold holds the policy's "over high" temperature
                                // value.
                                if (NotificationService.this.cpuTemperature >= NotificationService.this.config.temperatureThreshold) {
                                    isHot = true;
                                } else {
                                    isHot = false;
                                }
                            }
                            if (isHot) {
                                // Type 259 is recorded with state 1. This is the only reminder on
                                // this path that also stops the junk scan from starting.
                                NotificationService.setNotifyTypeState(259, 1);
                                NotificationService.this.generalNotification.showTemperatureNotification(NotificationService.this.cpuTemperature);
                                notified = true;
                            }
                            if (!notified) {
                                boolean scanDue = false;
                                // Due only when the clean reminder is on and its interval has
                                // passed, and the last scan is unset or at least one hour
                                // (3,600,000 ms) away in either direction.
                                if (PreferenceHelper.getInstance().getBoolean("is_notification_clean_reminder_enable") && NotificationService.this.isCleanReminderEnabled()
                                        && (PreferenceHelper.getInstance().getLong("last_scan_time") == 0 || Math.abs(PreferenceHelper.getInstance().getLong("last_scan_time") - System.currentTimeMillis()) >= 3600000)) {
                                    // Written before the scan starts, so a scan that fails still
                                    // waits a full hour before the next try.
                                    PreferenceHelper.getInstance().putLong("last_scan_time", System.currentTimeMillis());
                                    scanDue = true;
                                }
                                if (scanDue) {
                                    // The scan runs off the receiver thread, and any failure to
                                    // reach the clean service is dropped. Results go to the
                                    // CleanResultReceiver registered under the returned id.
                                    new Thread() {
                                        @Override
                                        public final void run() {
                                            try {
                                                int scanId = CleanServiceManager.getInstance().getCleanService().addResultReceiver(new CleanResultReceiver());
                                                CleanServiceManager.getInstance().getCleanService().startScan(scanId);
                                            } catch (Exception e) {
                                            }
                                        }
                                    }.start();
                                }
                            }
                            // Runs on every one of these three actions, whatever the checks above
                            // showed.
                            NotificationService.this.checkSmartLockAndCenter();
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }

    /**
     * Keeps only the application context, so the long-lived singleton holds no activity.
     */
    private NotificationService(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Double-checked locking, so only the first callers contend for the class lock.
     */
    public static NotificationService getInstance() {
        if (instance == null) {
            synchronized (NotificationService.class) {
                if (instance == null) {
                    instance = new NotificationService(App.getInstance().getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * A click on a reminder's action clears the persistent highlight for that type. Types 258 and
     * 259 both clear the boost highlight.
     */
    @Override
    public final void onAction(int action) {
        switch (action) {
            case 258:
                this.persistentNotification.setBoostHighlighted(false);
                return;
            case 259:
                this.persistentNotification.setBoostHighlighted(false);
                return;
            case 260:
                this.persistentNotification.setCleanHighlighted(false);
                return;
            case 261:
                this.persistentNotification.setBatteryHighlighted(false);
                return;
            default:
                return;
        }
    }

    /**
     * Same delay rule as policyRefreshRunnable, used after both a successful and a failed policy
     * load.
     */
    private void scheduleNextCheck() {
        if (this.appPolicy == null || this.appPolicy.getTtl() <= 0) {
            this.handler.postDelayed(this.policyRefreshRunnable, TimeUnit.HOURS.toMillis(4));
        } else {
            this.handler.postDelayed(this.policyRefreshRunnable, this.appPolicy.getTtl() * TimeUnit.HOURS.toMillis(1));
        }
    }

    /**
     * Stores the policy and copies each section that is present into config. Interval values are
     * multiplied by 60,000, turning minutes into milliseconds; for example, 30 becomes 1,800,000
     * ms. Missing sections leave earlier values in place.
     */
    @Override
    public final void onPolicyUpdated(AppPolicy policy) {
        this.appPolicy = policy;
        NotifyManage notifyManage = policy.getNotifyManage();
        Log.d("NotificationPolicy", "notifyManage:" + notifyManage);
        if (notifyManage != null) {
            Battery battery = notifyManage.getBattery();
            if (battery != null) {
                Log.d("NotificationPolicy", "battery.getNotifyInterval:" + battery.getNotifyInterval());
                Log.d("NotificationPolicy", "battery.getLevel:" + battery.getLevel());
                this.config.lowBatteryReminderIntervalMillis = battery.getNotifyInterval() * 60L * 1000L;
                // lowBatteryLevel is the battery percent at or below which the low-battery
                // reminder may show.
                this.config.lowBatteryLevel = battery.getLevel();
            }
            Junk junk = notifyManage.getJunk();
            if (junk != null) {
                Log.d("NotificationPolicy", "junk.getJunkSize:" + junk.getJunkSize());
                Log.d("NotificationPolicy", "junk.getNotifyInterval:" + junk.getNotifyInterval());
                // Compared in onEvent with the total junk size of a finished scan.
                this.config.minJunkBytes = junk.getJunkSize();
                this.config.junkReminderIntervalMillis = junk.getNotifyInterval() * 60L * 1000L;
            }
            Memory memory = notifyManage.getMemory();
            if (memory != null) {
                // devices with more than 1 GB of memory use the "huge" settings
                if (MemoryUtils.getTotalMemory(App.getInstance()) > 1073741824L) {
                    Huge huge = memory.getHuge();
                    if (huge != null) {
                        Log.d("NotificationPolicy", "huge.getUsage:" + huge.getUsage());
                        Log.d("NotificationPolicy", "huge.getNotifyInterval:" + huge.getNotifyInterval());
                        Log.d("NotificationPolicy", "huge.getRunApps:" + huge.getRunApps());
                        this.config.memoryUsageThreshold = huge.getUsage();
                        // The boost interval goes through a setter, while the other intervals are
                        // written as milliseconds directly. shouldNotify reads
                        // boostReminderIntervalMillis.
                        this.config.setBoostReminderIntervalMinutes(huge.getNotifyInterval());
                        this.config.runningAppsThreshold = huge.getRunApps();
                    }
                } else {
                    Tiny tiny = memory.getTiny();
                    if (tiny != null) {
                        Log.d("NotificationPolicy", "tiny.getUsage:" + tiny.getUsage());
                        Log.d("NotificationPolicy", "tiny.getNotifyInterval:" + tiny.getNotifyInterval());
                        Log.d("NotificationPolicy", "tiny.getRunApps:" + tiny.getRunApps());
                        this.config.memoryUsageThreshold = tiny.getUsage();
                        this.config.setBoostReminderIntervalMinutes(tiny.getNotifyInterval());
                        this.config.runningAppsThreshold = tiny.getRunApps();
                    }
                }
            }
            Tempurature tempurature = notifyManage.getTempurature();
            if (tempurature != null) {
                Log.d("NotificationPolicy", "tempurature.getOverHigh:" + tempurature.getOverHigh());
                Log.d("NotificationPolicy", "tempurature.getNotifyInterval:" + tempurature.getNotifyInterval());
                this.config.temperatureThreshold = tempurature.getOverHigh();
                this.config.temperatureReminderIntervalMillis = tempurature.getNotifyInterval() * 60L * 1000L;
            }
            SmartLock smartLock = notifyManage.getSmartLock();
            if (smartLock != null) {
                this.config.smartLockReminderIntervalMillis = smartLock.getNotifyInterval() * 60L * 1000L;
                // The dialog and page intervals are stored unchanged, without the minute
                // conversion used for the other intervals.
                PreferenceHelper.getInstance().putLong("smart_lock_guide_dialog_interval", smartLock.getDilog());
                PreferenceHelper.getInstance().putLong("smart_lock_guide_page_interval", smartLock.getPage());
                Log.d("NotificationPolicy", "smartLock.getNotifyInterval:" + smartLock.getNotifyInterval());
                Log.d("NotificationPolicy", "smartLock.getDilog:" + smartLock.getDilog());
                Log.d("NotificationPolicy", "smartLock.getPage:" + smartLock.getPage());
            }
            NotificationCenter notificationCenter = notifyManage.getNotificationCenter();
            if (notificationCenter != null) {
                this.config.centerReminderIntervalMillis = notificationCenter.getNotifyInterval() * 60L * 1000L;
            }
        }
        // The next refresh and the whitelist refresh happen even when the policy has no
        // notification section.
        scheduleNextCheck();
        CleanWhitelist.refresh();
    }

    /**
     * Retries on the same schedule. A policy from an earlier success still sets the delay through
     * its ttl.
     */
    @Override
    public final void onPolicyFailed() {
        scheduleNextCheck();
    }

    /**
     * The smart lock prompt is due when the feature is off and smartLockReminderIntervalMillis has
     * passed since it was last sent. The notification-center prompt is considered only if smart
     * lock was not shown just now. It also needs API 18 or later, notification access not yet
     * granted, and centerReminderIntervalMillis passed. These differences are not absolute, so a
     * last time stored in the future keeps both prompts back.
     */
    private void checkSmartLockAndCenter() {
        boolean smartLockDue;
        boolean smartLockShown;
        boolean centerDue = true;
        if (!PreferenceHelper.getInstance().getBoolean("is_smart_lock_enable")) {
            if (System.currentTimeMillis() - PreferenceHelper.getInstance().getLong("send_smart_lock_last_time") >= this.config.smartLockReminderIntervalMillis) {
                smartLockDue = true;
            } else {
                smartLockDue = false;
            }
        } else {
            smartLockDue = false;
        }
        if (smartLockDue) {
            setNotifyTypeState(262, 2);
            this.generalNotification.showSmartLockNotification();
            smartLockShown = true;
        } else {
            smartLockShown = false;
        }
        // At most one of the two prompts is shown per call, and smart lock takes precedence.
        if (!smartLockShown && Build.VERSION.SDK_INT >= 18) {
            if (!AppUtils.isNotificationAccessEnabled(App.getInstance())) {
                if (System.currentTimeMillis() - PreferenceHelper.getInstance().getLong("send_notification_center_time") >= this.config.centerReminderIntervalMillis) {
                    centerDue = true;
                } else {
                    centerDue = false;
                }
            } else {
                centerDue = false;
            }
            if (centerDue) {
                // Type 263 is recorded with state 3, the value onPreferenceChanged checks when it
                // cancels this prompt.
                setNotifyTypeState(263, 3);
                this.generalNotification.showNotificationCenter();
            }
        }
    }

    /**
     * Returns true only when the low-battery thread was started. For example, with lowBatteryLevel
     * 20 and the reminder due, level 15 starts it. At level 25, a recorded state of 0 for type 261
     * is cancelled and reset to -1. Within 3 minutes of a one-key boost, neither happens.
     */
    private boolean checkBatteryLevel(int level) {
        boolean started = false;
        this.batteryLevelThreshold = level;
        if (Math.abs(PreferenceHelper.getInstance().getLong("last_one_key_boost_time") - System.currentTimeMillis()) >= 180000) {
            if (level <= this.config.lowBatteryLevel && shouldNotify("is_notification_battery_reminder_enable", "send_low_battery_last_time")) {
                try {
                    // If the thread cannot be created for lack of memory, the error is swallowed
                    // and false is returned.
                    new Thread(this.lowBatteryRunnable).start();
                    started = true;
                } catch (OutOfMemoryError e) {
                }
            } else if (level > this.config.lowBatteryLevel && getNotifyTypeState(261) == 0) {
                this.generalNotification.cancelNotification(GeneralNotification.getNotificationId(261));
                setNotifyTypeState(261, -1);
            }
        }
        return started;
    }

    /**
     * Junk reminders and junk scans share one enable key and one interval.
     */
    private boolean isCleanReminderEnabled() {
        return shouldNotify("is_notification_clean_reminder_enable", "send_junk_clean_last_time");
    }

    // True if the reminder is switched on and its interval has passed since the last notification.
    final boolean shouldNotify(String enableKey, String timeKey) {
        boolean notify = false;
        if (PreferenceHelper.getInstance().getBoolean(enableKey)) {
            long lastTime = PreferenceHelper.getInstance().getLong(timeKey);
            // Only these four time keys have an interval, and any other key returns false.
            // Math.abs counts a last time in the future as elapsed once it is far enough away. For
            // example, with a 2-hour interval and a last time 90 minutes ago, the result is false.
            switch (timeKey) {
                case "send_low_battery_last_time":
                    if (Math.abs(System.currentTimeMillis() - lastTime) >= this.config.lowBatteryReminderIntervalMillis) {
                        notify = true;
                    }
                    break;
                case "send_junk_clean_last_time":
                    if (Math.abs(System.currentTimeMillis() - lastTime) >= this.config.junkReminderIntervalMillis) {
                        notify = true;
                    }
                    break;
                case "send_boost_last_time":
                    if (Math.abs(System.currentTimeMillis() - lastTime) >= this.config.boostReminderIntervalMillis) {
                        notify = true;
                    }
                    break;
                case "send_cpu_temperature_last_time":
                    if (Math.abs(System.currentTimeMillis() - lastTime) >= this.config.temperatureReminderIntervalMillis) {
                        notify = true;
                    }
                    break;
                default:
                    break;
            }
        }
        return notify;
    }

    /**
     * Shows the junk reminder when a full scan finishes in the notification, general or
     * home-background scene, but never in the first hour after first_launch_time.
     */
    @Override
    public final void onEvent(CleanRecord cleanRecord) {
        if (Math.abs(System.currentTimeMillis() - PreferenceHelper.getInstance().getLong("first_launch_time")) >= 3600000 && cleanRecord != null && (cleanRecord.scene == CleanScene.Notification || cleanRecord.scene == CleanScene.General || cleanRecord.scene == CleanScene.Home_Background) && cleanRecord.message == CleanMessage.TotalScanComplete) {
            // For TotalScanComplete records, item 1 is cast to the export summary that holds the
            // total size in bytes.
            long junkSize = ((ExportTotalScanInfo) cleanRecord.getItem(1)).totalSize;
            // Nothing is shown when the clean reminder is off, its interval has not passed, or the
            // junk is below minJunkBytes.
            if (!isCleanReminderEnabled() || junkSize < this.config.minJunkBytes) {
                return;
            }
            String formatSize = DisplayUtils.formatSize(junkSize);
            this.persistentNotification.setCleanHighlighted(true);
            // Type 260 is recorded with state 5 before the reminder is shown.
            setNotifyTypeState(260, 5);
            this.generalNotification.showJunkNotification(formatSize);
        }
    }

    /**
     * Turning smart lock on removes a pending smart lock prompt. A change of current_operation to
     * 1, 2, 3 or 4 cancels the clean, boost and temperature, low-battery or notification-center
     * reminder, but only if its group still records that reminder's state. It then resets the
     * group to -1 and clears the matching highlight.
     */
    @Override
    public final void onPreferenceChanged(PreferenceHelper.PreferenceChange<?> preferenceChange) {
        if (preferenceChange.isKeyChanged("is_smart_lock_enable") && PreferenceHelper.getInstance().getBoolean("is_smart_lock_enable")) {
            if (getNotifyTypeState(262) == 2) {
                this.generalNotification.cancelNotification(GeneralNotification.getNotificationId(262));
                setNotifyTypeState(262, -1);
            }
        } else if (preferenceChange.isKeyChanged("current_operation")) {
            switch (PreferenceHelper.getInstance().getInt("current_operation")) {
                case 1:
                    if (getNotifyTypeState(260) == 5) {
                        this.generalNotification.cancelNotification(GeneralNotification.getNotificationId(260));
                        setNotifyTypeState(260, -1);
                    }
                    this.persistentNotification.setCleanHighlighted(false);
                    return;
                case 2:
                    if (getNotifyTypeState(258) == 4) {
                        this.generalNotification.cancelNotification(GeneralNotification.getNotificationId(258));
                        setNotifyTypeState(258, -1);
                    }
                    if (getNotifyTypeState(259) == 1) {
                        this.generalNotification.cancelNotification(GeneralNotification.getNotificationId(259));
                        setNotifyTypeState(259, -1);
                    }
                    this.persistentNotification.setBoostHighlighted(false);
                    return;
                case 3:
                    if (getNotifyTypeState(261) == 0) {
                        this.generalNotification.cancelNotification(GeneralNotification.getNotificationId(261));
                        setNotifyTypeState(261, -1);
                    }
                    this.persistentNotification.setBatteryHighlighted(false);
                    return;
                case 4:
                    if (getNotifyTypeState(263) == 3) {
                        this.generalNotification.cancelNotification(GeneralNotification.getNotificationId(263));
                        setNotifyTypeState(263, -1);
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Reads the state for the group that the type's notification id belongs to: id 4097 uses group
     * 1, 4098 uses group 2, and any other id falls back to group 1. A stored value names the
     * reminder that occupies that slot, and -1 marks the slot as cleared.
     */
    private static int getNotifyTypeState(int type) {
        switch (GeneralNotification.getNotificationId(type)) {
            case 4097:
                return PreferenceHelper.getInstance().getInt("currentNotifyTypeGroup1");
            case 4098:
                return PreferenceHelper.getInstance().getInt("currentNotifyTypeGroup2");
            default:
                return PreferenceHelper.getInstance().getInt("currentNotifyTypeGroup1");
        }
    }

    // Remembers which notification type is currently shown in the type's notification group.
    static void setNotifyTypeState(int type, int state) {
        // Uses the same id-to-key mapping as getNotifyTypeState, so a state written for one type
        // can be read back through any type that shares its id.
        switch (GeneralNotification.getNotificationId(type)) {
            case 4097:
                PreferenceHelper.getInstance().putInt("currentNotifyTypeGroup1", state);
                return;
            case 4098:
                PreferenceHelper.getInstance().putInt("currentNotifyTypeGroup2", state);
                return;
            default:
                PreferenceHelper.getInstance().putInt("currentNotifyTypeGroup1", state);
                return;
        }
    }
}
