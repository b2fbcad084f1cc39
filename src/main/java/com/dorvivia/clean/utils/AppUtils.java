/*
 * Answers questions about installed packages, APK files and this app's own state, mostly through
 * App.getInstance()'s PackageManager. Lookups that can fail are caught and reported as null, "" or
 * false rather than thrown. getPackageInfo's null, for example, feeds isInstalled, getAppLabel and
 * isSystemPackage. isExcludedPackage combines the enabled input methods from
 * getWhitelistedPackages with the system flag.
 */
package com.dorvivia.clean.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.dorvivia.clean.App;
import com.dorvivia.clean.cleaner.scan.ignore.IgnoreDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Facts about installed packages and this app's own state.
 */
public final class AppUtils {

    /**
     * The package's info, or null when it is not installed.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        // Every exception is caught, so any failure of the lookup reads as not installed.
        try {
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isInstalled(String packageName) {
        // Flags 0 asks for the basic info only; a package counts as installed when the lookup did
        // not fail.
        return getPackageInfo(App.getInstance(), packageName, 0) != null;
    }

    /**
     * The installed app's label, or "" when it is not installed.
     */
    public static CharSequence getAppLabel(String packageName) {
        return getAppLabel(getPackageInfo(App.getInstance(), packageName, 0));
    }

    public static CharSequence getAppLabel(PackageInfo packageInfo) {
        // A missing package and a package info with no applicationInfo both give an empty label.
        if (packageInfo == null || packageInfo.applicationInfo == null) {
            return "";
        }
        return packageInfo.applicationInfo.loadLabel(App.getInstance().getPackageManager());
    }

    /**
     * The app's icon, or null when the package is unknown.
     */
    public static Drawable getAppIcon(PackageInfo packageInfo) {
        if (packageInfo == null || packageInfo.applicationInfo == null) {
            return null;
        }
        return packageInfo.applicationInfo.loadIcon(App.getInstance().getPackageManager());
    }

    /**
     * getPackageArchiveInfo parses the APK at the path without installing it and may return null
     * for a file that is not a valid package.
     */
    private static PackageInfo getArchiveInfo(String apkPath) {
        PackageInfo info = App.getInstance().getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (info != null && info.applicationInfo != null) {
            // Labels and icons of an uninstalled APK are read from the file itself.
            info.applicationInfo.sourceDir = apkPath;
            info.applicationInfo.publicSourceDir = apkPath;
        }
        return info;
    }

    public static String getApkPackageName(String apkPath) {
        PackageInfo info = getArchiveInfo(apkPath);
        return info == null ? null : info.packageName;
    }

    public static CharSequence getApkLabel(String apkPath) {
        PackageInfo info = getArchiveInfo(apkPath);
        // Null for an unreadable file, unlike getAppLabel, which gives "".
        return info == null || info.applicationInfo == null ? null
                : info.applicationInfo.loadLabel(App.getInstance().getPackageManager());
    }

    /**
     * True when the user put the package's junk on the ignore list.
     */
    public static boolean isIgnored(String packageName) {
        return IgnoreDao.findIgnoreGroup(packageName, null) != null;
    }

    /**
     * Packages the app never lists for boosting or folding: system apps and input methods.
     */
    public static boolean isExcludedPackage(String packageName) {
        // Queries the input methods on every call. An enabled input method or any package with
        // FLAG_SYSTEM counts as excluded; an unknown package is not excluded, because
        // isSystemPackage gives false for it.
        return getWhitelistedPackages(App.getInstance()).contains(packageName) || isSystemPackage(packageName);
    }

    public static boolean isSystemPackage(String packageName) {
        PackageInfo info = getPackageInfo(App.getInstance(), packageName, 0);
        // FLAG_SYSTEM is set for apps in the system image, including ones the user has updated.
        return info != null && info.applicationInfo != null
                && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Packages that must keep running: the enabled input methods.
     */
    public static List<String> getWhitelistedPackages(Context context) {
        List<String> packages = new ArrayList<>();
        // When the service is missing, the list stays empty and no package is whitelisted.
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // One entry is added per enabled input method, so a package with two input methods
            // appears twice.
            for (InputMethodInfo info : manager.getEnabledInputMethodList()) {
                packages.add(info.getPackageName());
            }
        }
        return packages;
    }

    public static String getDefaultLauncherPackage(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Null when nothing resolves for the home intent.
        return info == null || info.activityInfo == null ? null : info.activityInfo.packageName;
    }

    public static String getDefaultSmsPackage(Context context) {
        try {
            // Any exception gives null, as does a device with no default SMS app.
            return Telephony.Sms.getDefaultSmsPackage(context);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isLowMemoryDevice(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager counts as not low on memory.
        return manager != null && manager.isLowRamDevice();
    }

    /**
     * True when this app may read notifications (notification listener access granted).
     */
    public static boolean isNotificationAccessEnabled(Context context) {
        // The setting holds flattened component names separated by ':', such as
        // "a.b/.Listener:c.d/.Service". Only the package part of each entry is compared, so any
        // listener of this app counts.
        String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (TextUtils.isEmpty(listeners)) {
            return false;
        }
        for (String name : listeners.split(":")) {
            // unflattenFromString gives null for an entry without '/', and such an entry is
            // skipped.
            ComponentName component = ComponentName.unflattenFromString(name);
            if (component != null && TextUtils.equals(context.getPackageName(), component.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the system screen that grants notification access; false when it cannot be opened.
     */
    public static boolean openNotificationAccessSettings(Context context) {
        try {
            // NEW_TASK lets a non-Activity context start the screen; if no activity handles the
            // action, startActivity throws and the method returns false.
            context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service or a null process list falls through to the package name.
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        // By default the main process is named after the package, so the package name is used when
        // this pid is not listed.
        return context.getPackageName();
    }

    /**
     * The app lock's stored pattern key ("" when no lock is set).
     */
    public static String getAppKey(Context context) {
        // Read from PreferenceHelper's store with "" as the default.
        return PreferenceHelper.getInstance().getString("app_lock_key", "");
    }
}
