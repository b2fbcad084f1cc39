/*
 * Loads the installed packages on a background thread for the notification fold list. The package
 * list is fetched with up to ten retries. This app, packages with null names and excluded packages
 * are removed, and the rest are sorted newest install first. On the very first load every
 * remaining package is written to the whitelist, and later loads move whitelisted packages after
 * the others. The class does not override onStartLoading, so callers must call forceLoad() to
 * start it.
 */
package com.dorvivia.clean.home.menu.settting.notification.noitifcation_fold_settings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.dorvivia.clean.App;
import com.dorvivia.clean.home.menu.settting.db.WhitelistStore;
import com.dorvivia.clean.utils.AppPackageManager;
import com.dorvivia.clean.utils.AppUtils;
import com.dorvivia.clean.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class InstalledAppsLoader extends AsyncTaskLoader<List<PackageInfo>> {
    private AppPackageManager packageManager;
    private WhitelistStore whitelistStore;

    /**
     * Orders newer installs first: p1 at 200 and p2 at 100 gives -1, so p1 comes first. Equal
     * times give 0.
     */
    public static final class InstallTimeComparator implements Comparator<PackageInfo> {
        @Override
        public final int compare(PackageInfo p1, PackageInfo p2) {
            if (p1.firstInstallTime == p2.firstInstallTime) {
                return 0;
            }
            return p1.firstInstallTime < p2.firstInstallTime ? 1 : -1;
        }
    }

    /**
     * Puts whitelisted packages after the rest by ranking them Integer.MAX_VALUE against 0. Two
     * packages in the same group compare equal, so the stable Collections.sort keeps their
     * install-time order. The whitelist is read from the database again on every comparison.
     */
    private static final class WhitelistedLastComparator implements Comparator<PackageInfo> {
        @Override
        public final int compare(PackageInfo p1, PackageInfo p2) {
            int rank2 = Integer.MAX_VALUE;
            List<String> whitelistedPackages = new WhitelistStore(App.getInstance()).getWhitelistedPackages();
            boolean isP1Whitelisted = whitelistedPackages.contains(p1.packageName);
            boolean isP2Whitelisted = whitelistedPackages.contains(p2.packageName);
            if (isP1Whitelisted == isP2Whitelisted) {
                return 0;
            }
            int rank1;
            if (isP1Whitelisted) {
                rank1 = Integer.MAX_VALUE;
            } else {
                rank1 = 0;
            }
            if (!isP2Whitelisted) {
                rank2 = 0;
            }
            if (rank1 > rank2) {
                return 1;
            }
            return -1;
        }

        public WhitelistedLastComparator() {}
    }

    public InstalledAppsLoader(Context context) {
        super(context);
        this.packageManager = new AppPackageManager(context);
    }

    @Override
    public final List<PackageInfo> loadInBackground() {
        return loadInstalledApps();
    }

    private List<PackageInfo> loadInstalledApps() {
        int retryCount = 0;
        List<PackageInfo> installedApps = null;
        try {
            // Retry while the package manager still returns an empty list
            installedApps =  this.packageManager.getInstalledPackages(PackageManager.MATCH_UNINSTALLED_PACKAGES);
            // Up to ten retries 100 ms apart, about one second in all. The retries pass flag 0
            // rather than MATCH_UNINSTALLED_PACKAGES.
            while(installedApps.size() == 0 && retryCount < 10) {
                retryCount++;
                SystemClock.sleep(100L);
                installedApps = this.packageManager.getInstalledPackages(0);
            }
        }
        catch (Exception e) {
            // If the package manager throws, the list from before the failure is returned
            // unfiltered and unsorted, or null if the first call failed.
            return installedApps;
        }
        // The iterator's remove() drops entries while walking. A null name or this app's own
        // package is removed without the exclusion check.
        Iterator<PackageInfo> it = installedApps.iterator();
        while (it.hasNext()) {
            PackageInfo info = it.next();
            if (info.packageName != null && !TextUtils.equals(info.packageName, App.getInstance().getPackageName())) {
                if (AppUtils.isExcludedPackage(info.packageName)) {
                    it.remove();
                }
            } else {
                it.remove();
            }
        }
        Collections.sort(installedApps, new InstallTimeComparator());
        this.whitelistStore = new WhitelistStore(getContext());
        // The flag is set before the save, so seeding runs at most once, even if the list is empty
        // or the save throws.
        if (!PreferenceHelper.getInstance().getBoolean("has_notification_white_list_init")) {
            PreferenceHelper.getInstance().putBoolean("has_notification_white_list_init", true);
            if (installedApps.size() > 0) {
                List<String> whitelist = new ArrayList(installedApps.size());
                for (PackageInfo info : installedApps) {
                    whitelist.add(info.packageName);
                }
                this.whitelistStore.saveWhitelist(whitelist);
            }
        } else {
            // Skipped on the first load because every package was just whitelisted, so all of them
            // would compare equal.
            Collections.sort(installedApps, new WhitelistedLastComparator());
        }
        return installedApps;
    }
}
