package com.amplitude.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.amplitude.reflect.ReflectionUtils;
import com.amplitude.reflect.ServerUrlClient;
import com.taltevel.ads.AdException;
import com.taltevel.ads.AdLoadListener;
import com.taltevel.ads.NativeAdPlacement;
import com.taltevel.ads.StandInServerRule;
import com.taltevel.ads.formats.AdItem;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.zip.InflaterInputStream;

/**
 * AdClient, started by BiTracker.initTrack at the SDK's start, uploads the SDK's business
 * events to the ad server's /log with device and client information; ServerUrlClient sets the
 * AmplitudeClient's url.
 */
@RunWith(RobolectricTestRunner.class)
public class AdClientUploadTest {
    @Rule
    public StandInServerRule rule = new StandInServerRule();

    @Test
    public void impressionAndClickArePostedToLogAndRemoved() throws Exception {
        List<AdItem> loaded = StandInServerRule.load(3);
        loaded.get(0).recordImpression();
        loaded.get(0).recordClick();
        final EventStore store = EventStore.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(store.getEventCount(false) >= 3);

        // the upload that AdClient runs 30 s after App.onCreate's AdSdk.init -> BiTracker.initTrack
        AdClient.getInstance().uploadEvents(false);
        StandInServerRule.await(() -> store.getEventCount(false) == 0);

        assertTrue(rule.server.requests.contains("POST /log"));
        byte[] log = rule.server.bodies.get(rule.server.bodies.size() - 1);
        JSONObject posted = new JSONObject(new Scanner(new InflaterInputStream(new ByteArrayInputStream(log)), "UTF-8")
                .useDelimiter("\\A").next());
        String ads = posted.getJSONArray("ad").toString();
        assertTrue(ads.contains("\"action\":\"1\"") && ads.contains("\"action\":\"2\""));
        assertEquals("aff-3", posted.getJSONArray("click").getJSONObject(0).getString("placementId"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), posted.getJSONObject("clientInfo").getString("packageName"));
        assertEquals(Build.MODEL, posted.getJSONObject("deviceInfo").getString("model"));
    }

    @Test
    public void serverUrlClientSetsTheAmplitudeUrl() throws Exception {
        ServerUrlClient client = new ServerUrlClient();
        client.setEndpointUrl(rule.server.baseUrl() + "/amplitude");
        assertEquals(rule.server.baseUrl() + "/amplitude", ReflectionUtils.findField(client, "url").get(client));
    }
}
