/*
 * Performs one fetch for one ad slot, as a Runnable posted on the loader's handler. AdLoader
 * creates it through Builder and then sets cacheAd, placementId, extras, index and doneListener
 * before posting it. run first looks in AdCache and otherwise asks the adapter, passing
 * responseListener for the result and lifecycleListener for dismiss and open events. The callbacks
 * leave the outcome in ad or error, log a REQUEST_RESULT event and call the DoneListener, which is
 * how the waiting loader learns that this slot is finished.
 */
package com.taltevel.ads.internal.cache;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.taltevel.ads.AdException;
import com.taltevel.ads.AdSdk;
import com.taltevel.ads.formats.AdItem;
import com.taltevel.ads.internal.adapter.AdAdapter;
import com.taltevel.ads.internal.track.EventLogger;
import com.taltevel.ads.internal.track.TrackEvent;
import com.taltevel.ads.internal.track.business.AfRecord;
import com.taltevel.ads.internal.track.business.AmRecord;
import com.taltevel.ads.internal.track.business.BusinessTracker;
import com.taltevel.ads.internal.track.business.FbRecord;
import com.taltevel.ads.internal.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

final class AdRequest implements Runnable {

    long waitDelay;
    /**
     * Delay in milliseconds that AdLoader uses when posting this request on its handler.
     */
    long getDelay;
    // cache lifetime in minutes
    long ttl;
    Bundle extras = new Bundle();
    AdAdapter adapter;
    /**
     * ad is set by a cache hit or by onSuccess, and error by onError; AdLoader reads them after
     * its wait to build the result and the error list.
     */
    AdItem ad;
    String placementId;
    int pageId;
    int index;
    int source;
    long startTime;
    DoneListener doneListener;
    boolean loadedFromCache;
    boolean cacheAd;
    AdException error;
    private WeakReference<Context> contextRef;
    boolean callbackDone = false;
    /**
     * Makes run a one-shot, so posting the same request again does nothing.
     */
    boolean started = false;

    private AdRequest(Context context, int pageId, int source, long getDelay,
                      long waitDelay, long ttl) {
        Logger.info("ad_sdk", "adRequest. source:" + source +
                " pageId:" + pageId + " getDelay:" + getDelay + " waitDelay:" + waitDelay
                + " ttl:" + ttl);
        this.pageId = pageId;
        this.contextRef = new WeakReference<>(context);
        this.waitDelay = waitDelay;
        this.getDelay = getDelay;
        this.source = source;
        this.ttl = ttl;
    }

    @Override
    public final void run() {
        Logger.info("ad_sdk", "get triggered. source:" + source +
                " pageId:" + pageId + " getDelay:" + getDelay + " waitDelay:" + waitDelay);
        if (!started) {
            started = true;
            startTime = SystemClock.elapsedRealtime();
            boolean processed = false;
            // On a cache hit the adapter is never called and the request reports done at once.
            // startTime is still set just before this.
            if (cacheAd) {
                AdItem cachedAd = AdCache.getInstance().get(placementId, source);
                if (cachedAd != null) {
                    Logger.debug("ad_sdk", "Loaded from cache. source:" + source +
                            " pageId:" + pageId + " placementId:" + placementId);
                    this.ad = cachedAd;
                    this.loadedFromCache = true;
                    notifyDone();
                    processed = true;
                }
            }
            if (!processed) {
                if (adapter != null) {
                    adapter.loadAd(contextRef.get() != null ? contextRef.get()
                                    : AdSdk.getAppContext(),
                            extras, responseListener, lifecycleListener);
                } else {
                    // A missing adapter goes through onError, so it gets the same event logging
                    // and done notification as a real load failure.
                    responseListener.onError(new AdException("null adapter", 30000));
                }
            }
        }
    }

    /**
     * doneListener must be assigned before the request runs, since it is called without a null
     * check.
     */
    final void notifyDone() {
        if (!callbackDone) {
            doneListener.onDone();
        }
    }

