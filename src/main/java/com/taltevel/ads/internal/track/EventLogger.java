package com.taltevel.ads.internal.track;

import android.util.Log;

import com.taltevel.ads.AdSdk;
import com.taltevel.ads.formats.AdItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public final class EventLogger {

    /**
     * Logs the event and forwards it to the tracker.
     *
     * @param eventName
     * @param eventParams
     */
    public static void logEvent(String eventName, Map<String, String> eventParams) {
        // eventParams must not be null, since its toString is called here.
        Log.d("log_event", eventName + eventParams.toString());
        EventTracker.getInstance().logEvent(eventName, eventParams);
    }

    public static void logEventObjects(String eventName, Map<String, Object> paramsObj) {
        Map<String, String> params = new HashMap<String, String>();
        // Entries whose value is null, or whose toString throws, are left out without notice.
        for (Map.Entry<String, Object> entry : paramsObj.entrySet()) {
            try {
                String key = entry.getKey();
                String value = entry.getValue().toString();
                params.put(key, value);
            } catch (Exception e) {
            }
        }
        logEvent(eventName, params);
    }

    /**
     * Logs a successful load with the type, source, title, placement and priority of every loaded ad.
     *
     * @param pageId          page id
     * @param loadTime        load time
     * @param loadFromCache   whether the ads came from the cache
     */
    public static void logAdLoad(List<AdItem> ads,
                                 int policyId,
                                 int pageId, long loadTime, boolean loadFromCache) {
        // Per-ad fields are put into separate JSON arrays in ad order. An empty list gives "[]"
        // for each array.
        Map<String, String> params = new HashMap<String, String>();
        params.put("loadTime", String.valueOf(loadTime));
        params.put("pageId", String.valueOf(pageId));
        params.put("policyId", String.valueOf(policyId));

        JSONArray adType = new JSONArray();
        JSONArray adSource = new JSONArray();
        JSONArray adTitle = new JSONArray();
        JSONArray placementId = new JSONArray();
        JSONArray priority = new JSONArray();

        for (AdItem ad : ads) {
            try {
                adType.put(ad.adFormat);
                adSource.put(ad.adSource);
                adTitle.put(ad.title);
                placementId.put(ad.placementId);
                // The "priority" array is filled from adStyle.
                priority.put(ad.adStyle);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        params.put("adType", adType.toString());
        params.put("adSource", adSource.toString());
        params.put("adTitle", adTitle.toString());
        params.put("placementId", placementId.toString());
        // Always "true", because this method only reports successful loads.
        params.put("result", "true");
        params.put("priority", priority.toString());
        params.put("loadFromCache", String.valueOf(loadFromCache));

        addChannel(params);
        logEvent(TrackEvent.AD_LOAD, params);
    }


    /**
     * Adds the page id, title, type, source, priority and package name of the ad.
     *
     * @param params
     * @param adItem
     */
    public static void addAdDetails(Map<String, String> params, AdItem adItem) {
        // Overwrites any existing keys with these names. adTitle and pkgName may be stored as null
        // values.
        params.put("pageId", String.valueOf(adItem.pageId));
        params.put("adTitle", adItem.title);
        params.put("adType", String.valueOf(adItem.adFormat));
        params.put("adSource", String.valueOf(adItem.adSource));
        params.put("priority", String.valueOf(adItem.adStyle));
        params.put("pkgName", adItem.packageName);
    }

    /**
     * Adds the channel.
     *
     * @param params
     */
    public static void addChannel(Map<String, String> params) {
        params.put("channel", AdSdk.getChannelCode());
    }

    /**
     * Adds the placement id of the ad.
     *
     * @param params
     * @param adItem
     */
    public static void addPlacementId(Map<String, String> params, AdItem adItem) {
        // Replaces any placementId that is already in params.
        params.put("placementId", adItem.placementId);
    }
}
