/*
 * Background loader that lists installed apps, drops those that must not be offered for stopping,
 * and sorts the rest into a BatteryResult. Each kept app becomes an AppItem. Type 0 goes to the
 * manual list, while 1 (user whitelist) and 2 (the cleaner's own whitelist check) go to the auto
 * list. Before scanning it starts MFDisposeServices and purges expired SurviveRecordStore entries
 * for its scene. It then pads the whole run to at least one second.
 */
package com.dorvivia.clean.battery.loader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.dorvivia.clean.App;
import com.dorvivia.clean.battery.helper.AppFilter;
import com.dorvivia.clean.battery.model.AppItem;
import com.dorvivia.clean.battery.model.BatteryResult;
import com.dorvivia.clean.boost.ProcessCleaner;
import com.dorvivia.clean.boost.SurviveRecordStore;
import com.dorvivia.clean.utils.AppPackageManager;
import com.dorvivia.clean.utils.DataLoader;
import com.tools.remotebg.accessibility.services.MFDisposeServices;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class AppScanLoader extends DataLoader {
    /**
     * Key for SurviveRecordStore, so only records made for this scene exclude apps.
     */
    private int scene;
    private ProcessCleaner boostWhitelist;
    private AppPackageManager packageQuery;

    @Override
    public final Object loadInBackground() {
        // Runs on the loader's worker thread. The BatteryResult is returned as Object to fit the
        // untyped loader callbacks.
        return scanInstalledApps();
    }

    public AppScanLoader(Context context, int scene) {
        super(context);
        this.boostWhitelist = new ProcessCleaner(context);
        this.packageQuery = new AppPackageManager(context);
        this.scene = scene;
    }

    private BatteryResult scanInstalledApps() {
        App.getInstance().startService(new Intent(App.getInstance(), MFDisposeServices.class));
        // Purged before the filter reads getKeys, so expired entries no longer hide apps.
        SurviveRecordStore.getInstance().purgeExpired(this.scene);
        long nanoTime = System.nanoTime();
        BatteryResult batteryResult = new BatteryResult();
        List<String> whitelisted = this.boostWhitelist.whitelist.getUserWhitelist();
        List<ApplicationInfo> installedApplications = this.packageQuery.getInstalledApplications(0);
        // A null or empty package list yields an empty BatteryResult.
        if (!(installedApplications == null || installedApplications.size() == 0)) {
            Iterator<ApplicationInfo> it = installedApplications.iterator();
            while (it.hasNext()) {
                ApplicationInfo appInfo = it.next();
                // Skipped: this app, Google Play services, input methods, home apps, system,
                // updated-system and stopped apps, and packages recorded for this scene. The
                // iterator removal edits the list that getInstalledApplications returned.
                if (TextUtils.equals(App.getInstance().getPackageName(), appInfo.packageName) || TextUtils.equals(appInfo.packageName, "com.google.android.gms") || AppFilter.getInstance().isInputMethod(appInfo.packageName) || AppFilter.getInstance().isHomeApp(appInfo.packageName) || AppFilter.isSystemApp(appInfo) || AppFilter.isStopped(appInfo) || AppFilter.isUpdatedSystemApp(appInfo) || SurviveRecordStore.getInstance().getKeys(this.scene).contains(appInfo.packageName)) {
                    it.remove();
                } else {
                    // A hit in boostWhitelist gives type 2, and that takes precedence over the
                    // user whitelist checked next.
                    int type = this.boostWhitelist.isWhitelisted(appInfo.uid, appInfo.packageName) ? 2 : 0;
                    if (type != 2 && whitelisted.contains(appInfo.packageName)) {
                        type = 1;
                    }
                    AppItem appItem = new AppItem(type, appInfo);
                    // Each case continues straight to the next app. Only type 0 is manual, and
                    // both 1 and 2 fall to default.
                    switch (type) {
                        case 0:
                            batteryResult.addManualItem(appItem);
                            continue;
                        default:
                            batteryResult.addAutoItem(appItem);
                            continue;
                    }
                }
            }
        }
        long nanoTimeEnd = System.nanoTime();
        // Elapsed time in whole milliseconds.
        Log.v("DeepCleanLoader", "cost:" + ((nanoTimeEnd - nanoTime) / 1000000));
        // Keep the scan running for at least one second
        if (TimeUnit.SECONDS.toMillis(1) > (nanoTimeEnd - nanoTime) / 1000000) {
            try {
                // A 300 ms scan sleeps the remaining 700 ms. An interrupt ends the wait early and
                // the result is still returned.
                Thread.sleep(TimeUnit.SECONDS.toMillis(1) - ((nanoTimeEnd - nanoTime) / 1000000));
            } catch (InterruptedException e) {
            }
        }
        return batteryResult;
    }
}
