package com.dorvivia.clean.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.dorvivia.clean.ads.cache.AdCacheListener;
import com.dorvivia.clean.ads.cache.AdCacheManager;
import com.dorvivia.clean.ads.cache.AdCacheManagerImpl;
import com.taltevel.ads.StandInServerRule;
import com.taltevel.ads.formats.AdItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's ad cache loads a placement through the SDK and hands the ads to the
 * placement's listeners; a spent ad makes the next load ask again.
 */
@RunWith(RobolectricTestRunner.class)
public class AdCacheManagerTest {
    @Rule
    public StandInServerRule rule = new StandInServerRule();

    @Test
    public void placementIsLoadedCachedAndReloadedOnceSpent() throws Exception {
        final List<List<AdItem>> ready = new ArrayList<>();
        AdCacheManager manager = AdCacheManagerImpl.getInstance();
        manager.addListener(9, new AdCacheListener() {
            @Override
            public void onAdsReady(List<AdItem> adItems) {
                ready.add(adItems);
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdFailed() {
                throw new AssertionError("failed");
            }
        });
        manager.loadPlacement(9);
        StandInServerRule.await(() -> ready.size() == 1);
        AdItem first = ready.get(0).get(0);
        assertEquals("Stand-in Offer", first.title);
        assertEquals(0, manager.getWaitTime(9));

        // a cached, unused ad is handed out again without a request
        manager.loadPlacement(9);
        assertEquals(2, ready.size());
        assertTrue(ready.get(1).contains(first));

        first.recordImpression();
        manager.loadPlacement(9);
        StandInServerRule.await(() -> ready.size() == 3);
        assertEquals(1, ready.get(2).size());
        assertNotSame(first, ready.get(2).get(0));
    }
}
