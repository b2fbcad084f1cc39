/*
 * Turns the server's reply JSON into a ServerAdsInfo holding OfferInfo entries. Each field is read
 * with an opt getter, so a missing key gives a default (empty string, 0, false or NaN) instead of
 * an exception. parseAdsInfo walks the offers array and calls parseOffer for each element, and
 * parseOffer fills the click URL lists through parseClickUrl, then the ad choices and the two
 * beacon lists. A broken offer is dropped on its own, but an error in the outer loop discards the
 * whole reply.
 */
package com.taltevel.ads.internal.server.offers;

import com.taltevel.ads.internal.server.model.AdChoices;
import com.taltevel.ads.internal.server.model.OfferInfo;
import com.taltevel.ads.internal.server.model.ServerAdsInfo;
import com.taltevel.ads.internal.server.model.UrlInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser to parse the ad server returned JSON to {@link ServerAdsInfo} and {@link OfferInfo}
 */

public final class OfferParser {

    /**
     * Returns null when an element of the offers array is not a JSON object, because getJSONObject
     * then throws. A missing or empty array returns an object whose offers field is null. The
     * argument must not be null.
     */
    public static ServerAdsInfo parseAdsInfo(JSONObject jsonObject) {
        ServerAdsInfo serverAdsInfo = null;
        try {
            serverAdsInfo = new ServerAdsInfo();
            // The status is an empty string when the key is absent.
            serverAdsInfo.status = jsonObject.optString("status");
            JSONArray jsonArray = jsonObject.optJSONArray("offers");
            if (jsonArray != null && jsonArray.length() > 0) {
                List<OfferInfo> offerInfoList = new ArrayList<OfferInfo>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    OfferInfo offerInfo = parseOffer(jsonArray.getJSONObject(i));
                    // parseOffer returns null for an offer it could not read, so that offer is
                    // skipped and the others are kept; for example, three offers with one broken
                    // give a list of two.
                    if (offerInfo != null) {
                        offerInfoList.add(offerInfo);
                    }
                }
                // This is set only when the array had at least one element, but the list can still
                // be empty if every offer failed.
                serverAdsInfo.offers = offerInfoList;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return serverAdsInfo;
    }

    /**
     * Any exception, including a click URL entry that is not an object, turns the whole offer into
     * null.
     */
    private static OfferInfo parseOffer(JSONObject jsonObject) {
        OfferInfo offerInfo = null;
        try {
            offerInfo = new OfferInfo();
            offerInfo.appId = jsonObject.optString("appId");
            offerInfo.appIdPs = jsonObject.optString("appIdPs");
            offerInfo.appShortDesc = jsonObject.optString("appShortDesc");
            offerInfo.banner = jsonObject.optString("banner");
            offerInfo.checked = jsonObject.optBoolean("checked");
            JSONArray jsonArray = jsonObject.optJSONArray("clickUrls");
            if (jsonArray != null && jsonArray.length() > 0) {
                List<UrlInfo> clickUrls = new ArrayList<UrlInfo>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A non-object element makes getJSONObject throw, and the catch below drops
                    // the whole offer.
                    clickUrls.add(parseClickUrl(jsonArray.getJSONObject(i)));
                }
                offerInfo.clickUrls = clickUrls;
            }

            jsonArray = jsonObject.optJSONArray("clickUrlsPs");
            if (jsonArray != null && jsonArray.length() > 0) {
                List<UrlInfo> clickUrlsPs = new ArrayList<UrlInfo>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    clickUrlsPs.add(parseClickUrl(jsonArray.getJSONObject(i)));
                }
                offerInfo.clickUrlsPs = clickUrlsPs;
            }

            offerInfo.ctaBtn = jsonObject.optString("ctaBtn");
            offerInfo.iconUrl = jsonObject.optString("iconUrl");
            offerInfo.offerConnectTimeout = jsonObject.optLong("offerConnectTimeout");
            offerInfo.offerReadTimeout = jsonObject.optLong("offerReadTimeout");
            // optInt and optLong give 0 for missing keys, and they truncate a fractional number,
            // so 2.9 becomes 2.
            offerInfo.offerResolveTimeout = jsonObject.optInt("offerResolveTimeout");
            offerInfo.pkgName = jsonObject.optString("pkgName");
            offerInfo.psCid = jsonObject.optLong("psCid");
            // optDouble gives NaN for a missing or non-numeric rating, and the float cast keeps it
            // NaN.
            offerInfo.rating = (float) jsonObject.optDouble("rating");
            offerInfo.ratingNum = jsonObject.optLong("ratingNum");
            // The reply uses underscore keys here, while the fields use camel case.
            offerInfo.reasonApp = jsonObject.optString("reason_app");
            offerInfo.reasonDes = jsonObject.optString("reason_des");
            offerInfo.reasonTitle = jsonObject.optString("reason_title");
            offerInfo.tips = jsonObject.optString("tips");
            offerInfo.title = jsonObject.optString("title");
            offerInfo.twoUrlSpan = jsonObject.optLong("twoUrlSpan");
            // The object is created even without an adChoices key, so later code gets a non-null
            // object whose fields may be null.
            AdChoices adChoices = new AdChoices();

            JSONObject chicesInfo = jsonObject.optJSONObject("adChoices");
            if (chicesInfo != null) {
                adChoices.icon = chicesInfo.optString("icon");
                adChoices.link = chicesInfo.optString("link");
                adChoices.text = chicesInfo.optString("text");
            }

            offerInfo.adChoices = adChoices;
            offerInfo.clickBeacons = parseClickBeacons(jsonObject);
            offerInfo.impBeacons = parseImpBeacons(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return offerInfo;
    }

    /**
     * Always returns a list, which is empty when the key is absent. An element that is not a
     * string, such as a number, is added as its string form.
     */
    private static List<String> parseClickBeacons(JSONObject jsonObject) {
        JSONArray jsonArray = jsonObject.optJSONArray("clickBeacons");
        List<String> clickBeacons = new ArrayList<String>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                String clickBeacon = jsonArray.optString(i);
                clickBeacons.add(clickBeacon);
            }
        }

        return clickBeacons;
    }

    /**
     * Same rules as parseClickBeacons, applied to the impBeacons key.
     */
    private static List<String> parseImpBeacons(JSONObject jsonObject) {
        JSONArray jsonArray = jsonObject.optJSONArray("impBeacons");
        List<String> impBeacons = new ArrayList<String>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                String impBeacon = jsonArray.optString(i);
                impBeacons.add(impBeacon);
            }
        }

        return impBeacons;
    }

    /**
     * A null entry still gives a UrlInfo, with null URLs and preClickable false, rather than null.
     */
    private static UrlInfo parseClickUrl(JSONObject jsonObject) {
        UrlInfo urlInfo = new UrlInfo();
        if (jsonObject != null) {
            urlInfo.clickUrl = jsonObject.optString("clickUrl");
            urlInfo.impressionUrl = jsonObject.optString("impressionUrl");
            urlInfo.preClickable = jsonObject.optBoolean("preClickable");
        }
        return urlInfo;
    }
}
