/*
 * Finds running foreground apps worth cleaning, measures their memory and kills them. scanTasks
 * first purges expired records for the scene and skips any package still recorded by
 * CleanTaskRecorder. It keeps the rest according to bit flags, building one AppTaskInfo per
 * package whose memory is the sum over that package's processes. isWhitelisted marks packages that
 * must be protected, and the list from WhitelistDao marks packages the user chose to keep.
 * killProcess combines three kill calls for one package, and getMemoryUsage gives a process's PSS
 * in bytes.
 */
package com.dorvivia.clean.boost;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.dorvivia.clean.App;
import com.dorvivia.clean.boost.model.AppTaskInfo;
import com.dorvivia.clean.boost.whitelist.WhitelistDao;
import com.dorvivia.clean.utils.AppPackageManager;
import com.dorvivia.clean.utils.AppUtils;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.ArrayList;
import java.util.List;

/**
 * 进程清理操作类
 */

public final class ProcessCleaner {

    public Context context = null;

    private AppPackageManager packageHelper = null;

    private ActivityManager activityManager = null;

    public WhitelistDao whitelist = null;

    /**
     * A null context falls back to the App instance; otherwise the application context is kept, so
     * this object does not hold a shorter-lived context.
     */
    public ProcessCleaner(Context context) {
        if (context == null) {
            this.context = App.getInstance();
        } else {
            this.context = context.getApplicationContext();
        }

        packageHelper = new AppPackageManager(this.context);
        activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        whitelist = new WhitelistDao(this.context);
    }

