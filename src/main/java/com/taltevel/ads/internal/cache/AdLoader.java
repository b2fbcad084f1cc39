/*
 * Loads up to a requested number of ads for one page configuration and returns them synchronously.
 * loadAds checks the count, the network and the page configuration, then turns each slot into an
 * AdRequest through getRequest. It posts the requests, each with its own delay, on a handler bound
 * to the AdWorker looper and blocks the caller for up to 20 seconds on the batch latch.
 * collectResults then takes the filled requests in slot order. Each AdException path logs its
 * errors through logLoadExceptions before rethrowing. Because the caller blocks while the requests
 * run on the worker looper, calling loadAds on that looper's thread would hold the requests back
 * until the wait times out.
 */
package com.taltevel.ads.internal.cache;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.taltevel.ads.AdException;
import com.taltevel.ads.AdSdk;
import com.taltevel.ads.ext.AdExtRegistry;
import com.taltevel.ads.ext.ExtAdapterProvider;
import com.taltevel.ads.formats.AdItem;
import com.taltevel.ads.internal.adapter.AdAdapter;
import com.taltevel.ads.internal.adapter.AdMobInitializer;
import com.taltevel.ads.internal.adapter.AdMobLoader;
import com.taltevel.ads.internal.adapter.BannerAdLoader;
import com.taltevel.ads.internal.adapter.FacebookInterstitialLoader;
import com.taltevel.ads.internal.adapter.FacebookNativeLoader;
import com.taltevel.ads.internal.adapter.InterstitialAdLoader;
import com.taltevel.ads.internal.adapter.NativeAdLoader;
import com.taltevel.ads.internal.adapter.NativeExpressAdLoader;
import com.taltevel.ads.internal.adapter.RtbLoader;
import com.taltevel.ads.internal.adapter.ServerLoader;
import com.taltevel.ads.internal.config.AdConfigManager;
import com.taltevel.ads.internal.model.PageConfig;
import com.taltevel.ads.internal.model.SdkConfig;
import com.taltevel.ads.internal.security.SignatureVerifier;
import com.taltevel.ads.internal.track.EventLogger;
import com.taltevel.ads.internal.track.TrackEvent;
import com.taltevel.ads.internal.track.business.AdRecord;
import com.taltevel.ads.internal.track.business.BusinessTracker;
import com.taltevel.ads.internal.utils.DeviceUtils;
import com.taltevel.ads.internal.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

/**
 * Entry class for loadAds
 */

public final class AdLoader {
    /**
     * The reference is weak so the loader does not keep the caller's context alive; getContext
     * falls back to the application context once it is cleared.
     */
    private WeakReference<Context> contextRef;
    Handler handler;
    private PageConfig placement;
    private int policyId;

    public AdLoader(Context context, int policyId,
                    PageConfig placement) {
        // Every request of this loader is posted on this handler, so their run methods execute one
        // at a time on the AdWorker looper thread.
        this.handler = new Handler(AdWorker.getInstance().getLooper());
        this.placement = placement;
        this.contextRef = new WeakReference<>(context);
        this.policyId = policyId;
    }

