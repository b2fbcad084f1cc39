/*
 * Starts an interstitial load with the Facebook Audience Network SDK and reports it as an AdItem
 * whose ad object is an InterstitialHolder wrapping the SDK InterstitialAd. loadAd checks the
 * placement id, builds the ad and its holder, attaches an InterstitialListener and posts the SDK
 * load to the main looper. The listener sends load success and errors to the LoadCallback and
 * forwards clicks and impressions to the AdEventListener.
 */
package com.taltevel.ads.internal.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.taltevel.ads.AdContainer;
import com.taltevel.ads.AdException;
import com.taltevel.ads.formats.AdItem;
import com.taltevel.ads.formats.AdItem.AdItemBuilder;
import com.taltevel.ads.internal.helper.InterstitialHolder;
import com.taltevel.ads.internal.utils.Logger;

public final class FacebookInterstitialLoader implements AdAdapter {
    /**
     * The Bundle key under which callers supply the placement id that loadAd reads.
     */
    public static String placementIdKey = "key_facebook_interstitial_placement_id";

    /**
     * One instance is created for each load. It keeps the holder so it can attach itself once the
     * ad loads, and it keeps both callbacks for the SDK events that follow.
     */
    public static final class InterstitialListener implements InterstitialAdListener {

        private InterstitialHolder holder;
        private Bundle extras;
        private LoadCallback loadCallback;
        private AdEventListener callback;
        private AdContainer listener;
        private AdItem ad;

        public InterstitialListener(InterstitialHolder holder,
        Bundle extras, LoadCallback loadCallback,
        AdEventListener callback) {
            this.holder = holder;
            this.extras = extras;
            this.loadCallback = loadCallback;
            this.callback = callback;
        }

        @Override
        public final void onInterstitialDisplayed(Ad fbAd) {
        }

        @Override
        public final void onInterstitialDismissed(Ad fbAd) {
            if (listener != null) {
                Logger.log("VFullScreenAdListener.onAdClosed");
            }
        }

        @Override
        public final void onError(Ad fbAd, AdError adError) {
            // When the SDK passes a null error, the message falls back to an empty string. The
            // error is still reported with code 30000.
            String errorMsg = "";
            if (adError != null) {
                errorMsg = adError.getErrorMessage();
            }

            loadCallback.onError(new AdException(errorMsg, 30000));
            if (listener != null) {
                Logger.log("VFullScreenAdListener.onAdFailedToLoad");
            }
        }

        @Override
        public final void onAdLoaded(Ad fbAd) {
            // Links the holder back to this listener before the holder is handed out inside the
            // AdItem.
            this.holder.listener = this;

            InterstitialHolder holder = this.holder;
            AdItem.AdItemBuilder builder = new AdItemBuilder();
            builder.setAdSource(25)
                    .setAdObject(holder);

            // The built item is kept in the ad field as well as being passed to onSuccess.
            this.ad = builder.ad;
            loadCallback.onSuccess(this.ad);
            if (listener != null) {
                Logger.log("VFullScreenAdListener.onAdLoaded");
            }

        }

        /**
         * SDK clicks map to onAdOpened and SDK impressions (onLoggingImpression) map to
         * onAdDismissed on the AdEventListener.
         */
        @Override
        public final void onAdClicked(Ad fbAd) {
            callback.onAdOpened();
            if (listener != null) {
                Logger.log("VFullScreenAdListener.onAdClicked");
            }
        }

        @Override
        public final void onLoggingImpression(Ad fbAd) {
            callback.onAdDismissed();
            if (listener != null) {
                Logger.log("VFullScreenAdListener.onAdShown");
            }
        }
    }

    @Override
    public final void loadAd(Context context, Bundle extras, LoadCallback loadCallback, AdEventListener callback) {
        String placementId = extras.getString(placementIdKey);
        if (TextUtils.isEmpty(placementId)) {
            loadCallback.onError(new AdException("placementid is null", 30000));
        } else {

            // The SDK ad is created on the application context, not the caller's context.
            final InterstitialAd interstitialAd = new InterstitialAd(context.getApplicationContext(), placementId);
            InterstitialHolder holder = new InterstitialHolder();
            holder.interstitialAd = interstitialAd;
            // The listener is attached before the load is posted, so no callback can arrive before
            // it is in place.
            interstitialAd.setAdListener(new InterstitialListener(holder, extras, loadCallback, callback));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                final public void run() {
                    try {
                        // An exception thrown synchronously by the SDK load is printed and
                        // reported through loadCallback with its message as the error text.
                        interstitialAd.loadAd();
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadCallback.onError(new AdException(e.getMessage(), 30000));
                    }
                }
            });
        }
    }
}
