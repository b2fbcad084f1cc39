/*
 * Loads the installed packages on a loader background thread, keeps the ones that have a launcher
 * entry, and sorts them by their visible label. loadInstalledApps fetches the list and retries
 * while it comes back empty. queryLauncherActivities then supplies the MAIN/LAUNCHER activities,
 * whose package names act as a whitelist, and LabelComparator orders what is left. A failed first
 * fetch yields null, so a consumer of the loader result has to accept null as well as an empty
 * list.
 */
package com.dorvivia.clean.applock.settings.demolocklist;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.support.v4.content.AsyncTaskLoader;

import com.dorvivia.clean.applock.ExcludeSelfFilter;
import com.dorvivia.clean.utils.AppPackageManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

final class AppListLoader extends AsyncTaskLoader<List<PackageInfo>> {

    /**
     * Wraps the context's package manager and serves the package fetch, the intent query and the
     * label loading below.
     */
    private AppPackageManager appPackageManager;

    AppListLoader(Context context) {
        super(context);

        appPackageManager = new AppPackageManager(context);
    }
    
    @Override
    public final List<PackageInfo> loadInBackground() {
        return loadInstalledApps();
    }

    private List<PackageInfo> loadInstalledApps() {
        List<PackageInfo> pkgs;
        int i;

        try {
            pkgs = appPackageManager.getInstalledPackages(0);
        } catch (Exception ex) {
            return null;
        }

        // Retry a few times while the package list is still empty
        try {
            // Makes up to ten extra fetches 100 ms apart, so an empty result can delay the load by
            // about one second before it is accepted as empty.
            for (i = 0; pkgs.size() == 0 && i < 10; i++) {
                SystemClock.sleep(100L);
                pkgs = appPackageManager.getInstalledPackages(0);
            }

        } catch (Exception ex) {
            // An exception during a retry returns the list as it stands, skipping the filtering
            // and sorting steps.
            return pkgs;
        }

        pkgs = ExcludeSelfFilter.filterOutSelf(pkgs);

        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");

        List apps = queryLauncherActivities(appPackageManager.getPackageManager(), intent);

        // Stays null when the launcher query failed, which skips the filtering step below.
        List packageNameList = null;
        if (apps != null) {
            packageNameList = new ArrayList();
            Iterator appsIterator = apps.iterator();

            while (appsIterator.hasNext()) {
                ResolveInfo info = (ResolveInfo)appsIterator.next();
                // Records each package once even if it exposes several launcher activities;
                // indexOf makes this a linear scan per activity.
                if (packageNameList.indexOf(info.activityInfo.packageName) < 0) {
                    packageNameList.add(info.activityInfo.packageName);
                }
            }
        }

        // With no launcher packages found, every fetched package is kept rather than all being
        // removed.
        if (packageNameList != null && packageNameList.size() > 0) {
            Iterator pkgsIterator = pkgs.iterator();
            while (pkgsIterator.hasNext()) {
                PackageInfo info = (PackageInfo)pkgsIterator.next();

                if (packageNameList.indexOf(info.packageName) < 0) {
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // walking pkgs.
                    pkgsIterator.remove();
                }
            }
        }

        // Sorts in place; the comparator loads both labels on every comparison.
        Collections.sort(pkgs, new LabelComparator(appPackageManager.getPackageManager()));

        return pkgs;
    }

    @SuppressWarnings("rawtypes")
    private static List queryLauncherActivities(PackageManager pm, Intent intent) {
        List apps = null;

        try {
           apps = pm.queryIntentActivities(intent, 0);
        } catch (Exception ex) {
           ex.printStackTrace();
        }

        return apps;
    }

    /**
     * Orders packages by their user-visible labels with the default-locale Collator, so the order
     * follows locale rules rather than raw char codes. A package whose label fails to load, or
     * loads as null, is compared by its package name instead.
     */
    private static final class LabelComparator implements Comparator {
        private PackageManager packageManager;
        private final Collator collator;

        public final int compare(Object lhs, Object rsh)
        {
            return compareLabels((PackageInfo) lhs, (PackageInfo) rsh);
        }


        LabelComparator(PackageManager packageManager) {
            this.packageManager = packageManager;
            this.collator = Collator.getInstance();
        }

        private int compareLabels(PackageInfo lhs, PackageInfo rhs) {
            CharSequence left;

            try {
               left = lhs.applicationInfo.loadLabel(packageManager);
            } catch (Exception ex) {
               ex.printStackTrace();
               left = null;
            }

            if (left == null) {
                left = lhs.packageName;
            }

            CharSequence right;

            try {
               right = rhs.applicationInfo.loadLabel(packageManager);
            } catch (Exception ex) {
               ex.printStackTrace();
               right = null;
            }

            if (right == null) {
                right = rhs.packageName;
            }

            return collator.compare(left.toString(), right.toString());
        }
    }
}
