/*
 * Runs as a thread that gives every item of each JunkScanner a status from two facts: whether its
 * app is known in CacheDatabase, and whether that app's package is in the current package set.
 * Which entries and packages are loaded depends on the scene: all of them for background scenes,
 * or one package for install and uninstall scenes. After the statuses are set, each scanner's
 * runScan is called, and background scenes also save the scan time that JunkStatusChecker reads. A
 * Pre_Schedule run always moves the next schedule time two hours ahead.
 */
package com.dorvivia.clean.cleaner.scan.optimize;

import com.dorvivia.clean.App;
import com.dorvivia.clean.cleaner.CleanScene;
import com.dorvivia.clean.cleaner.scan.JunkScanTask;
import com.dorvivia.clean.cleaner.scan.JunkScanner;
import com.dorvivia.clean.cleaner.scan.ScanItem;
import com.dorvivia.clean.cleaner.scan.db.AppEntry;
import com.dorvivia.clean.cleaner.scan.db.CacheDatabase;
import com.dorvivia.clean.cleaner.scanutil.CleanUtils;
import com.dorvivia.clean.utils.PreferenceHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 对所有的扫描项都更新状态，并且记录上次扫描的时间
 */
public final class ScanStatusUpdater extends Thread {
    /**
     * For install and uninstall scenes the first element is taken as the package name.
     */
    final Object[] args;
    final CleanScene scene;
    /**
     * Only entries that are JunkScanner instances are processed; any other JunkScanTask is
     * skipped.
     */
    final List<JunkScanTask> items;

    public ScanStatusUpdater(CleanScene cleanScene, Object[] args, List items) {
        this.scene = cleanScene;
        this.args = args;
        this.items = items;
    }

    @Override
    public final void run() {
        try {
            new StringBuilder().append(this.scene).append("开始后台处理扫描项状态 ... ");
            Map appEntries = new HashMap();
            Set packageNames = new HashSet();
            if (this.scene.isBackground()) {
                // Background scenes use every stored app entry and the package names from
                // getOtherPackageNames.
                appEntries = CacheDatabase.loadAppEntries();
                packageNames = CleanUtils.getOtherPackageNames();
            } else {
                boolean isInstall = this.scene == CleanScene.Pre_InstallApp || this.scene == CleanScene.InstallApp;
                if (isInstall) {
                    String packageName = (String) CleanUtils.getFirstElement(this.args);
                    // For an install, only that package's entry is loaded, and the package counts
                    // as present.
                    appEntries = CacheDatabase.loadAppEntriesByPackage(new String[]{packageName});
                    packageNames.add(packageName);
                } else {
                    boolean isUninstall = this.scene == CleanScene.Pre_UnInstallApp || this.scene == CleanScene.UnInstallApp;
                    if (isUninstall) {
                        // For an uninstall, the entry is loaded but packageNames stays empty. A
                        // matched item therefore gets 8 or 16, not 2 or 4.
                        appEntries = CacheDatabase.loadAppEntriesByPackage(new String[]{(String) CleanUtils.getFirstElement(this.args)});
                    }
                }
            }
            new StringBuilder().append(this.scene).append("获取数据库内相关App信息").append(appEntries.size()).append("条，当前安装的相关App信息").append(packageNames.size()).append("条");
            for (JunkScanTask junkScanTask : CleanUtils.nullToEmpty(this.items)) {
                if (junkScanTask instanceof JunkScanner) {
                    JunkScanner junkScanner = (JunkScanner) junkScanTask;
                    new StringBuilder().append(this.scene).append("开始分析状态信息，junkType:").append(junkScanner.getJunkType());
                    List<ScanItem> describe = junkScanner.describe();
                    for (ScanItem scanItem : CleanUtils.nullToEmpty(describe)) {
                        // Items with status 256 keep it; every other item is reassigned.
                        if (scanItem.status != 256) {
                            if (scanItem.appId != null) {
                                AppEntry appEntry = (AppEntry) appEntries.get(scanItem.appId);
                                if (appEntry != null) {
                                    if (packageNames.contains(appEntry.packageName)) {
                                        // Codes come in found/not-found pairs: 2/4 when the app is
                                        // known and its package present, 8/16 when known but
                                        // absent, and 32/64 when the app is unknown or there is no
                                        // appId. Example: a found item whose entry's package is in
                                        // the set gets 2.
                                        scanItem.status = scanItem.found ? 2 : 4;
                                    } else {
                                        scanItem.status = scanItem.found ? 8 : 16;
                                    }
                                } else {
                                    scanItem.status = scanItem.found ? 32 : 64;
                                }
                            } else {
                                scanItem.status = scanItem.found ? 32 : 64;
                            }
                        }
                    }
                    new StringBuilder().append(this.scene).append("开始更新数据库的状态&记录信息，junkType:").append(junkScanner.getJunkType());
                    // runScan is called only after every item of this scanner has its new status.
                    junkScanner.runScan();
                    if (this.scene.isBackground()) {
                        // Only background scenes store the scan time.
                        CacheDatabase.saveRecordTime(Long.valueOf(System.currentTimeMillis()), junkScanner.getJunkType());
                    }
                    new StringBuilder().append(this.scene).append("完成更新数据库的状态&记录信息，junkType:").append(junkScanner.getJunkType()).append(",更新了").append(describe == null ? 0 : describe.size()).append("条数据");
                }
            }
            new StringBuilder().append(this.scene).append("全部状态&记录更新操作成功完成!");
        } catch (Throwable e) {
            (new String[1])[0] = String.valueOf(this.scene) + "存在更新状态&记录失败情况!";
        } finally {
            // This is in finally, so the next schedule time is set even when the update above
            // threw.
            if (this.scene == CleanScene.Pre_Schedule) {
                // 7200000 ms is two hours. It is the window isScheduleDue compares against.
                long nextScheduleTime = System.currentTimeMillis() + 7200000;
                PreferenceHelper.getInstance().putLong("next_schedule_update_time", nextScheduleTime);
                new StringBuilder("更新下次计划时间为:").append(CleanUtils.formatTimestamp(App.getInstance(), nextScheduleTime));
            }
        }
    }
}
