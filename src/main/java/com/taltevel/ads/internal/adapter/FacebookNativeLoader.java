/*
 * Loads a native ad with the Facebook Audience Network SDK and turns it into an AdItem holding its
 * title, texts, icon, cover and call-to-action. loadAd checks the placement id, creates a NativeAd
 * on the application context and attaches an AdListener. It then posts the load to the main
 * looper, asking the SDK to cache all media when mediaCacheAll is set. When the load succeeds,
 * toAdData builds the AdItem for the LoadCallback, and clicks and impressions go to the
 * AdEventListener.
 */
package com.taltevel.ads.internal.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.taltevel.ads.AdException;
import com.taltevel.ads.formats.AdFormat;
import com.taltevel.ads.formats.AdItem;
import com.taltevel.ads.formats.AdItem.AdItemBuilder;
import com.taltevel.ads.internal.helper.NativeAdHelper;

public final class FacebookNativeLoader implements AdAdapter<AdItem> {
    public static String placementIdKey = "key_facebook_placement_id";
    private Handler mainHandler;
    /**
     * Fixed for each loader instance; it decides whether loadAd passes MediaCacheFlag.ALL or calls
     * the plain load.
     */
    private boolean mediaCacheAll;

    public FacebookNativeLoader(boolean mediaCacheAll) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.mediaCacheAll = mediaCacheAll;
    }

    @Override
    public final void loadAd(Context context, Bundle extras, final LoadCallback<AdItem> callback,
                             final AdEventListener<AdItem> listener) {
        String placementId = extras.getString(placementIdKey);
        if (TextUtils.isEmpty(placementId)) {
            callback.onError(new AdException("no fb placement id", 30000));
        } else {
            final NativeAd nativeAd = new NativeAd(context.getApplicationContext(), placementId);
            nativeAd.setAdListener(new AdListener() {
                @Override
                public final void onError(Ad ad, AdError adError) {
                    if (adError != null) {
                        // The code and message are joined with a space; for example, code 7 with
                        // message "x" gives the error text "7 x".
                        callback.onError(new AdException(adError.getErrorCode() + " " + adError.getErrorMessage(), 30000));
                    } else {
                        callback.onError(new AdException("fb ad error unknown reasion", 30000));
                    }
                }

                @Override
                public final void onAdLoaded(Ad ad) {
                    // Only a callback for this exact NativeAd object counts as a success; a null
                    // or different Ad is reported as an error.
                    if (ad != null && nativeAd == ad) {
                        if (callback != null) {
                            callback.onSuccess(toAdData(nativeAd));
                        }
                    } else if (callback != null) {
                        callback.onError(new AdException("fb ad error unknown reasion", 30000));
                    }
                }

                @Override
                public final void onAdClicked(Ad ad) {
                    if (listener != null) {
                        toAdData((NativeAd) ad);
                        listener.onAdOpened();
                    }
                }

                @Override
                public final void onLoggingImpression(Ad ad) {
                    if (listener != null) {
                        toAdData((NativeAd) ad);
                        listener.onAdDismissed();
                    }
                }
            });

            this.mainHandler.post(new Runnable() {
                public final void run() {
                    if (mediaCacheAll) {
                        nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
                    } else {
                        nativeAd.loadAd();
                    }
                }
            });
        }
    }

    /**
     * The format depends on the package name: an empty or null package gives Content and any other
     * value gives AppInstall, so an ad carrying "com.example.app" becomes AppInstall.
     */
    private static AdItem toAdData(NativeAd ad) {
        AdItemBuilder adItemBuilder = new AdItemBuilder();
        String packageName = NativeAdHelper.getPackageName(ad);
        adItemBuilder.setAdSource(3)
                .setFormat(TextUtils.isEmpty(NativeAdHelper.getPackageName(ad)) ? AdFormat.Content : AdFormat.AppInstall)
                .setAdObject(ad)
                .setTitle(ad.getAdTitle())
                .setSubtitle(ad.getAdSubtitle())
                .setBody(ad.getAdBody())
                .setPackageName(packageName)
                .setCtaText(ad.getAdCallToAction());
        // The icon and cover are parsed in separate try blocks. Any exception while reading or
        // parsing one URL leaves that URI unset and is logged under "virgo", and the other URL is
        // still attempted.
        try {
            adItemBuilder.setIconUri(Uri.parse(ad.getAdIcon().getUrl()));
        } catch (Exception e) {
            Log.e("virgo", Log.getStackTraceString(e));
        }
        try {
            adItemBuilder.setCoverUri(Uri.parse(ad.getAdCoverImage().getUrl()));
        } catch (Exception e) {
            Log.e("virgo", Log.getStackTraceString(e));
        }
        return adItemBuilder.ad;
    }
}
