package com.taltevel.ads.internal.utils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A process-wide map for handing objects (e.g. a listener) to an activity the SDK starts.
 */
public final class CacheStore {
    public enum Holder {
        INSTANCE;

        private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<>();

        public Object get(String key) {
            return values.get(key);
        }

        public void put(String key, Object value) {
            values.put(key, value);
        }

        public Object remove(String key) {
            return values.remove(key);
        }
    }
}