    /**
     * Request a list of ads by using ad triggers and return the list
     */
    public final List<AdItem> loadAds(int expectedCount, int adWidth,
                                      int adHeight) throws AdException {
        List<AdException> errors = new ArrayList<>();
        long startTime = SystemClock.elapsedRealtime();
        Logger.info("ad_sdk", "loadAds."
                + "pageId:" + (placement != null ? placement.pageId : 0)
                + " expectedWidth:" + adWidth
                + " expectedHeight:" + adHeight
                + " expectedCount:" + expectedCount);

        try {
            // The checks run cheapest first and stop at the first failure. A non-positive count
            // uses code 30000, a missing network uses 10000, and a missing, disabled or empty page
            // configuration uses 20000. These codes decide below whether a business record is
            // sent.
            if (expectedCount <= 0) {
                Logger.info("ad_sdk", "expectedCount is 0.");
                throw new AdException("expectedCount is 0.", 30000);

            }
            if (!DeviceUtils.isNetworkAvailable(getContext())) {
                Logger.info("ad_sdk", "ERROR_CODE_NETWORK_MESSAGE");
                throw new AdException("network err", 10000);

            }
            if (placement == null) {
                Logger.info("ad_sdk", "ERROR_CODE_POLICY_NULL_MESSAGE");
                throw new AdException("placement policy null", 20000);
            }

            if (!placement.enabled) {
                Logger.info("ad_sdk", "ERROR_CODE_POLICY_DISABLE_MESSAGE");
                throw new AdException("placement policy disable", 20000);
            }

            List<PageConfig.AdSlot> policies = placement.ads;
            if (policies == null || policies.isEmpty()) {
                Logger.info("ad_sdk", "ERROR_CODE_POLICY_NULL_MESSAGE");
                throw new AdException("placement policy null", 20000);
            }

            // The batch is created with the start time and the expected count, and it becomes the
            // DoneListener of every request built next.
            LoadBatch loadBatch = new LoadBatch(handler, startTime, expectedCount);
            List<AdRequest> requests = buildRequests(policies, adWidth, adHeight, loadBatch);
            if (requests.isEmpty()) {
                throw new AdException("none supported adapter.");
            }
            // The requests are added to the batch before any is posted, so the batch already holds
            // the full list by the time a request with no delay runs and reports done.
            loadBatch.requests.addAll(requests);
            scheduleRequests(requests);

            try {
                // The wait ends when the batch latch opens or after 20 seconds. An interrupt
                // re-sets the thread's flag and also moves on. In either case loading carries on
                // with whatever has filled. Requests still pending keep running on the handler,
                // and a late success is still put into AdCache for a later load.
                loadBatch.latch.await(20000L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }

            return collectResults(requests, expectedCount, errors, startTime);
        } catch (AdException e) {
            Logger.info("ad_sdk", e.getMessage());

            // Only exceptions whose code is neither 20000 nor 10000 get an AdRecord with event
            // type 9. A non-positive count is therefore recorded, while network and
            // page-configuration failures are only logged.
            if (e.errorCode != 20000 && e.errorCode != 10000) {
                int pageId = placement != null ? placement.pageId : 0;
                long failTime = SystemClock.elapsedRealtime() - startTime;
                String message = e.getMessage();
                AdRecord record = new AdRecord();
                record.eventType = "9";
                record.pageId = String.valueOf(pageId);
                record.setTimeCost(String.valueOf(failTime));
                record.setErrMsg(message);
                record.policyId = String.valueOf(AdConfigManager.getInstance(AdSdk.getAppContext()).getPolicyId());
                BusinessTracker.track(record.getCategory(), record.toHashMap());
                Logger.info("bs_track", record.getCategory() + ": " + record.toString());
            }

            // This exception is added last. When it is the no-fill failure from collectResults,
            // the request errors gathered there come first, so logLoadExceptions reports them as
            // well.
            errors.add(e);
            logLoadExceptions(errors, startTime);

            throw e;
        }
    }

    /**
     * Walks the requests in slot order and keeps the first expectedCount that hold an ad, stamping
     * the page's cover, video, auto-click and time settings on each. loadedFromCache stays true
     * only if every kept ad came from the cache. Example: with a count of 2 and requests A filled,
     * B failed, C filled, D filled, the result is A and C, B's error is kept, and D is simply
     * skipped. A request still pending at the timeout counts as neither.
     */
    private List<AdItem> collectResults(List<AdRequest> requests, int expectedCount,
                                        List<AdException> errors, long startTime)
            throws AdException {
        List<AdItem> responses = new ArrayList<>();
        boolean loadedFromCache = true;
        for (AdRequest request : requests) {
            if (responses.size() < expectedCount && request.ad != null) {
                loadedFromCache = loadedFromCache && request.loadedFromCache;
                AdItem.AdItemBuilder builder = new AdItem.AdItemBuilder(request.ad);
                builder.ad.hasCover = placement.hasCover;
                builder.ad.hasVideo = placement.hasVideo;
                builder.ad.autoClick = placement.autoClick;
                builder.ad.lastClickTime = placement.clickTime;
                builder.ad.lastShowTime = placement.showTime;
                responses.add(builder.ad);
            } else if (request.error != null) {
                errors.add(request.error);
            }
        }
        // Reached when no request filled before the wait ended. The request errors gathered above
        // stay in the list for the caller's catch block.
        if (responses.size() <= 0) {
            throw new AdException("no fill");
        }
        long loadTime = SystemClock.elapsedRealtime() - startTime;
        Logger.info("ad_sdk", "logLoadResult. pageId"
                + placement.pageId + " loadTime:"
                + loadTime + " count:" + responses.size() + " loadFromCache:"
                + loadedFromCache);
        EventLogger.logAdLoad(responses, policyId, placement.pageId, loadTime, loadedFromCache);
        return responses;
    }

    /**
     * Each request runs after its own getDelay in milliseconds, so slots with smaller delays start
     * first whatever their position.
     */
    private void scheduleRequests(List<AdRequest> requests) {
        for (final AdRequest request : requests) {
            handler.postDelayed(request, request.getDelay);
        }
    }

    /**
     * Writes the total slot count and each slot's position into the shared slot objects. The index
     * is the position in the full list, so it keeps gaps where getRequest returned null for an
     * unsupported or unverified slot.
     */
    private List<AdRequest> buildRequests(List<PageConfig.AdSlot> slots, int adWidth, int adHeight,
                                          AdRequest.DoneListener listener) {
        List<AdRequest> requests = new ArrayList<>();
        for (int i = 0; i < slots.size(); i++) {
            PageConfig.AdSlot slot = slots.get(i);
            slot.count = slots.size();
            slot.index = i;
            AdRequest request = getRequest(placement, slot, adWidth, adHeight);
            if (request != null) {
                request.doneListener = listener;
                requests.add(request);
            }
        }
        return requests;
    }

    /**
     * The size check comes after each put, so at most four messages are kept; for example, six
     * errors report the first four non-null messages.
     */
    private void logLoadExceptions(List<AdException> errors, long startTime) {
        JSONArray errorMsgs = new JSONArray();
        for (AdException exception : errors) {
            if (exception != null) {
                errorMsgs.put(exception.getMessage());
            }
            if (errorMsgs.length() > 3) {
                break;
            }
        }
        long loadTime = SystemClock.elapsedRealtime() - startTime;
        Logger.info("ad_sdk", "logLoadExceptions. loadTime:" + loadTime);
        int policyId = this.policyId;
        int pageId = placement != null ? placement.pageId : 0;
        String exceptionStr = errorMsgs.toString();

        Map<String, String> params = new HashMap<>();
        params.put("exception", exceptionStr);
        params.put("loadTime", String.valueOf(loadTime));
        params.put("pageId", String.valueOf(pageId));
        params.put("policyId", String.valueOf(policyId));
        params.put("result", "false");

        EventLogger.addChannel(params);
        EventLogger.logEvent(TrackEvent.LOAD_EXCEPTIONS, params);
    }

    /**
     * Builds the request for one ad slot, or returns null when its source has no
     * adapter or its signature does not verify.
     */
    private AdRequest getRequest(PageConfig placement, PageConfig.AdSlot policy,
                                 int adWidth, int adHeight) {
        Bundle extras = new Bundle();
        Context context = getContext();
        // Cache lifetime in minutes: 60 when the source has no entry, 0 without a config
        SdkConfig sdkConfig = AdConfigManager.getInstance(getContext()).getSdkConfig();
        int ttl;
        if (sdkConfig != null) {
            if (sdkConfig.adCacheTtls != null) {
                Integer value = sdkConfig.adCacheTtls.get(policy.adSource);
                ttl = value != null ? value.intValue() : 60;
            } else {
                ttl = 60;
            }
        } else {
            ttl = 0;
        }
        // The builder carries the slot's delays and the TTL chosen above. The index written by
        // buildRequests later becomes the ad's style in AdRequest.onSuccess.
        AdRequest.Builder builder = new AdRequest.Builder(context, placement.pageId,
                policy.adSource, policy.getDelay, policy.waitDelay, ttl);
        builder.request.index = policy.index;
        switch (policy.adSource) {
            case 3:
                extras.putString(FacebookNativeLoader.placementIdKey,
                        policy.placementId);
                // The placement is already in extras, but the request is dropped when any of
                // appId, clientId or signature is empty or SignatureVerifier rejects them.
                if (TextUtils.isEmpty(policy.appId) || TextUtils.isEmpty(policy.clientId)
                        || TextUtils.isEmpty(policy.signature)
                        || !SignatureVerifier.verify(policy.appId, policy.clientId, policy.signature, policy.nonce, policy.appKey)) {
                    return null;
                }
                builder.setAdapter(new FacebookNativeLoader(policy.testMode));
                break;
            case 4:
                extras.putString(AdMobInitializer.UNIT_KEY, policy.placementId);
                builder.setAdapter(new NativeAdLoader(getContext(),
                        AdConfigManager.getInstance(getContext()).getAppId(), policy.testMode));
                break;
            case 7:
                builder.setAdapter(new ServerLoader());
                break;
            case 10:
                // Clamp the requested size to the slot's limits
                int width = clampSize(adWidth, policy.minWidth, policy.maxWidth);
                int height = clampSize(adHeight, policy.minHeight, policy.maxHeight);
                extras.putString(AdMobInitializer.UNIT_KEY, policy.placementId);
                extras.putInt(AdMobInitializer.WIDTH_KEY, width);
                extras.putInt(AdMobInitializer.HEIGHT_KEY, height);
                builder.setAdapter(new NativeExpressAdLoader(getContext(),
                        AdConfigManager.getInstance(getContext()).getAppId()));
                break;
            case 11:
                extras.putString(AdMobInitializer.UNIT_KEY, policy.placementId);
                builder.setAdapter(new InterstitialAdLoader(getContext(),
                        AdConfigManager.getInstance(getContext()).getAppId()));
                break;
            case 12:
                extras.putString(AdMobInitializer.UNIT_KEY, policy.placementId);
                // Unlike source 10, the banner gets the caller's width and height without clamping
                // to slot limits.
                extras.putInt(AdMobInitializer.WIDTH_KEY, adWidth);
                extras.putInt(AdMobInitializer.HEIGHT_KEY, adHeight);
                builder.setAdapter(new BannerAdLoader(getContext(),
                        AdConfigManager.getInstance(getContext()).getAppId()));
                break;
            case 15:
                extras.putString(AdMobInitializer.UNIT_KEY, policy.placementId);
                builder.setAdapter(new AdMobLoader(getContext(),
                        AdConfigManager.getInstance(getContext()).getAppId()));
                break;
            case 23:
                builder.setAdapter(new RtbLoader());
                break;
            case 25:
                extras.putString(FacebookInterstitialLoader.placementIdKey,
                        policy.placementId);
                builder.setAdapter(new FacebookInterstitialLoader());
                break;
            default:
                // Any source without a case here is looked up among registered extensions. The
                // slot is dropped if there is no provider or it yields no adapter, and the
                // provider's extras are merged over the shared ones.
                ExtAdapterProvider extAdapterProvider = AdExtRegistry.INSTANCE.
                        getAdapterCreator(policy.adSource);
                if (extAdapterProvider == null) {
                    return null;
                }
                AdAdapter extAdapter = extAdapterProvider.getAdapterCreator();
                if (extAdapter == null) {
                    return null;
                }
                builder.setAdapter(extAdapter);
                Bundle extExtras = extAdapterProvider.getExtras();
                if (extExtras != null) {
                    extras.putAll(extExtras);
                }
                break;
        }
        // Every request built here is cached, so run first looks in AdCache and a successful load
        // is stored there. The extras are copied into the request's own bundle last, after the
        // source case has filled them.
        builder.request.cacheAd = true;
        builder.request.placementId = policy.placementId;
        builder.request.extras.putAll(extras);
        return builder.request;
    }

    /**
     * Prefers the caller's context and falls back to the application context once the weak
     * reference is cleared.
     */
    private Context getContext() {
        return contextRef.get() != null ? contextRef.get() : AdSdk.getAppContext();
    }

    /**
     * Example with min 250 and max 320: 300 stays 300, 400 becomes 320, and 100 becomes 250.
     */
    private static int clampSize(int expectedSize, int min, int max) {
        int size = min;
        if (expectedSize >= min) {
            size = expectedSize > max ? max : expectedSize;
        }
        return size;
    }

}
