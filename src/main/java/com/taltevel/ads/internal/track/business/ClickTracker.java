/*
 * Sends one click as a "click" category map: the ad's page, source and placement, plus the
 * caller's position, URL and time.
 */
package com.taltevel.ads.internal.track.business;

import com.taltevel.ads.formats.AdItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Records a click with its position and landing URL.
 */
public final class ClickTracker {
    public static void trackClick(AdItem ad, String clickPos, String clickUrl, long time) {
        Map<String, String> values = new HashMap<>();
        // ad must be non-null. pageId and adSource are turned into text with String.valueOf.
        values.put("pageId", String.valueOf(ad.pageId));
        values.put("adSource", String.valueOf(ad.adSource));
        values.put("placementId", ad.placementId);
        values.put("clickPos", clickPos);
        values.put("clickUrl", clickUrl);
        values.put("time", String.valueOf(time));
        BusinessTracker.track("click", values);
    }
}
