/*
 * Classifies package names for the app scan. It keeps a lazily created singleton that caches the
 * installed input methods and the packages whose activities answer the HOME intent. It also offers
 * static tests of ApplicationInfo flags. The input method list is read as the instance is built
 * and the home list in its constructor, so both show the state at first use and are never
 * refreshed. restartSelf disables and then re-enables the app's own package.
 */
package com.dorvivia.clean.battery.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.dorvivia.clean.App;
import com.dorvivia.clean.utils.AppPackageManager;

import java.util.ArrayList;
import java.util.List;

public class AppFilter {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile AppFilter instance;
    public List<String> homePackages;
    /**
     * Read once from the system at construction, and used by isInputMethod.
     */
    public List<InputMethodInfo> inputMethods = ((InputMethodManager) App.getInstance().getApplicationContext().getSystemService("input_method")).getInputMethodList();
    private AppPackageManager packageManager = new AppPackageManager(App.getInstance());

    private AppFilter() {
        loadHomePackages();
    }

    public static void restartSelf() {
        Context applicationContext = App.getInstance().getApplicationContext();
        PackageManager manager = applicationContext.getPackageManager();
        // State 2 is COMPONENT_ENABLED_STATE_DISABLED and 1 is ENABLED. Flag 1 is DONT_KILL_APP,
        // so the package toggles off and back on without being killed.
        manager.setApplicationEnabledSetting(applicationContext.getPackageName(), 2, 1);
        manager.setApplicationEnabledSetting(applicationContext.getPackageName(), 1, 1);
    }

    public static AppFilter getInstance() {
        if (instance == null) {
            synchronized (AppFilter.class) {
                // Second check under the lock, so two threads racing past the first check still
                // build only one instance.
                if (instance == null) {
                    instance = new AppFilter();
                }
            }
        }
        return instance;
    }

    private void loadHomePackages() {
        List<ResolveInfo> list;
        if (this.packageManager == null) {
            this.packageManager = new AppPackageManager(App.getInstance());
        }
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        try {
            // MATCH_DEFAULT_ONLY limits the result to activities that take the default category.
            // Any exception leaves homePackages empty rather than null.
            list = this.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        } catch (Exception e) {
            this.packageManager = null;
            list = null;
        }
        if (list != null) {
            // One entry per resolving activity, so a package can appear more than once. Matching
            // is unaffected.
            this.homePackages = new ArrayList<>(list.size());
            for (ResolveInfo next : list) {
                this.homePackages.add(next.activityInfo.packageName);
            }
            return;
        }
        this.homePackages = new ArrayList<>();
    }

    public final boolean isInputMethod(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            for (int i = 0; i < this.inputMethods.size(); i++) {
                if (this.inputMethods.get(i).getPackageName().equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean isHomeApp(String packageName) {
        boolean isHome = false;
        if (!TextUtils.isEmpty(packageName)) {
            // The loop does not stop at a match. It only sets the flag.
            for (int i = 0; i < this.homePackages.size(); i++) {
                if (this.homePackages.get(i).equals(packageName)) {
                    isHome = true;
                }
            }
            // The contacts package is treated as a home app even when no home activity resolves to
            // it.
            if (!isHome && "com.android.contacts".equals(packageName)) {
                isHome = true;
            }
        }
        return isHome;
    }

    public static boolean isUpdatedSystemApp(ApplicationInfo applicationInfo) {
        // 128 is FLAG_UPDATED_SYSTEM_APP: a system app updated after install.
        return (applicationInfo.flags & 128) != 0;
    }

    public static boolean isSystemApp(ApplicationInfo applicationInfo) {
        // 1 is FLAG_SYSTEM.
        return (applicationInfo.flags & 1) != 0;
    }

    public static boolean isStopped(ApplicationInfo applicationInfo) {
        // 2097152 (1 << 21) is FLAG_STOPPED: the app is in the stopped state.
        return (applicationInfo.flags & 2097152) != 0;
    }
}
