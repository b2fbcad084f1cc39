/*
 * Requests affiliate ads through the loader of an AffiliateAd and reports the first returned ad as
 * an AdItem in AppInstall format. loadAd builds the AffiliateAd on the application context, sets a
 * callback on its loader and then posts requestAds to the main looper, so the callback is in place
 * before the request starts. An empty list becomes a "no fill" error and a failure reason becomes
 * the error message, both built with the one-argument AdException constructor.
 */
package com.taltevel.ads.internal.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taltevel.ads.AdException;
import com.taltevel.ads.formats.AdFormat;
import com.taltevel.ads.formats.AdItem;
import com.taltevel.ads.formats.AdItem.AdItemBuilder;
import com.taltevel.ads.internal.server.ad.AffiliateAd;
import com.taltevel.ads.internal.server.ad.AffiliateAdCallback;

import java.util.List;

public final class ServerLoader implements AdAdapter {
    /**
     * Holds the request most recently posted by loadAd; each call replaces it with a new Runnable.
     */
    private Runnable pendingTask;
    private Handler mainHandler;

    public ServerLoader() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void loadAd(Context context, Bundle extras, final LoadCallback callback, AdEventListener listener) {
        Context applicationContext = context.getApplicationContext();
        final AffiliateAd affiliateAd = new AffiliateAd(applicationContext);
        AffiliateAdCallback affiliateAdCallback = new AffiliateAdCallback() {
            @Override
            public final void onAdLoaded(List<AffiliateAd> ads) {
                // Only ads.get(0) is converted; any further ads in the list are ignored.
                if (ads.size() > 0) {
                    callback.onSuccess(toAdData(ads.get(0)));
                } else {
                    callback.onError(new AdException("no fill"));
                }
            }

            @Override
            public final void onAdFailed(String reason) {
                callback.onError(new AdException(reason));
            }
        };
        affiliateAd.loader.listener =  affiliateAdCallback;

        this.pendingTask = new Runnable() {
            @Override
            public final void run() {
                affiliateAd.loader.requestAds();
            }
        };
        this.mainHandler.post(this.pendingTask);
    }

    /**
     * The format is always AppInstall. The call-to-action is empty when adData is null, and the
     * other fields come from the AffiliateAd getters.
     */
    static AdItem toAdData(AffiliateAd ad) {
        AdItemBuilder adItemBuilder = new AdItemBuilder();
        adItemBuilder.setAdSource(7)
                .setAdObject(ad)
                .setTitle(ad.getTitle())
                .setFormat(AdFormat.AppInstall)
                .setBody(ad.getAppShortDesc())
                .setCtaText(ad.adData != null ? ad.adData.ctaBtn : "")
                .setRating(ad.getRating())
                .setPackageName(ad.getPackageName())
                .setSubtitle(ad.getReasonTitle());
        // The icon and banner URLs are parsed in separate try blocks, so an exception on one is
        // logged under "virgo" and leaves only that URI unset.
        try {
            adItemBuilder.setIconUri(Uri.parse(ad.getIconUrl()));
        } catch (Exception e) {
            Log.e("virgo", Log.getStackTraceString(e));
        }
        try {
            adItemBuilder.setCoverUri(Uri.parse(ad.getBanner()));
        } catch (Exception e) {
            Log.e("virgo", Log.getStackTraceString(e));
        }
        return adItemBuilder.ad;
    }
}
