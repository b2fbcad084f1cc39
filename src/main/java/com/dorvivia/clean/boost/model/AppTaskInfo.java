package com.dorvivia.clean.boost.model;

/**
 * One running app found by ProcessCleaner: its uid, package, label and memory in bytes (the PSS
 * summed over its processes).
 */
public final class AppTaskInfo {
    public int uid;
    public String packageName;
    public String appName;
    public long memory;

    public AppTaskInfo(int uid, String packageName, String appName, long memory) {
        this.uid = uid;
        this.packageName = packageName;
        this.appName = appName;
        this.memory = memory;
    }

    public AppTaskInfo(int uid, String packageName, String appName) {
        this(uid, packageName, appName, 0L);
    }
}
