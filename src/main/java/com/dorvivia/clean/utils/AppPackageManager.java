/*
 * Wraps the PackageManager taken from a context when the object is built. Each method forwards a
 * query or a component-state change to it unchanged, with the same flags, results and
 * NameNotFoundException.
 */
package com.dorvivia.clean.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * The package queries the app makes, over the context's PackageManager. Where a framework call
 * wants a PackageManager itself (loadLabel, loadIcon), pass getPackageManager().
 */
public final class AppPackageManager {
    /**
     * Read once in the constructor; every method uses this same instance.
     */
    private final PackageManager packageManager;

    public AppPackageManager(Context context) {
        this.packageManager = context.getPackageManager();
    }

    public PackageManager getPackageManager() {
        return packageManager;
    }

    /**
     * Throws NameNotFoundException for a package that is not installed; AppUtils.getPackageInfo
     * turns that case into null instead.
     */
    public PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, flags);
    }

    public ApplicationInfo getApplicationInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return packageManager.getApplicationInfo(packageName, flags);
    }

    public Drawable getApplicationIcon(String packageName) throws PackageManager.NameNotFoundException {
        return packageManager.getApplicationIcon(packageName);
    }

    public CharSequence getApplicationLabel(ApplicationInfo info) {
        return packageManager.getApplicationLabel(info);
    }

    public List<PackageInfo> getInstalledPackages(int flags) {
        return packageManager.getInstalledPackages(flags);
    }

    public List<ApplicationInfo> getInstalledApplications(int flags) {
        return packageManager.getInstalledApplications(flags);
    }

    public List<ResolveInfo> queryIntentActivities(Intent intent, int flags) {
        return packageManager.queryIntentActivities(intent, flags);
    }

    /**
     * Null when the file cannot be parsed. Unlike AppUtils.getArchiveInfo, this does not set the
     * source paths on the result.
     */
    public PackageInfo getPackageArchiveInfo(String archivePath, int flags) {
        return packageManager.getPackageArchiveInfo(archivePath, flags);
    }

    /**
     * Returns one of PackageManager's COMPONENT_ENABLED_STATE values; DEFAULT means the manifest's
     * own setting applies.
     */
    public int getComponentEnabledSetting(ComponentName component) {
        return packageManager.getComponentEnabledSetting(component);
    }

    /**
     * The new state applies to this one component; flags such as DONT_KILL_APP go to the framework
     * unchanged.
     */
    public void setComponentEnabledSetting(ComponentName component, int newState, int flags) {
        packageManager.setComponentEnabledSetting(component, newState, flags);
    }
}
