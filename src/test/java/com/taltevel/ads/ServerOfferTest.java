package com.taltevel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltevel.ads.formats.AdItem;
import com.taltevel.ads.internal.server.rtb.RtbAd;
import com.taltevel.ads.internal.server.rtb.RtbImpressionTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers from the SDK's own ad server reach the placement as ad items.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerOfferTest {
    @Rule
    public StandInServerRule rule = new StandInServerRule();

    @Test
    public void affiliateOfferBecomesTheAdOfItsPage() throws Exception {
        List<AdItem> loaded = StandInServerRule.load(3);

        AdItem ad = loaded.get(0);
        assertEquals(7, ad.adSource);
        assertEquals(3, ad.pageId);
        assertEquals("Stand-in Offer", ad.title);
        assertTrue(rule.server.requests.contains("POST /affGetAd"));
        // Decodes the first recorded request body as UTF-8 text and only looks for the substring
        // "adCount":1, so the other fields in the body do not affect the check.
        assertTrue(new String(rule.server.bodies.get(0), "UTF-8").contains("\"adCount\":1"));
    }

    @Test
    public void rtbOfferSendsEveryImpressionBeacon() throws Exception {
        final List<RtbAd> loaded = new ArrayList<>();
        RtbAd rtb = new RtbAd(RuntimeEnvironment.getApplication());
        // The callback is set directly on the loader before requestAds, and onRtbFailed fails the
        // test with the loader's error text.
        rtb.loader.listener = new com.taltevel.ads.internal.server.rtb.RtbAdCallback() {
            @Override
            public void onRtbLoaded(List<RtbAd> ads) {
                loaded.addAll(ads);
            }

            @Override
            public void onRtbFailed(String err) {
                throw new AssertionError(err);
            }
        };
        rtb.loader.requestAds();
        StandInServerRule.await(() -> !loaded.isEmpty());
        assertEquals("Open", loaded.get(0).adData.ctaBtn);

        // run() is called directly on the test thread instead of being scheduled.
        new RtbImpressionTask(loaded.get(0)).run();
        // the beacons go out on several network threads, in no set order
        StandInServerRule.await(() -> rule.server.requests.contains("GET /beacon/imp2")
                && rule.server.requests.contains("GET /beacon/imp"));
        assertTrue(rule.server.requests.contains("GET /beacon/imp"));
    }
}
