/*
 * Checks which broadcasts PhoneReceiver passes to its callback. Registered for phone-state and
 * close-system-dialogs actions, it counts a close with reason homekey or recentapps and any
 * phone-state change. A close with reason globalactions is not counted. The lambda increments a
 * one-element array because a captured local must be effectively final.
 */
package com.dorvivia.clean.receiver;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PhoneReceiverTest {

    @Test
    public void homeRecentAndCallsReachTheScreenOtherReasonsDoNot() {
        Application app = RuntimeEnvironment.getApplication();
        final int[] left = {0};
        PhoneReceiver receiver = new PhoneReceiver(() -> left[0]++);
        // Registered the way the clean, boost and battery screens do it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        app.registerReceiver(receiver, filter);

        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "globalactions"));
        // Broadcasts are delivered on the main looper, and idling it runs all four before the
        // count is read.
        ShadowLooper.idleMainLooper();
        // Three of the four broadcasts are counted; the globalactions one is not.
        assertEquals(3, left[0]);
    }
}
