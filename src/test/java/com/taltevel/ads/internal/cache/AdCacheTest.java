/*
 * Puts one ad with source 7, placement "aff" and a 60000 ms cache duration into the shared
 * AdCache. It then reads the ad back before and after advancing Robolectric's clock by two
 * minutes.
 */
package com.taltevel.ads.internal.cache;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.taltevel.ads.formats.AdItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The cache hands out an ad only until it expires.
 */
@RunWith(RobolectricTestRunner.class)
public class AdCacheTest {
    @Test
    public void expiredAdIsDroppedNotReturned() {
        AdItem ad = new AdItem.AdItemBuilder().setAdSource(7).setPlacementId("aff").setTitle("offer").build();
        ad.cacheDuration = 60000;
        AdCache.getInstance().put(ad);
        assertSame(ad, AdCache.getInstance().get("aff", 7));

        // Two minutes is 120000 ms, past the 60000 ms duration, so the ad has expired.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        assertNull(AdCache.getInstance().get("aff", 7));
        // The second get must also give null, so the expired ad does not come back after the first
        // miss.
        assertNull(AdCache.getInstance().get("aff", 7));
    }
}
