/*
 * Process-wide singleton that, when the smart-lock preference is on, runs a background-app cleanup
 * at most once per 24 hours. The cleanup scans running tasks, skips this app and whitelisted
 * packages, kills the rest and sums their memory. When the total is above zero, it opens
 * SmartCleanActivity with that size.
 */
package com.dorvivia.clean.lockscreen;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.dorvivia.clean.App;
import com.dorvivia.clean.battery.model.AppItem;
import com.dorvivia.clean.battery.model.BatteryResult;
import com.dorvivia.clean.boost.CleanTaskRecorder;
import com.dorvivia.clean.boost.ProcessCleaner;
import com.dorvivia.clean.boost.model.AppTaskInfo;
import com.dorvivia.clean.utils.PreferenceHelper;

import java.util.List;

public class SmartLockManager {

    private static SmartLockManager instance;
    /**
     * The no-argument Handler binds to the Looper of the thread that first creates the singleton,
     * so autoCleanTask runs on that thread.
     */
    private Handler handler = new Handler();


    /**
     * Double-checked locking creates the single instance lazily.
     */
    public static SmartLockManager getInstance() {
        if (instance == null) {
            synchronized (SmartLockManager.class) {
                if (instance == null) {
                    instance = new SmartLockManager();
                }
            }
        }
        return instance;
    }


    /**
     * 智能锁定后进行后台进程清理
     */
    public final void autoCleanIfDue() {
        // Does nothing while the smart-lock preference is off.
        boolean smartLockEnable = PreferenceHelper.getInstance().getBoolean("is_smart_lock_enable");
        if (smartLockEnable) {
            long time = PreferenceHelper.getInstance().getLong("last_auto_clean_time");
            // At most once a day
            if (time == 0 || Math.abs(System.currentTimeMillis() - time) >= 24 * 60 * 60 * 1000) {
                // Run auto clean task
                PreferenceHelper.getInstance().putLong("last_auto_clean_time", System.currentTimeMillis());
                // The timestamp is saved before the task runs, so a run that fails still counts
                // toward the daily limit. The check uses Math.abs, so a clock moved back 24 hours
                // or more (86,400,000 ms) also allows a run.
                handler.post(autoCleanTask);
            }
        }
    }


    private Runnable autoCleanTask = new Runnable() {
        @Override
        public final void run() {
            // Get running app info
            ProcessCleaner processCleaner = new ProcessCleaner(App.getInstance());
            BatteryResult result = new BatteryResult();
            List<AppTaskInfo> taskInfoList = processCleaner.scanTasks(2, CleanTaskRecorder.Scene.SmartClean);
            List<String> whitelist = processCleaner.whitelist.getUserWhitelist(); // 获取白名单
            if (taskInfoList == null) return;
            for (AppTaskInfo taskInfo : taskInfoList) {

                // This app's own package is never killed.
                if (TextUtils.equals(taskInfo.packageName, App.getInstance().getPackageName())) {
                    continue;
                }
                // Type 2 when isWhitelisted matches, 1 when only the user whitelist contains the
                // package, otherwise 0. For example, a package only on the user list gets 1 and is
                // skipped.
                int type = processCleaner.isWhitelisted(taskInfo.uid, taskInfo.packageName) ? 2 : 0;
                if (type != 2 && whitelist.contains(taskInfo.packageName)) {
                    type = 1;
                }
                AppItem appItem = new AppItem(type, taskInfo);
                // Only type 0 items get cleaned
                switch (type) {
                    case 0:
                        result.addManualItem(appItem);
                        break;
                }
            }


            CleanTaskRecorder.getInstance();
            long totalSize = 0;
            // For each type 0 item, the task is recorded, its process killed and its memory added
            // to the total.
            for (AppItem item : result.manualItems) {
                CleanTaskRecorder.getInstance().recordTasks(CleanTaskRecorder.Scene.SmartClean, item.taskInfo);
                processCleaner.killProcess(item.taskInfo.packageName);
                totalSize += item.taskInfo.memory;
            }
            CleanTaskRecorder.getInstance();
            // show result view


            if (totalSize > 0) {
                Intent intent = new Intent(App.getInstance(), SmartCleanActivity.class);
                intent.putExtra("packager_rubbish_size", totalSize);
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context, not from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.getInstance().startActivity(intent);
            }
        }
    };

}
