/*
 * Forwards ad library events to app analytics: logEvent passes each event name and its parameter
 * map to the analytics singleton, and logEventLegacy drops its events.
 */
package com.dorvivia.clean.ads;

import com.dorvivia.clean.track.AnalyticsManager;
import com.taltevel.ads.EventListener;

import java.util.Map;

public final class AdTrackingListener implements EventListener {

    @Override
    public final void logEventLegacy(String event_name, Map<String, String> map) {
    }

    @Override
    public final void logEvent(String event_name, Map<String, String> map) {
        AnalyticsManager.getInstance().trackEvent(event_name, map);
    }
}
