/*
 * Builds, on a background thread, the list of installed packages offered on the whitelist screen.
 * It queries installed packages and retries briefly while the list is empty. It then drops this
 * app itself, packages in the DAO's system whitelist, and packages that
 * ProcessCleaner.isWhitelisted reports for their uid. The remaining packages are sorted by label
 * with a locale Collator, then by white_list_vip_packages order, so listed packages come first and
 * the rest stay alphabetical.
 */
package com.dorvivia.clean.home.menu.whitelist;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.boost.ProcessCleaner;
import com.dorvivia.clean.boost.whitelist.WhitelistDao;
import com.dorvivia.clean.utils.AppPackageManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 描述：加载应用列表
 */

public final class InstalledAppsLoader extends android.support.v4.content.AsyncTaskLoader<List<PackageInfo>> {

    private AppPackageManager packageQuery;
    /**
     * Used only for the isWhitelisted check on each package.
     */
    private ProcessCleaner filter;

    public InstalledAppsLoader(Context context) {
        super(context);

        packageQuery = new AppPackageManager(context);
        filter = new ProcessCleaner(context);

    }

    @Override
    public List<PackageInfo> loadInBackground() {
        return loadInstalledApps();
    }

    private List<PackageInfo> loadInstalledApps() {
        List<PackageInfo> result = null;
        try {
            // If this call throws, result is still null and the load returns null.
            result = packageQuery.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (Exception e) {
            if (result == null) {
                return result;
            }
        }

        int retry = 0;
        try {
            // retry while the package list comes back empty
            while (result.size() == 0 && retry < 10) {
                retry++;
                SystemClock.sleep(100);
                result = packageQuery.getInstalledPackages(0);
            }
        } catch (Exception e) {
            return result;
        }

        WhitelistDao dao = new WhitelistDao(App.getInstance());
        List<String> whiteList = dao.getSystemWhitelist();
        Log.d("AppsLoader", "whiteList:" + whiteList.size());
        Log.d("AppsLoader", "apps:" + result.size());
        // An empty system whitelist turns off the contains check.
        boolean filterByList = whiteList.size() == 0 ? false : true;

        for (Iterator<PackageInfo> iterator = result.iterator(); iterator.hasNext(); ) {
            PackageInfo app = iterator.next();
            // Entries without a package name, and this app itself, are never offered.
            if (app.packageName == null || TextUtils.equals(app.packageName, App.getInstance().getPackageName())) {
                iterator.remove();
                continue;
            }
            if (filterByList && whiteList.contains(app.packageName)) {
                iterator.remove();
                continue;
            }
            // If the package cannot be resolved, uid stays 0 and isWhitelisted is still asked with
            // that value.
            int uid = 0;
            try {
                ApplicationInfo applicationInfo =
                        packageQuery.getApplicationInfo(app.packageName,
                                PackageManager.GET_ACTIVITIES);
                uid = applicationInfo.uid;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (filter.isWhitelisted(uid, app.packageName)) {
                iterator.remove();
            }
        }
        Log.d("AppsLoader", "filter result:" + result.size());
        // Collections.sort is stable, so the second sort by VIP rank keeps alphabetical order
        // among equal ranks. Example with VIP list [x] and apps labelled B (package x), A and C:
        // the label sort gives A, B, C; the VIP sort then gives B, A, C.
        Collections.sort(result, new AppLabelComparator(packageQuery.getPackageManager()));
        Collections.sort(result, new VipWhiteListComparator(App.getInstance()));
        return result;
    }

    /**
     * Compares packages by their application label using the default locale's Collator. When a
     * label cannot be loaded, the package name is used in its place.
     */
    public final static class AppLabelComparator implements Comparator {
        private final Collator collator = Collator.getInstance();
        private PackageManager packageManager;

        public AppLabelComparator(PackageManager packageManager) {
            this.packageManager = packageManager;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            PackageInfo ai1 = (PackageInfo) lhs;
            PackageInfo ai2 = (PackageInfo) rhs;
            return compareLabels(ai1, ai2);
        }

        private int compareLabels(PackageInfo ai1, PackageInfo ai2) {
            CharSequence label1 = null;
            CharSequence label2 = null;
            try {
                label1 = ai1.applicationInfo.loadLabel(packageManager);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (label1 == null) {
                label1 = ai1.packageName;
            }
            try {
                label2 = ai2.applicationInfo.loadLabel(packageManager);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (label2 == null) {
                label2 = ai2.packageName;
            }
            return collator.compare(label1.toString(), label2.toString());
        }
    }

    /**
     * Ranks packages by their index in white_list_vip_packages. Unlisted packages get -1, treated
     * as Integer.MAX_VALUE, so they sort last and compare equal to each other.
     */
    private final static class VipWhiteListComparator implements Comparator {

        private List<String> vipPackages;

        public VipWhiteListComparator(Context context) {
            final String[] arrays = context.getResources().getStringArray(R.array.white_list_vip_packages);
            final int length = arrays.length;
            vipPackages = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                vipPackages.add(arrays[i]);
            }
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            PackageInfo ai1 = (PackageInfo) lhs;
            PackageInfo ai2 = (PackageInfo) rhs;
            int lv = vipPackages.indexOf(ai1.packageName);
            int rv = vipPackages.indexOf(ai2.packageName);
            if (lv == rv) {
                return 0;
            } else if ((lv == -1 ? Integer.MAX_VALUE : lv)
                    > (rv == -1 ? Integer.MAX_VALUE : rv)) {
                return 1;
            } else {
                return -1;
            }

        }
    }
}
