package com.taltevel.ads.internal.data;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The "selects" part of the policy: per ad id, the ids of the widget and UI template to use.
 */
public final class SelectsConfig {
    public Map<String, JSONObject> selects = new HashMap<>();

    /**
     * The key of a selects entry is the ad id as text; anything else gives -1.
     */
    public static int parseAdId(String key) {
        try {
            return Integer.parseInt(key.trim());
        } catch (Exception e) {
            return -1;
        }
    }
}
