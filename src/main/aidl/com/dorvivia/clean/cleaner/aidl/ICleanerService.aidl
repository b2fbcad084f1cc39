package com.dorvivia.clean.cleaner.aidl;

import android.os.ResultReceiver;

// The clean service. The create* calls register a task with its result receiver and return its
// id; the other calls act on that id.
interface ICleanerService {
    // General scene: cache, residual, AD and APK junk.
    int createScanTask(in ResultReceiver receiver);
    // Notification scene.
    int addResultReceiver(in ResultReceiver receiver);
    // Home_Background scene.
    int registerReceiver(in ResultReceiver receiver);
    int createInstallCleanTask(String packageName, in ResultReceiver receiver);
    int createUninstallCleanTask(String packageName, in ResultReceiver receiver);
    // Pre_Schedule, Pre_InstallApp and Pre_UnInstallApp scenes.
    int queryJunk(in ResultReceiver receiver);
    int cancelScanOfApp(String packageName, in ResultReceiver receiver);
    int queryJunkOfApp(String packageName, in ResultReceiver receiver);
    // Runs the task's scan.
    void startScan(int taskId);
    // Recycles everything the scan found.
    void pauseTask(int taskId);
    // Scans, then recycles everything found.
    void startPackageClean(int taskId);
    // Recycles the chosen junk ids per JunkType (null: everything found).
    void cleanSelected(int taskId, in Map selection);
    // Cancels the task's scan and recycle.
    void stopTask(int taskId);
}
