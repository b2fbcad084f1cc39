package com.taltevel.ads.internal.track.store;

import com.taltevel.ads.internal.track.business.BusinessTracker;

import java.util.Map;

/**
 * Keeps legacy events for upload, each under its event name as category.
 */
public final class EventStore {
    private static final EventStore instance = new EventStore();

    public static EventStore getInstance() {
        return instance;
    }

    public void logEventLegacy(String eventName, Map<String, String> params) {
        BusinessTracker.track(eventName, params);
    }
}
