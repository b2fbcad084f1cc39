package com.dorvivia.clean.track;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the parameter map of an analytics event.
 */
public final class EventParams {
    private final Map<String, String> params = new HashMap<>();

    public EventParams put(String key, String value) {
        params.put(key, value);
        return this;
    }

    public Map<String, String> toMap() {
        return params;
    }
}
