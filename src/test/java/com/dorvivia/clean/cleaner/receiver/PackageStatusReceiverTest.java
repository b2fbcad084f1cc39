/*
 * Checks the package broadcast receiver. A removal opens the package-clean screen only after a 2 s
 * wait, and an install of the same package within that wait cancels only that package's pending
 * screen. Each broadcast is first resolved through the manifest to prove the receiver is declared
 * for it. It is then delivered by calling onReceive directly, and the main looper's clock is
 * advanced by hand.
 */
package com.dorvivia.clean.cleaner.receiver;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PackageStatusReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers a package broadcast to the receiver the manifest declares for it. */
    private void deliver(String action, String packageName) throws Exception {
        // The package name travels in a package: data URI, as in a real package broadcast, so the
        // manifest's filter is matched against the same shape.
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Only the first match is compared, so the test fails if another receiver resolves ahead
        // of this one.
        assertEquals(PackageStatusReceiver.class.getName(), receivers.get(0).activityInfo.name);
        new PackageStatusReceiver().onReceive(app, intent);
        // the receiver hands the event to its own thread
        Thread.sleep(500);
    }

    @Test
    public void removedPackageOpensThePackageCleanScreenAfterTwoSeconds() throws Exception {
        deliver(Intent.ACTION_PACKAGE_REMOVED, "com.example.gone");
        // nothing opens before the 2 s reinstall window ends
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.dorvivia.clean.App.UnInstall", started.getAction());
        // The expected extras are action 2 for a removal, a size of -1 and the removed package's
        // name; the intent's custom action must also resolve to the package-clean activity.
        assertEquals(2, started.getIntExtra("packager_action", 0));
        assertEquals(-1L, started.getLongExtra("packager_rubbish_size", 0));
        assertEquals("com.example.gone", started.getStringExtra("packager_app_name"));
        ResolveInfo screen = app.getPackageManager().resolveActivity(started, 0);
        assertEquals("com.dorvivia.clean.cleaner.ui.PackageCleanActivity", screen.activityInfo.name);
    }

    @Test
    public void reinstallWithinTwoSecondsCancelsOnlyThatPackagesRemoval() throws Exception {
        deliver(Intent.ACTION_PACKAGE_REMOVED, "com.example.first");
        deliver(Intent.ACTION_PACKAGE_REMOVED, "com.example.second");
        deliver(Intent.ACTION_PACKAGE_ADDED, "com.example.first");
        // Three seconds cover both pending windows. Only com.example.second's screen may start,
        // and the started-activity queue must then be empty.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.example.second", started.getStringExtra("packager_app_name"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
