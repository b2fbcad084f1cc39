/*
 * Runs one native ad request for a placement and routes the outcome back to the cache singleton.
 * The builder is created with the ad type, and its placement is the source that gets requested.
 * Each callback clears the load listener before reporting success or failure under the placement
 * id.
 */
package com.dorvivia.clean.ads.cache;

import com.dorvivia.clean.App;
import com.taltevel.ads.AdException;
import com.taltevel.ads.AdLoadListener;
import com.taltevel.ads.NativeAdPlacement;
import com.taltevel.ads.formats.AdItem;

import java.util.List;

public final class AdLoader implements AdLoadListener {
    private int placementId;
    private int adType;
    /**
     * Package-visible so the cache can set adCount and the load listener before calling requestAds
     * on adSource.
     */
    NativeAdPlacement.NativePlacementBuilder adRequest;
    NativeAdPlacement adSource;
    public AdLoader(int placementId, int adType) {
        this.placementId = placementId;
        this.adType = adType;
        adRequest = new NativeAdPlacement.NativePlacementBuilder(App.getInstance().getApplicationContext(), adType);
        adSource = adRequest.placement;
    }

    @Override
    public final void onError(AdException adException) {
        adRequest.setLoadListener(null);
        AdCacheManagerImpl.getInstance().notifyLoadFailed(placementId);
    }

    @Override
    public final void onAdLoaded(List<AdItem> adItems) {
        adRequest.setLoadListener(null);
        AdCacheManagerImpl.getInstance().onAdsLoaded(placementId, adType, adItems);
    }
}
