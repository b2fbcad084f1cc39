package com.dorvivia.clean.track;

import android.content.Context;

import com.amplitude.api.AmplitudeClient;
import com.dorvivia.clean.utils.DisplayUtils;

import org.json.JSONObject;

import java.util.Map;

/**
 * The app's analytics, over the Amplitude client. No API key or server of the app's own is in
 * the tree: events are uploaded only when the system property "analytics.url" names a server,
 * otherwise the client keeps them in its local store.
 */
public final class AnalyticsManager {
    private static final String API_KEY = "dorvivia-clean";
    private static final AnalyticsManager instance = new AnalyticsManager();
    public final AmplitudeClient amplitude = new AmplitudeClient();

    public static AnalyticsManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        String url = System.getProperty("analytics.url");
        if (url != null) {
            amplitude.setServerUrl(url);
        } else {
            amplitude.setOffline(true);
        }
        amplitude.initialize(context, API_KEY);
    }

    public void trackEvent(String event) {
        amplitude.logEvent(event);
    }

    public void trackEvent(String event, Map<String, ?> params) {
        amplitude.logEvent(event, params == null ? null : new JSONObject(params));
    }

    public void identifyUser(Map<String, ?> properties) {
        amplitude.setUserProperties(new JSONObject(properties));
    }

    /**
     * A stable user group from 0 to 99, taken from the Android id.
     */
    public static int getUserDimension(Context context) {
        return Math.abs(DisplayUtils.getAndroidId(context).hashCode() % 100);
    }
}
