package com.dorvivia.clean.ads;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.dorvivia.clean.App;
import com.taltevel.ads.AdSdk;
import com.taltevel.ads.StandInServerRule;
import com.taltevel.ads.internal.helper.ReSendClickHelper;
import com.taltevel.ads.internal.policy.PolicyManager;
import com.taltevel.ads.internal.track.EventTracker;
import com.taltevel.ads.internal.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * App.onCreate starts the ad SDK and hands its events to the app's tracking.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkStartTest {
    @Test
    public void appStartsTheSdk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        assertSame(app, AdSdk.getAppContext());
        assertTrue(EventTracker.getInstance().delegate instanceof AdTrackingListener);
        assertTrue(!PolicyManager.getInstance(app).listeners.isEmpty());
        assertTrue(ReSendClickHelper.resendReceiver != null);

        // the start-up policy check records the app version it ran for
        final SharedPreferences prefs = app.getSharedPreferences(SpUtils.SP_NAME, 0);
        StandInServerRule.await(() -> prefs.getInt("versionCode", 0) == 34);
    }
}
