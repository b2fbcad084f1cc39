/*
 * Loads one rewarded video through the Google Mobile Ads SDK, reports the outcome to a
 * LoadCallback and forwards playback events to an AdEventListener. The constructor initializes the
 * SDK with the app id and binds a handler to the main looper. loadAd checks the placement id and
 * then posts the whole request to that handler. A single static LoadState records the last
 * delivered ad and whether it was consumed, so a new request starts only when that ad was
 * consumed, is missing or has expired. The SDK listener stores a loaded ad there as unconsumed,
 * and the close callback logs a close event and marks the state consumed again.
 */
package com.taltevel.ads.internal.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.taltevel.ads.AdException;
import com.taltevel.ads.AdSdk;
import com.taltevel.ads.formats.AdItem;
import com.taltevel.ads.formats.AdItem.AdItemBuilder;
import com.taltevel.ads.internal.track.EventLogger;
import com.taltevel.ads.internal.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public final class AdMobLoader implements AdAdapter<AdItem> {
    /**
     * Bound to the main looper; every readiness check on LoadState and every SDK request in loadAd
     * runs through it rather than on the caller's thread.
     */
    private Handler mainHandler;

    /**
     * Shared by all AdMobLoader instances through the static instance field. It starts with ad
     * null and consumed false, which the readiness check accepts because ad is null.
     */
    static final class LoadState {

        static LoadState instance = new LoadState();
        AdItem ad;
        boolean consumed;

        private LoadState() {

        }

        /**
         * Sets both fields in one call. Callers pass (ad, false) after a successful load and
         * (null, true) after a close or after a load that produced no ad, so the two fields always
         * describe the same outcome.
         */
        final void store(AdItem ad, boolean consumed) {
            this.ad = ad;
            this.consumed = consumed;
        }
    }

    public AdMobLoader(Context context, String admobAppId) {
        // Initializes the SDK with the application context, not whichever context created the
        // loader.
        AdMobInitializer.initialize(context.getApplicationContext(), admobAppId);
        mainHandler = new Handler(Looper.getMainLooper());
    }


    @Override
    public final void loadAd(final Context context, Bundle extras, final LoadCallback<AdItem> callback,
                             final AdEventListener<AdItem> listener) {
        // A missing or empty placement id is reported at once on the caller's thread, and nothing
        // is posted to the handler.
        String placementId = extras.getString(AdMobInitializer.UNIT_KEY);
        if (TextUtils.isEmpty(placementId)) {
            callback.onError(new AdException("no admob placement id", 30000));
        } else {
            // The posted Runnable carries the resultAd field, which the listener callbacks below
            // share, so the close callback can report the same AdItem that the load callback
            // built.
            mainHandler.post(new Runnable() {
                AdItem resultAd;

                @Override
                public final void run() {
                    // A new request is allowed when the previous ad was consumed, is missing,
                    // or is expired; an expired ad is destroyed first.
                    boolean readyToLoad = LoadState.instance.consumed;
                    if (!readyToLoad) {
                        readyToLoad = LoadState.instance.ad == null;
                    }
                    if (!readyToLoad) {
                        // Example: with consumed false and a stored ad that has not expired,
                        // readyToLoad stays false and the request ends in the "wrong readyToLoad"
                        // error, leaving the stored ad in place.
                        if (LoadState.instance.ad.isExpired()) {
                            ((RewardedVideoAd) LoadState.instance.ad.adObject).destroy(AdSdk.getAppContext());
                            LoadState.instance.ad = null;
                            readyToLoad = true;
                        }
                    }
                    if (readyToLoad) {
                        try {
                            final RewardedVideoAd rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
                            // The listener is attached before loadAd below is called, so every
                            // load outcome reaches it.
                            rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                                // Set by onRewarded and read in onRewardedVideoAdClosed to report
                                // whether the reward was earned before the video closed.
                                boolean rewarded = false;

                                @Override
                                public final void onRewardedVideoAdLoaded() {
                                    Logger.log("ad_sdk", "RewardedVideoAd::onRewardedVideoAdLoaded.");
                                    // resultAd is built only when the SDK reports isLoaded. If it
                                    // is not built, the else branch reports an error and stores
                                    // (null, true), so the next request is allowed to load.
                                    if (rewardedAd.isLoaded()) {
                                        resultAd = new AdItemBuilder().setAdSource(15).setAdObject(rewardedAd).ad;
                                    }
                                    if (resultAd!=null){
                                        callback.onSuccess(resultAd);
                                        // The ad is stored as unconsumed after the caller gets it,
                                        // so later loadAd calls are refused until this ad is
                                        // closed or expires.
                                        LoadState.instance.store(resultAd, false);
                                    }else {
                                        callback.onError(new AdException("admob ad error unknown reasion", 30000));
                                        LoadState.instance.store(null,true);
                                    }
                                }

                                @Override
                                public final void onRewardedVideoAdOpened() {
                                    Logger.log("ad_sdk", "RewardedVideoAd::onRewardedVideoAdOpened.");
                                    listener.onAdDismissed();
                                }

                                @Override
                                public final void onRewardedVideoStarted() {
                                    Logger.log("ad_sdk", "RewardedVideoAd::onRewardedVideoStarted.");
                                }

                                @Override
                                public final void onRewardedVideoAdClosed() {
                                    Logger.log("ad_sdk", "RewardedVideoAd::onRewardedVideoAdClosed.");

                                    // The SDK object is destroyed first. The logged fields come
                                    // from the AdItem in resultAd and not from the destroyed SDK
                                    // object.
                                    rewardedAd.destroy(context);
                                    AdItem ad = resultAd;
                                    boolean  finished = rewarded;
                                    if(ad != null) {
                                        Map<String, String> map = new HashMap<>();
                                        map.put("onAdEnd", String.valueOf(finished));
                                        map.put("isImpressioned", String.valueOf(ad.impressed));
                                        map.put("isClicked", String.valueOf(ad.clicked));
                                        // Elapsed time since ad.impressionTime on the
                                        // elapsedRealtime clock; for example, a now of 25000 and
                                        // an impressionTime of 10000 log "15000".
                                        map.put("impressiontime", String.valueOf(SystemClock.elapsedRealtime() - ad.impressionTime));
                                        map.put("adSource", String.valueOf(ad.adSource));
                                        map.put("pageId", String.valueOf(ad.pageId));
                                        EventLogger.logEvent("event_ad_close", map);
                                        Logger.log("ad_sdk", "EventType.EVENT_AD_CLOSE " + "isFinished" + " : " + finished
                                                + " " + "adSource" + " : " + ad.adSource
                                                + " " + "pageId" + " : " + ad.pageId);
                                    }

                                    // Clearing the ad and marking it consumed lets the next loadAd
                                    // start a fresh request.
                                    LoadState.instance.store(null, true);

                                }

                                @Override
                                public final void onRewarded(RewardItem rewardItem) {
                                    Logger.log("ad_sdk", "RewardedVideoAd::onRewarded. type=" + rewardItem.getType() + " amount=" + rewardItem.getAmount());
                                    rewarded = true;
                                }

                                @Override
                                public final void onRewardedVideoAdLeftApplication() {
                                    Logger.log("ad_sdk", "RewardedVideoAd::onRewardedVideoAdLoaded.");

                                    listener.onAdOpened();
                                }

                                @Override
                                public final void onRewardedVideoAdFailedToLoad(int errorCode) {
                                    Logger.log("ad_sdk", "RewardedVideoAd::onRewardedVideoAdLoaded. error_code=" + errorCode);

                                    callback.onError(new AdException("admob ad error  errorCode : " + errorCode, 30000));

                                }

                            });
                            
                            
                            // A default request with no extra targeting or extras.
                            final AdRequest adRequest = new AdRequest.Builder().build();
                            rewardedAd.loadAd(placementId, adRequest);
                        } catch (Exception e) {
                            callback.onError(new AdException("admob ad error " , 30000));
                        }
                    } else {
                        callback.onError(new AdException("admob ad error  wrong readyToLoad.", 30000));
                        Logger.log("ad_sdk", "admob ad error  wrong readyToLoad.");

                    }
                }
            });
        }
    }

}
