/*
 * Stores loaded ads keyed by placement and source, so a later load can reuse an ad instead of
 * fetching it again. put, remove and get all build their key through cacheKey, so some sources
 * collapse onto one slot, and a get may return an ad that was stored under a different source. get
 * also purges expired entries, reporting them by source group and destroying them. getAdsForPolicy
 * gathers the live ads for every slot of a page. The four instance methods are synchronized on the
 * single instance.
 */
package com.taltevel.ads.internal.cache;

import android.text.TextUtils;

import com.taltevel.ads.AdSdk;
import com.taltevel.ads.formats.AdItem;
import com.taltevel.ads.internal.config.AdConfigManager;
import com.taltevel.ads.internal.model.PageConfig;
import com.taltevel.ads.internal.track.business.AfRecord;
import com.taltevel.ads.internal.track.business.AmRecord;
import com.taltevel.ads.internal.track.business.BusinessTracker;
import com.taltevel.ads.internal.track.business.FbRecord;
import com.taltevel.ads.internal.utils.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdCache {
    private static volatile AdCache instance;

    private Map<String, AdItem> ads;

    private AdCache() {
        // The override returns the LinkedHashMap default, which never asks for eviction, so the
        // map keeps entries in insertion order until remove or an expired get takes them out.
        ads = new LinkedHashMap<String, AdItem>() {

            @Override
            protected final boolean removeEldestEntry(Map.Entry<String, AdItem> eldest) {
                return super.removeEldestEntry(eldest);
            }
        };
    }

    /**
     * Returns a AdCache instance.
     *
     * @return AdCache instance
     */
    public static AdCache getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the second check inside the lock stops two threads that both saw
        // null from creating two caches.
        if (instance == null) {
            synchronized (AdCache.class) {
                if (instance == null) {
                    instance = new AdCache();
                }
            }
        }
        return instance;
    }

    /**
     * Caches a AdItem.
     *
     * @param ad {@link AdItem}
     */
    public final synchronized void put(AdItem ad) {
        // A second ad with the same key replaces the earlier one without destroying it; for
        // example, a source 21 ad overwrites a cached source 22 ad.
        ads.put(cacheKey(ad.placementId, ad.adSource), ad);
        Logger.info("ad_sdk", "put ad to Cache:" + ad.pageId + " " + ad.placementId + " " + ad.adSource + " " + ad);
    }

    // Sources 20/24 and 21/22 each share a single cache slot.
    private static String cacheKey(String placementId, int adSource) {
        // Example: ("p1", 3) gives "p1_3", and a null or empty placement with source 5 gives "_5".
        // ("p1", 22) gives "21" and ("p2", 20) gives "24", so the placement is ignored for the
        // shared slots.
        return (adSource != 20 && adSource != 24)
                ? (adSource != 22 && adSource != 21)
                ? ((TextUtils.isEmpty(placementId) ? "" : placementId) + "_"
                + String.valueOf(adSource)) : "21" : "24";
    }

    /**
     * Removes a AdItem from Cache.
     *
     * @param ad {@link AdItem}
     */
    public final synchronized void remove(AdItem ad) {
        // The key comes from the ad's own placement and source, so removing an ad that was read
        // through a shared slot clears that slot, whichever placement stored it.
        ads.remove(cacheKey(ad.placementId, ad.adSource));
        Logger.info("ad_sdk", "remove ad from Cache:" + ad.pageId + " " + ad.placementId + " " + ad.adSource + " " + ad);
    }

    /**
     * Returns a AdItem from Cache.
     *
     * @param adSource ad source
     * @return {@link AdItem}
     */
    public final synchronized AdItem get(String placementId, int adSource) {
        AdItem ad = ads.get(cacheKey(placementId, adSource));
        if (ad != null) {
            // An expired entry is removed, recorded by source group and released, and null is
            // returned. Source 3 gets an Fb record; 4, 10, 11, 12 and 15 get an Am record; 7 gets
            // an Af record; any other source is not recorded.
            if (ad.isExpired()) {
                remove(ad);
                if (ad.adSource == 3) {
                    FbRecord record = FbRecord.buildAdExpiredFbRecord(ad);
                    BusinessTracker.track(record.getCategory(), record.toHashMap());
                    Logger.info("bs_track", "expiredNature, " + record.getCategory() + ": " + record.toString());
                } else if (ad.adSource != 4 && ad.adSource != 11 && ad.adSource != 10
                        && ad.adSource != 12 && ad.adSource != 15) {
                    if (ad.adSource == 7) {
                        AfRecord record = AfRecord.buildAdExpiredAfRecord(ad);
                        BusinessTracker.track(record.getCategory(), record.toHashMap());
                        Logger.info("bs_track", "expiredNature, " + record.getCategory() + ": " + record.toString());
                    }
                } else {
                    AmRecord record = AmRecord.buildAdExpiredAmRecord(ad);
                    BusinessTracker.track(record.getCategory(), record.toHashMap());
                    Logger.info("bs_track", "expiredNature, " + record.getCategory() + ": " + record.toString());
                }
                ad.destroy();
                return null;
            }
            Logger.info("ad_sdk", "get ad from Cache:" + ad.pageId + " " + ad.placementId + " " + ad.adSource + " " + ad);
            // A shared-slot hit can hold an ad stored under another source or placement, for
            // example stored as 21 and asked for as 22. The caller then gets the builder's item
            // relabelled with the requested placement and source.
            if (ad.adSource != adSource || !TextUtils.equals(placementId, ad.placementId)) {
                Logger.info("ad_sdk", "reuse ad from Cache:" + ad.pageId + " " + placementId + " " + adSource + " " + ad);
                ad = new AdItem.AdItemBuilder(ad).setPlacementId(placementId)
                        .setAdSource(adSource).ad;
            }
        }
        return ad;
    }

    /**
     * Returns the list of AdItems for Policy.
     *
     * @param pageId page id
     * @return {@link AdItem} list
     */
    public final synchronized List<AdItem> getAdsForPolicy(int pageId) {
        // The list is empty when the page has no configuration or no slots. Each slot goes through
        // get, so expired ads are purged on the way, and two slots that map to one shared key both
        // receive that slot's ad.
        List<AdItem> availableAds = new ArrayList<>();
        PageConfig placement = AdConfigManager.getInstance(AdSdk.getAppContext())
                .getPageConfig(pageId);
        if (placement != null && placement.ads != null) {
            for (PageConfig.AdSlot slot : placement.ads) {
                AdItem ad = get(slot.placementId, slot.adSource);
                if (ad != null) {
                    availableAds.add(ad);
                }
            }
        }
        return availableAds;
    }
}
