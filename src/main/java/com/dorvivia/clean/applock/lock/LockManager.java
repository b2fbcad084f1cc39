/*
 * Keeps an in-memory cache of locked package names. It is loaded from LockDao on first use and
 * replaced by a fresh query after each lock, unlock or reload. lockPackage and unlockPackage write
 * to the database, refresh the cache, then flip the app_lock_item_status_change preference so that
 * listeners see a changed value and reload too. Packages can be staged with setPendingPackages and
 * locked together by applyPendingChanges.
 */
package com.dorvivia.clean.applock.lock;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.dorvivia.clean.App;
import com.dorvivia.clean.cleaner.scanutil.CleanUtils;
import com.dorvivia.clean.utils.AppUtils;
import com.dorvivia.clean.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class LockManager {
    private static Set<String> lockedPackages = null;
    private static List<String> pendingPackages = new ArrayList<>();
    private static boolean synced = false;
    private static boolean loaded = false;
    private static boolean dirty = false;

    public static boolean isLockEnabled() {
        // Needs both a non-empty app_lock_key preference and at least one locked package; if
        // either is missing the result is false.
        return !TextUtils.isEmpty(PreferenceHelper.getInstance().getString("app_lock_key"))
                && CleanUtils.isNotEmptyCollection(getLockedPackages());
    }

    public static void reload() {
        lockedPackages = LockDao.queryAllPackages();
    }

    public static boolean isLocked(String packageName) {
        if (lockedPackages == null) {
            lockedPackages = LockDao.queryAllPackages();
        }

        return lockedPackages.contains(packageName);
    }

    public static Set<String> getLockedPackages() {
        if (lockedPackages == null) {
            lockedPackages = LockDao.queryAllPackages();
        }

        return lockedPackages;
    }

    public static void lockPackage(String pkg) {
        LockDao.insertPackage(pkg);
        lockedPackages = LockDao.queryAllPackages();
        boolean oldStatus = PreferenceHelper.getInstance().getBoolean("app_lock_item_status_change");
        // Writing the negation changes the stored value, for example false becomes true, so each
        // call counts as a change for preference listeners.
        PreferenceHelper.getInstance().putBoolean("app_lock_item_status_change", !oldStatus);
    }

    public static void setPendingPackages(List<String> packages) {
        // Replaces the staged list with the given packages; nothing is locked until
        // applyPendingChanges runs.
        pendingPackages.clear();
        pendingPackages.addAll(packages);
    }

    public static void applyPendingChanges() {
        // Each package goes through lockPackage, so each one costs an insert, a full re-query and
        // a preference flip.
        for (String p : CleanUtils.nullToEmpty(pendingPackages)) {
            lockPackage(p);
        }
        pendingPackages.clear();
    }

    public static void unlockPackage(String pkg) {
        LockDao.deletePackage(pkg);
        lockedPackages = LockDao.queryAllPackages();
        boolean oldStatus = PreferenceHelper.getInstance().getBoolean("app_lock_item_status_change");
        PreferenceHelper.getInstance().putBoolean("app_lock_item_status_change", !oldStatus);
    }

    public static boolean hasUsageAccess() {
        // Below API 19 only low-memory devices pass, since checkUsageOp then returns true; other
        // devices get false.
        if (Build.VERSION.SDK_INT < 19 && !AppUtils.isLowMemoryDevice(App.getInstance())) {
            return false;
        }
        return checkUsageOp();
    }

    private static boolean checkUsageOp() {
        // API 21 and earlier get no app-ops check here and count as granted.
        if (Build.VERSION.SDK_INT < 21) {
            return true;
        }
        if (Build.VERSION.SDK_INT == 21) {
            return true;
        }
        try {
            ApplicationInfo appInfo = App.getInstance().getPackageManager().getApplicationInfo(App.getInstance()
                    .getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) App.getInstance().getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, appInfo.uid, appInfo
                    .packageName);
            // On API 22 and later only MODE_ALLOWED counts, so MODE_IGNORED, for example, gives
            // false.
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Reached only when the app's own package cannot be found, and that case counts as
        // granted.
        return true;
    }

}
