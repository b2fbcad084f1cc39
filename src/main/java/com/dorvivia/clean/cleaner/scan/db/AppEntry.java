/*
 * Holds one app's id, package name and display name as read from the App and AppName tables.
 */
package com.dorvivia.clean.cleaner.scan.db;

public final class AppEntry {

    String appId = null;

    public String packageName = null;

    public String name = null;

    public AppEntry(String appId, String packageName, String name) {
        this.appId = appId;
        this.packageName = packageName;
        this.name = name;
    }
}