    /**
     * Returns null when the package lookup or label loading throws, and the callers then skip that
     * process. Memory here covers only this one pid.
     */
    private AppTaskInfo buildTaskInfo(AndroidAppProcess runningAppProcessInfo) {
        try {
            String processName = runningAppProcessInfo.getPackageName();
            PackageInfo packageInfo = packageHelper.getPackageInfo(processName, 0);
            String name = packageInfo.applicationInfo.loadLabel(packageHelper.getPackageManager()).toString();
            return new AppTaskInfo(runningAppProcessInfo.uid, processName, name, getMemoryUsage(runningAppProcessInfo.pid));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Flags are tested in the order 1, 2, 4, 8, and only the first set bit decides. Bit 1 takes
     * every package, 2 drops packages in the user list or protected by isWhitelisted, 4 keeps only
     * user-listed packages, and 8 keeps only protected ones. With flags 6, a user-listed package
     * enters the bit 2 branch and is dropped, never reaching bit 4. The user list also holds the
     * system whitelist rows, since getUserWhitelist appends them. Returns null, not an empty list,
     * when no foreground app is running.
     */
    public final List<AppTaskInfo> scanTasks(int filterFlag, int scene) {
        SurviveRecordStore.getInstance();
        SurviveRecordStore.purgeExpired(scene);
        List<AppTaskInfo> resultList = null;
        List<AndroidAppProcess> allTaskList = AndroidProcesses.getRunningForegroundApps(context);
        if (allTaskList.size() != 0) {
            ArrayMap<String, AppTaskInfo> whiteList = new ArrayMap<String, AppTaskInfo>();
            List<String> userPackageList = whitelist.getUserWhitelist();

            for (AndroidAppProcess item : allTaskList) {
                SurviveRecordStore.getInstance();
                // The recorded keys are reloaded from preferences for each process, after
                // purgeExpired has removed the stale ones.
                if (!SurviveRecordStore.getKeys(scene).contains(item.getPackageName())) {
                    // A later process of an already accepted package only adds its memory.
                    // Processes of packages not yet accepted are evaluated again.
                    if (whiteList.containsKey(item.getPackageName())) {
                        AppTaskInfo taskInfo = (AppTaskInfo) whiteList.get(item.getPackageName());
                        taskInfo.memory = taskInfo.memory + getMemoryUsage(item.pid);
                    } else if ((filterFlag & 1) != 0) {
                        AppTaskInfo taskInfo = buildTaskInfo(item);
                        if (taskInfo != null) {
                            whiteList.put(taskInfo.packageName, taskInfo);
                        }
                    } else if ((filterFlag & 2) != 0) {
                        if (!userPackageList.contains(item.getPackageName())
                                && !isWhitelisted(item.uid, item.getPackageName())) {
                            AppTaskInfo taskInfo = buildTaskInfo(item);
                            if (taskInfo != null) {
                                whiteList.put(taskInfo.packageName, taskInfo);
                            }
                        }
                    } else if ((filterFlag & 4) != 0 && userPackageList.contains(item.getPackageName())) {
                        AppTaskInfo taskInfo = buildTaskInfo(item);
                        if (taskInfo != null) {
                            whiteList.put(taskInfo.packageName, taskInfo);
                        }
                    } else if ((filterFlag & 8) != 0 && isWhitelisted(item.uid, item.getPackageName())) {
                        AppTaskInfo taskInfo = buildTaskInfo(item);
                        if (taskInfo != null) {
                            whiteList.put(taskInfo.packageName, taskInfo);
                        }
                    }
                }
            }

            resultList = new ArrayList<>(whiteList.values());
        }

        return resultList;
    }

    /**
     * True for uids below 10000 (the first app uid), this app itself, system packages, names
     * starting with com.android, the default launcher and SMS apps, and packages from AppUtils'
     * list.
     */
    public final boolean isWhitelisted(int uid, String processName) {
        return (uid < 10000 || TextUtils.equals(processName, this.context.getPackageName())
                || AppUtils.isSystemPackage(processName) || processName.startsWith("com.android") || TextUtils.equals(AppUtils.getDefaultLauncherPackage(this.context), processName) || AppUtils.getWhitelistedPackages(this.context).contains(processName)) || TextUtils.equals(AppUtils.getDefaultSmsPackage(this.context), processName);
    }

    /**
     * Asks the activity manager to restart the package, sends SIGNAL_KILL to the first running
     * process whose package list contains pkg, then kills the package's background processes. Any
     * exception is printed and ignored, and nothing happens without an activity manager.
     */
    public final void killProcess(String pkg) {
        if (activityManager != null) {
            try {
                activityManager.restartPackage(pkg);
                List<ActivityManager.RunningAppProcessInfo> runningAppProcessList = activityManager.getRunningAppProcesses();
                ActivityManager.RunningAppProcessInfo binkillapp = null;
                if (runningAppProcessList != null && runningAppProcessList.size() > 0) {
                    // The labeled break leaves both loops at the first match, so only one process
                    // is signalled.
                    loop0:
                    for (int i = 0; i < runningAppProcessList.size(); i++) {
                        String[] pkgList = runningAppProcessList.get(i).pkgList;
                        if (pkgList != null && pkgList.length > 0) {
                            for (int j = 0; j < pkgList.length; j++) {
                                if (pkg.equals(pkgList[j])) {
                                    binkillapp = runningAppProcessList.get(i);
                                    break loop0;
                                }
                            }
                        }
                    }
                }
                if (binkillapp != null) {
                    android.os.Process.sendSignal(binkillapp.pid, android.os.Process.SIGNAL_KILL);
                }
                activityManager.killBackgroundProcesses(pkg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * getTotalPss is in kilobytes, so the result is in bytes; for example, 2048 KB gives
     * 2,097,152. Any exception or OutOfMemoryError gives 0.
     */
    public final long getMemoryUsage(int pid) {
        long ret = 0;
        try {
            Debug.MemoryInfo[] memInfo = this.activityManager.getProcessMemoryInfo(new int[]{pid});
            if (memInfo != null && memInfo.length > 0) {
                ret = memInfo[0].getTotalPss() * 1024;
            }
        } catch (Exception | OutOfMemoryError e) {
            ret = 0L;
        }
        return ret;
    }
}
