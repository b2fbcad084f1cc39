/*
 * Contract for a native ad cache keyed by placement. Callers subscribe listeners to a placement id
 * and ask for ads to be loaded or topped up, then get results through listener callbacks. Loaders
 * report back through onAdsLoaded and notifyLoadFailed.
 */
package com.dorvivia.clean.ads.cache;

import com.dorvivia.clean.policy.module.AdList;
import com.taltevel.ads.formats.AdItem;

import java.util.List;

public interface AdCacheManager {
    int getAdStyle();

    List<AdItem> getCachedAds();

    List<AdList> getAdLists(int placementId);

    void addListener(int placementId, AdCacheListener listener);
    void removeListener(int placementId, AdCacheListener listener);

    void ensurePlacement(int placementId);
    void loadPlacement(int placementId);
    void loadAds(int count, int placementId);

    int getWaitTime(int placementId);

    void notifyAdClicked(CachedAd cachedAd);
    void notifyLoadFailed(int placementId);

    void onAdsLoaded(int placementId, int adType, List<AdItem> adItems);
}
