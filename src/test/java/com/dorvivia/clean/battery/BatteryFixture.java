package com.dorvivia.clean.battery;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;

import com.cleanapps.master.R;
import com.dorvivia.clean.App;
import com.dorvivia.clean.Waits;
import com.dorvivia.clean.battery.ui.BatteryActivity;
import com.tools.remotebg.accessibility.services.MFDisposeServices;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;

/** Apps installed in the host and the battery screen started on them, as Android would. */
final class BatteryFixture {
    static void install(String packageName, int uid, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        info.applicationInfo.flags = flags;
        info.applicationInfo.nonLocalizedLabel = packageName.substring(packageName.lastIndexOf('.') + 1);
        Shadows.shadowOf(App.getInstance().getPackageManager()).installPackage(info);
    }

    /**
     * Starts BatteryActivity, creates the MFDisposeServices its loader starts, and waits for the
     * scan result to show.
     */
    static BatteryActivity startScanned() throws InterruptedException {
        // frames wait for the looper clock instead of moving it, so idling stops while animations run
        ShadowChoreographer.setPaused(true);
        final BatteryActivity activity = Robolectric.buildActivity(BatteryActivity.class).setup().get();
        final App app = App.getInstance();
        final Intent[] service = {null};
        Waits.idleUntil(() -> {
            for (Intent next; service[0] == null && (next = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
                if (MFDisposeServices.class.getName().equals(next.getComponent().getClassName())) {
                    service[0] = next;
                }
            }
            return service[0] != null;
        });
        Robolectric.buildService(MFDisposeServices.class, service[0]).create();
        final View result = activity.findViewById(R.id.result_view);
        Waits.idleUntil(() -> result.getVisibility() == View.VISIBLE);
        return activity;
    }
}
