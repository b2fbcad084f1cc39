/*
 * Checks two things. Creating CleanerService registers ScanItemOptimizer's screen-status receiver
 * for screen-off. A screen-off broadcast, with the schedule due and a battery level on hand, runs
 * the pre-schedule scan, and that scan moves the stored next due time into the future. The due
 * time lives in preferences under the key held in NEXT.
 */
package com.dorvivia.clean.cleaner.scan;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;

import com.dorvivia.clean.cleaner.scan.optimize.ScanItemOptimizer;
import com.dorvivia.clean.cleaner.service.CleanerService;
import com.dorvivia.clean.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenOffPreScanTest {
    private static final String NEXT = "next_schedule_update_time";

    @Test
    public void cleanerServiceRegistersTheReceiverAndScreenOffRunsTheDueScan() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only create() is called; the receiver is then searched for among those registered on the
        // application, and it must both be of the expected type and listen for screen-off.
        Robolectric.buildService(CleanerService.class).create();
        BroadcastReceiver screen = null;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof ScanItemOptimizer.ScreenStatusReceiver
                    && wrapper.getIntentFilter().hasAction(Intent.ACTION_SCREEN_OFF)) {
                screen = wrapper.getBroadcastReceiver();
            }
        }
        assertNotNull(screen);

        // A stored next time of 0 lies in the past, so the schedule counts as due, as the next
        // line asserts.
        PreferenceHelper.getInstance().putLong(NEXT, 0L);
        assertTrue(ScanItemOptimizer.isScheduleDue());
        // A sticky broadcast stays available after it is sent, so the battery state of level 80 on
        // scale 100 can still be read while the screen-off broadcast is handled.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // the pre-schedule scan runs on its own threads and then moves the next due time 2 h ahead
        long end = System.currentTimeMillis() + 20000;
        // Polling stops once the key leaves 0 or after 20 s, and the main looper is drained each
        // round so posted work can run.
        while (PreferenceHelper.getInstance().getLong(NEXT, 0L) == 0L && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(PreferenceHelper.getInstance().getLong(NEXT, 0L) > System.currentTimeMillis());
        // the schedule is not due once less than 2 h are left, i.e. from the next millisecond on
        Thread.sleep(2);
        assertFalse(ScanItemOptimizer.isScheduleDue());
    }
}
