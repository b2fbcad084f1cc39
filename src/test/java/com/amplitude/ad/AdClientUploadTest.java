package com.amplitude.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.amplitude.reflect.ReflectionUtils;
import com.amplitude.reflect.ServerUrlClient;
import com.taltevel.ads.StandInServerRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.Scanner;
import java.util.zip.InflaterInputStream;

/**
 * Job 6: AdClient uploads the events of its EventStore to its url; ServerUrlClient sets the
 * AmplitudeClient's url.
 */
@RunWith(RobolectricTestRunner.class)
public class AdClientUploadTest {
    @Rule
    public StandInServerRule rule = new StandInServerRule();

    @Test
    public void storedEventsArePostedGroupedByCategoryAndRemoved() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        final EventStore store = EventStore.getInstance(app);
        store.addEvent("ad", new JSONObject().put("pageId", "3"));
        AdClient client = new AdClient().initialize2(app);
        client.infoProvider = new AdClient.InfoProvider() {
            @Override
            public String getUrl() {
                return rule.server.baseUrl() + "/log";
            }

            @Override
            public String getDeviceInfo() {
                return "{\"model\":\"test\"}";
            }

            @Override
            public String getClientInfo() {
                return "{\"channel\":\"A0\"}";
            }
        };
        client.uploadEvents(false);
        StandInServerRule.await(() -> store.getEventCount(false) == 0);

        assertTrue(rule.server.requests.contains("POST /log"));
        String body = new Scanner(new InflaterInputStream(new ByteArrayInputStream(rule.server.bodies.get(0))), "UTF-8")
                .useDelimiter("\\A").next();
        JSONObject posted = new JSONObject(body);
        assertEquals("3", posted.getJSONArray("ad").getJSONObject(0).getString("pageId"));
        assertEquals("A0", posted.getJSONObject("clientInfo").getString("channel"));
    }

    @Test
    public void serverUrlClientSetsTheAmplitudeUrl() throws Exception {
        ServerUrlClient client = new ServerUrlClient();
        client.setEndpointUrl(rule.server.baseUrl() + "/amplitude");
        assertEquals(rule.server.baseUrl() + "/amplitude", ReflectionUtils.findField(client, "url").get(client));
    }
}
