/*
 * A process-wide singleton that forwards analytics events to a settable delegate. logEvent reaches
 * only the delegate and is dropped while none is set, whereas logEventLegacy is first written to
 * EventStore and then forwarded.
 */
package com.taltevel.ads.internal.track;

import com.taltevel.ads.EventListener;
import com.taltevel.ads.internal.track.store.EventStore;

import java.util.Map;

public class EventTracker implements EventListener {

    private static EventTracker instance;
    public EventListener delegate;

    private EventTracker() {

    }

    public static EventTracker getInstance() {
        // Created lazily on the first call, with a second null check inside the class lock.
        if (instance == null) {
            synchronized (EventTracker.class) {
                if (instance == null) {
                    instance = new EventTracker();
                }
            }
        }
        return instance;
    }

    @Override
    public final void logEvent(String eventName, Map<String, String> eventParams) {
        if (delegate != null) {
            delegate.logEvent(eventName, eventParams);
        }
    }

    @Override
    public final void logEventLegacy(String eventName, Map<String, String> eventParams) {
        EventStore.getInstance().logEventLegacy(eventName, eventParams);
        if (delegate != null) {
            delegate.logEventLegacy(eventName, eventParams);
        }
    }

}
