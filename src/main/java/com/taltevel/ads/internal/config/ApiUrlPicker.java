package com.taltevel.ads.internal.config;

import android.text.TextUtils;

/**
 * Gives the URL of each ad-server API ("affGetAd", "rtbGetAd", "policy") under one base URL.
 * The base URL is the system property {@value #SERVER_PROPERTY}; no host is built in, so without
 * it there is no URL and server loads fail.
 */
public final class ApiUrlPicker {
    public static final String SERVER_PROPERTY = "taltevel.ads.server";
    private static final ApiUrlPicker instance = new ApiUrlPicker();

    public static ApiUrlPicker getInstance() {
        return instance;
    }

    public String pickUrl(String key) {
        String base = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(base)) {
            return null;
        }
        return (base.endsWith("/") ? base : base + "/") + key;
    }
}
