/*
 * Removes from the given list, in place, every package whose name equals this process's name or
 * this app's package name, and returns that same list. Comparisons use TextUtils.equals, so a null
 * process name matches only a null package name.
 */
package com.dorvivia.clean.applock;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.dorvivia.clean.App;
import com.dorvivia.clean.utils.AppUtils;

import java.util.Iterator;
import java.util.List;

public final class ExcludeSelfFilter {
    public static List<PackageInfo> filterOutSelf(List<PackageInfo> packages) {
        String pn = AppUtils.getProcessName(App.getInstance());
        for (Iterator<PackageInfo> it = packages.iterator(); it.hasNext(); ) {
            PackageInfo pkg = it.next();
            if (TextUtils.equals(pn, pkg.packageName)) {
                it.remove();
            } else if (TextUtils.equals(App.getInstance().getPackageName(), pkg.packageName)) {
                it.remove();
            }
        }
        return packages;
    }
}
