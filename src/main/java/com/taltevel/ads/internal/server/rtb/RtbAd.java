/*
 * Wraps one RTB offer in adData and exposes its ad choices icon and link, plus click handling.
 * trackClick fires the offer's click beacons, then opens the first click URL in an external
 * activity. sendNotifyUrls is the shared beacon path, which RtbImpressionTask also uses for
 * impression beacons. Beacon replies are only logged, so their results do not affect opening the
 * URL.
 */
package com.taltevel.ads.internal.server.rtb;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.taltevel.ads.internal.request.VolleyHolder;
import com.taltevel.ads.internal.server.model.AdChoices;
import com.taltevel.ads.internal.server.model.OfferInfo;
import com.taltevel.ads.internal.server.model.UrlInfo;
import com.taltevel.ads.internal.utils.Logger;

import java.util.Iterator;
import java.util.List;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class RtbAd {

    final public RtbAdLoader loader;
    public OfferInfo adData;
    private Context context;

    public RtbAd(Context context) {
        this.context = context;
        // Each ad builds its own loader, including the ads that a loader creates for its results.
        this.loader = new RtbAdLoader(context);
    }

    private AdChoices getExtraData() {
        return this.adData != null ? this.adData.adChoices : null;
    }

    public final String getIconUrl() {
        return getExtraData() != null ? getExtraData().icon : "";
    }

    public final String getTargetUrl() {
        return getExtraData() != null ? getExtraData().link : "";
    }

    /**
     * Only the first entry of clickUrls is used as the creative; this is null when adData or the
     * list is missing or empty.
     */
    private UrlInfo getFirstCreative() {
        if (this.adData != null) {
            List<UrlInfo> list = this.adData.clickUrls;
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        }
        return null;
    }

    public final void trackClick() {
        // Beacons are queued before the URL is opened, and they are still sent when there is no
        // URL to open.
        List<String> list = this.adData != null ? this.adData.clickBeacons : null;
        sendNotifyUrls(list);

        String url = getFirstCreative() != null ? getFirstCreative().clickUrl : "";
        Logger.log("ad_sdk", "RTB clickUrl : " + url);

        try {
            if (!TextUtils.isEmpty(url)) {

                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each non-empty URL other than the literal text "null", in any case, becomes one GET request.
     * Exceptions are caught per URL, so the remaining requests still go out.
     */
    final void sendNotifyUrls(List<String> list) {
        if (list != null && list.size() > 0) {
            Iterator iterator = list.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    return;
                }
                String url = (String) iterator.next();
                Logger.log("ad_sdk", "url : " + url);
                try {
                    if (TextUtils.isEmpty(url)) {
                        continue;
                    }
                    if ("null".equalsIgnoreCase(url)) {
                        continue;
                    }

                    Request request = new RtbNotifyRequest(url,
                            new Response.Listener() {
                                public void onResponse(Object response) {
                                    Logger.log("ad_sdk", "RTB notify url successed.");
                                }
                            },
                            new Response.ErrorListener() {
                                public void onErrorResponse(VolleyError error) {
                                    Logger.log("ad_sdk", "RTB notify url failed");
                                }
                            });
                    // Uses a 1000 ms timeout, one retry and a backoff of 1.0, so the retry waits
                    // up to 2000 ms.
                    request.setRetryPolicy(new DefaultRetryPolicy(1000, 1, 1.0F));
                    VolleyHolder.getRequestQueue().add(request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
