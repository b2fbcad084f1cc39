/*
 * Requests ads through the loader of an RtbAd and reports the first returned ad as an AdItem.
 * loadAd builds an RtbAd on the application context, sets a callback on its loader and then posts
 * requestAds to the main looper, so the callback is in place before the request starts. An empty
 * result list is reported as a "no fill" error, and a failure reason is passed through as the
 * error message.
 */
package com.taltevel.ads.internal.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taltevel.ads.AdException;
import com.taltevel.ads.formats.AdItem;
import com.taltevel.ads.formats.AdItem.AdItemBuilder;
import com.taltevel.ads.internal.server.rtb.RtbAd;
import com.taltevel.ads.internal.server.rtb.RtbAdCallback;
import com.taltevel.ads.internal.utils.Logger;

import java.util.List;

public final class RtbLoader implements AdAdapter {
    private Handler mainHandler;

    public RtbLoader() {
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void loadAd(Context context, Bundle extras, final LoadCallback callback, AdEventListener listener) {
        final RtbAd rtbImp = new RtbAd(context.getApplicationContext());
        RtbAdCallback rtbAdCallback = new RtbAdCallback() {
            @Override
            public final void onRtbLoaded(List<RtbAd> ads) {
                // Only the first ad is used; for example, with a list of three ads, ads.get(0) is
                // converted and the other two are dropped.
                if (ads.size() > 0) {
                    Logger.log("ad_sdk","RTB ad loaded.");
                    callback.onSuccess(toAdData(ads.get(0)));
                } else {
                    Logger.log("ad_sdk","RTB ad load failed.");
                    callback.onError(new AdException("no fill", 30000));
                }
            }

            @Override
            public final void onRtbFailed(String reason) {
                Logger.log("ad_sdk","RTB ad load failed.");
                callback.onError(new AdException(reason, 30000));
            }
        };
        // The callback must be set on the loader before requestAds runs on the main looper below.
        rtbImp.loader.listener = rtbAdCallback;

        this.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                rtbImp.loader.requestAds();
            }
        });
    }

    /**
     * When adData is null, the title, body and call-to-action become empty strings and both URIs
     * are parsed from "".
     */
    static AdItem toAdData(RtbAd rtbImp) {
        AdItemBuilder adItemBuilder = new AdItemBuilder();
        adItemBuilder.setAdSource(23)
                .setAdObject(rtbImp)
                .setTitle(rtbImp.adData != null ? rtbImp.adData.title : "")
                .setBody(rtbImp.adData != null ? rtbImp.adData.appShortDesc : "")
                .setCtaText(rtbImp.adData != null ? rtbImp.adData.ctaBtn : "");
        // The icon and cover are parsed separately, so a failure on one is logged under "virgo"
        // and does not stop the other.
        try {
            adItemBuilder.setIconUri(Uri.parse(rtbImp.adData != null ? rtbImp.adData.iconUrl : ""));
        } catch (Exception e) {
            Log.e("virgo", Log.getStackTraceString(e));
        }
        try {
            adItemBuilder.setCoverUri(Uri.parse(rtbImp.adData != null ? rtbImp.adData.banner : ""));
        } catch (Exception e) {
            Log.e("virgo", Log.getStackTraceString(e));
        }
        return adItemBuilder.ad;
    }
}
