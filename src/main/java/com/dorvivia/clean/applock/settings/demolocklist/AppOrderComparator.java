/*
 * Orders PackageInfo objects by an ascending score made of three parts: locked state, membership
 * in PRIORITY_PACKAGES and the system flag. The set of locked packages is read once at
 * construction, so a comparator reflects the locks as they were when it was created.
 */
package com.dorvivia.clean.applock.settings.demolocklist;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.Comparator;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

import com.dorvivia.clean.applock.lock.LockManager;

public final class AppOrderComparator implements Comparator {
    /**
     * Also read by AppLockGuideFragment, which preselects these packages in the guide list.
     */
    public static String[] PRIORITY_PACKAGES = {"com.whatsapp", "com.facebook.katana", "com.facebook.orca", "com.instagram.android", "kik.android", "com.snapchat.android", "com.imo.android.imoim", "com.google.android.gm", "com.viber.voip"};
    private Set<String> lockedPackages;

    public AppOrderComparator() {
        this.lockedPackages = LockManager.getLockedPackages();
    }

    @Override
    public final int compare(Object first, Object second) {
        PackageInfo firstInfo = (PackageInfo) first;
        PackageInfo secondInfo = (PackageInfo) second;
        // Scores range from 111 to 555, so the subtraction cannot overflow.
        return this.priorityScore(firstInfo) - this.priorityScore(secondInfo);
    }


    // Lower scores sort first: locked apps, then well-known messaging apps, then user apps
    private int priorityScore(PackageInfo info) {
        int score;
        // The locked weight dominates: an unlocked priority system app scores 500+10+5=515, which
        // is above any locked app (at most 155).
        if (this.lockedPackages.contains(info.packageName)) {
            score = 100;
        } else {
            score = 500;
        }

        if (ArrayUtils.indexOf(PRIORITY_PACKAGES, info.packageName) >= 0) {
            score += 10;
        } else {
            score += 50;
        }

        // User apps add 1 and system apps add 5, so a locked user app scores 100+50+1=151.
        if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
            ++score;
        } else {
            score += 5;
        }

        return score;
    }
}
