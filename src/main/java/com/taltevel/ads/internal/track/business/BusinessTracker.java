package com.taltevel.ads.internal.track.business;

import com.amplitude.ad.EventStore;
import com.taltevel.ads.AdSdk;

import org.json.JSONObject;

import java.util.Map;

/**
 * Queues business records in the upload store (com.amplitude.ad.EventStore), which AdClient
 * sends grouped by category.
 */
public final class BusinessTracker {
    public static void track(String category, Map<String, String> values) {
        if (AdSdk.getAppContext() == null || values == null) {
            return;
        }
        EventStore.getInstance(AdSdk.getAppContext()).addEvent(category, new JSONObject(values));
    }
}
