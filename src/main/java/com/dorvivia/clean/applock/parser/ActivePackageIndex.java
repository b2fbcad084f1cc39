/*
 * Builds, once, an index from a list of package entries. For each entry it looks up the uid of the
 * installed package and keeps two results: uidMap, from package name to uid, and activePackages,
 * the names whose recorded components include one marked "activity". Only the constructor runs
 * buildIndex, so a new list needs a new index, which is what LockHelper does.
 */
package com.dorvivia.clean.applock.parser;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.dorvivia.clean.App;
import com.dorvivia.clean.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists packages that declare at least one activity, and maps each accepted package name to the
 * package's uid.
 */
public final class ActivePackageIndex {
    private boolean built = false;
    private List<String> activePackages;
    public List<PackageEntry> packages;
    public HashMap<String, Integer> uidMap;

    /**
     * The list is kept by reference, not copied. A null or empty list leaves both results empty.
     */
    public ActivePackageIndex(List<PackageEntry> packages) {
        this.packages = packages;
        activePackages = new ArrayList<>();
        uidMap = new HashMap<>();
        buildIndex();
        built = true;
    }

    /**
     * Clears and refills uidMap and activePackages from packages and returns activePackages. The
     * null checks recreate either collection if it is missing.
     */
    private List<String> buildIndex() {
        if (uidMap == null) {
            uidMap = new HashMap<>();
        }
        uidMap.clear();
        if (activePackages == null) {
            activePackages = new ArrayList<>();
        }
        activePackages.clear();
        if (packages != null && packages.size() > 0) {
            for (PackageEntry entry : packages) {
                // An entry with a null processes map is skipped entirely, so it gets no uid entry
                // either.
                if (entry.processes != null) {
                    PackageInfo info = AppUtils.getPackageInfo(App.getInstance(), entry.packageName, 0);
                    int uid = info == null ? -1 : info.applicationInfo.uid;
                    // A package that is no longer installed gets -1 and appears in neither
                    // uidMap nor activePackages.
                    if (uid < 0) {
                        continue;
                    }
                    // The uid is stored before the activity check, so a package with only services
                    // is in uidMap but not in activePackages.
                    uidMap.put(entry.packageName, uid);
                    boolean hasStatsActivity = false;
                    // The scan stops at the first component whose classStats is "activity": the
                    // inner break leaves the component list and the check below leaves the process
                    // loop. Example: processes {"a": [service], "b": [activity, service]} sets the
                    // flag on the first item of b.
                    for (Map.Entry<String, List<PackageEntry.ComponentInfo>> next : entry
                            .processes.entrySet()) {
                        List<PackageEntry.ComponentInfo> infos = next.getValue();
                        for (PackageEntry.ComponentInfo componentInfo : infos) {
                            if (TextUtils.equals(componentInfo.classStats, "activity")) {
                                hasStatsActivity = true;
                                break;
                            }
                        }
                        if(hasStatsActivity == true)
                            break;
                    }

                    if (hasStatsActivity) {
                        activePackages.add(entry.packageName);
                    }
                }
            }
        }
        return activePackages;
    }
}