    AdAdapter.LoadCallback<AdItem> responseListener = new AdAdapter.LoadCallback<AdItem>() {
        @Override
        public final void onSuccess(AdItem response) {
            Logger.info("ad_sdk", "request onResponse. source:" + source +
                    " pageId:" + pageId + " ad:" + (
                    (TextUtils.isEmpty(response.title) ? "null" : response.title)));
            long loadTime = SystemClock.elapsedRealtime() - startTime;
            AdItem.AdItemBuilder builder = new AdItem.AdItemBuilder(response);
            // The TTL is in minutes, so 60 becomes 3,600,000 ms and 0 becomes 0.
            builder.ad.cacheDuration = TimeUnit.MINUTES.toMillis(ttl);
            builder.setPageId(pageId).setPlacementId(placementId);
            builder.ad.adStyle = index;
            // Page, placement and source are overwritten with this request's values so the cached
            // ad's key matches the one AdCache.get computes for the same slot.
            builder.setAdSource(source);
            builder.ad.loadTime = loadTime;
            ad = builder.ad;
            Logger.info("ad_sdk", "build ad:" + pageId + " " + placementId + " "
                    + source + " " + response);
            if (cacheAd) {
                Logger.debug("ad_sdk", "Cache Ad. source:" + source +
                        " pageId:" + pageId + " placementId:" + placementId);
                AdCache.getInstance().put(ad);
            }

            Map<String, String> params = new HashMap<>();
            params.put("result", "true");
            params.put("loadTime", String.valueOf(loadTime));
            params.put("placementId", ad.placementId);
            EventLogger.addAdDetails(params, ad);
            EventLogger.addChannel(params);
            EventLogger.logEvent(TrackEvent.REQUEST_RESULT, params);

            notifyDone();
        }

        @Override
        public final void onError(AdException e) {
            Logger.info("ad_sdk", "request onError. source:"
                    + source + " pageId:" + pageId + " exception:" + e.getMessage());
            error = e;

            Map<String, String> params = new HashMap<>();
            params.put("placementId", placementId);
            params.put("adSource", String.valueOf(source));
            params.put("errorCode", String.valueOf(e.errorCode));
            params.put("pageId", String.valueOf(pageId));
            params.put("loadTime", String.valueOf(SystemClock.elapsedRealtime() - startTime));
            params.put("result", "false");
            params.put("errorMessage", e.getMessage());
            EventLogger.addChannel(params);
            EventLogger.logEvent(TrackEvent.REQUEST_RESULT, params);

            long failTime = SystemClock.elapsedRealtime() - startTime;
            // The source grouping matches AdCache's expiry records: 3 gets an Fb record, 4, 10,
            // 11, 12 and 15 get an Am record, 7 gets an Af record, and other sources get none.
            // failTime is read separately from the logged loadTime, so the two can differ
            // slightly.
            if (source == 3) {
                FbRecord record = FbRecord.buildAdErrorFbRecord(pageId, source, placementId, e.errorCode, failTime);
                BusinessTracker.track(record.getCategory(), record.toHashMap());
                Logger.info("bs_track", "failNature, " + record.getCategory() + ": " + record.toString());
            } else if (source != 4 && source != 11 && source != 10 && source != 12 && source != 15) {
                if (source == 7) {
                    AfRecord record = AfRecord.buildAdErrorAfRecord(pageId, source, placementId, e.errorCode, failTime);
                    BusinessTracker.track(record.getCategory(), record.toHashMap());
                    Logger.info("bs_track", "failNature, " + record.getCategory() + ": " + record.toString());
                }
            } else {
                AmRecord record = AmRecord.buildAdErrorAmRecord(pageId, source, placementId, e.errorCode, failTime);
                BusinessTracker.track(record.getCategory(), record.toHashMap());
                Logger.info("bs_track", "failNature, " + record.getCategory() + ": " + record.toString());
            }

            if (!callbackDone) {
                doneListener.onDone();
            }
        }
    };

    /**
     * Both events apply to the result ad and are ignored while no ad has been set. A dismissal
     * records an impression and an open records a click.
     */
    AdAdapter.AdEventListener<AdItem> lifecycleListener = new AdAdapter.AdEventListener<AdItem>() {
        @Override
        public final void onAdDismissed() {
            if (ad != null) {
                ad.recordImpression();
            }
        }

        @Override
        public final void onAdOpened() {
            if (ad != null) {
                ad.recordClick();
            }
        }
    };

    interface DoneListener {
        void onDone();
    }

    /**
     * Used for build AdRequest with request info.
     */
    static final class Builder {
        AdRequest request;

        Builder(Context context, int pageId, int source, long getDelay,
                long waitDelay, long ttl) {
            request = new AdRequest(context, pageId, source, getDelay, waitDelay, ttl);
        }

        final Builder setAdapter(AdAdapter adapter) {
            request.adapter = adapter;
            return this;
        }
    }

}
