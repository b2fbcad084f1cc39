/*
 * Loads a full-screen interstitial ad for the unit id in the bundle and returns the loaded
 * InterstitialAd inside an AdItem. Each call builds a new ad object, then posts its setup and
 * request to the main looper of the given context. Load results go to the LoadCallback, and open
 * and leave-application events go to the AdEventListener.
 */
package com.taltevel.ads.internal.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.taltevel.ads.AdException;
import com.taltevel.ads.formats.AdItem;
import com.taltevel.ads.internal.utils.Logger;

public final class InterstitialAdLoader implements AdAdapter<AdItem> {


    /**
     * Only starts SDK setup. No handler is kept, because loadAd creates one per call.
     */
    public InterstitialAdLoader(Context context,String appId){
        AdMobInitializer.initialize(context.getApplicationContext(),appId);
    }

    @Override
    public void loadAd(Context context, Bundle bundle, final LoadCallback<AdItem> callback, final AdEventListener<AdItem> listener) {

        // The handler is built from this context's main looper on each call, so the posted task
        // runs on the main thread.
        Handler handler = new Handler(context.getMainLooper());
        final String placementId = bundle.getString(AdMobInitializer.UNIT_KEY);
        // The ad object is created on the caller's thread, before the unit id is checked.
        final InterstitialAd interstitialAd = new InterstitialAd(context);

        // A missing or empty unit id reports code 30000 synchronously.
        if(TextUtils.isEmpty(placementId)){
            callback.onError(new AdException("no admob placement id", 30000));
        }else{
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        interstitialAd.setAdUnitId(placementId);
                        // If the ad is already loading or loaded, the task returns without a
                        // request and without calling either callback.
                        if(interstitialAd.isLoading() || interstitialAd.isLoaded()){
                            return;
                        }

                        AdRequest request = new AdRequest.Builder().build();
                        interstitialAd.setAdListener(new AdListener() {
                            private AdItem adItem;

                            @Override
                            public void onAdClosed() {
                                Logger.log("ad_sdk","InterstitialAd::onAdClosed.");
                                super.onAdClosed();
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                super.onAdFailedToLoad(errorCode);
                                Logger.log("ad_sdk","InterstitialAd::onAdFailedToLoad" + errorCode);
                                callback.onError(new AdException("admob ad error  errorCode : " + errorCode, 30000));
                            }

                            @Override
                            public void onAdLeftApplication() {
                                Logger.log("ad_sdk","InterstitialAd::onAdLeftApplication.");
                                super.onAdLeftApplication();
                                // Leaving the app is reported as a dismissal, while onAdClosed
                                // only logs.
                                listener.onAdDismissed();
                            }

                            @Override
                            public void onAdOpened() {
                                Logger.log("ad_sdk","InterstitialAd::onAdOpened.");
                                super.onAdOpened();
                                listener.onAdOpened();
                            }

                            @Override
                            public void onAdLoaded() {
                                Logger.log("ad_sdk","InterstitialAd::onAdLoaded.");
                                super.onAdLoaded();
                                // This counts as success only if the ad reports itself loaded; the
                                // item then gets source code 11 and no format. Otherwise it
                                // reports an error with code 30000.
                                if(interstitialAd.isLoaded()) {
                                    adItem = new AdItem.AdItemBuilder()
                                            .setAdObject(interstitialAd)
                                            .setAdSource(11)
                                            .build();
                                    callback.onSuccess(adItem);
                                }else{
                                    callback.onError(new AdException("admob ad error unknown reasion",30000));
                                }
                            }
                        });
                        interstitialAd.loadAd(request);
                    }catch (Exception e){
                        callback.onError(new AdException("admob ad error ", 30000));
                    }
                }
            });
        }
    }
}
