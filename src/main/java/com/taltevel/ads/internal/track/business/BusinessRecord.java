/*
 * Turns a record's public instance fields into a string map for upload, skipping nulls. Subclasses
 * only declare fields and a category.
 */
package com.taltevel.ads.internal.track.business;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * A record for BusinessTracker: its public fields that are set become the values.
 */
public abstract class BusinessRecord {
    /**
     * Stamped in milliseconds when the record is constructed, not when it is tracked.
     */
    public String eventTime = String.valueOf(System.currentTimeMillis());

    public abstract String getCategory();

    public final HashMap<String, String> toHashMap() {
        HashMap<String, String> map = new HashMap<>();
        // getFields includes inherited public fields, so eventTime and subclass fields all appear.
        // Static fields are filtered out below.
        for (Field field : getClass().getFields()) {
            try {
                Object value = field.get(this);
                if (value != null && !Modifier.isStatic(field.getModifiers())) {
                    map.put(field.getName(), String.valueOf(value));
                }
            } catch (IllegalAccessException e) {
                // public fields only
            }
        }
        return map;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + toHashMap();
    }
}
