/*
 * Wraps one loaded ad with the placement and type it was loaded for, and records whether it has
 * been shown or clicked. An ad counts as usable only while neither has happened, it is present,
 * and it has not expired. The wrapper registers itself as the ad's listener, so impression and
 * click callbacks set those flags, and clicks are also forwarded to the cache. Ads from source 11
 * skip that registration, so these callbacks do not update their flags.
 */
package com.dorvivia.clean.ads.cache;

import com.taltevel.ads.NativeAdListener;
import com.taltevel.ads.formats.AdItem;

public final class CachedAd implements NativeAdListener {
    int placementId;
    private int adType;
    AdItem ad;
    private boolean impressed;
    private boolean clicked;

    public final void release() {
        if (ad != null) {
            ad.destroy();
        }
    }

    public final boolean isUsable() {
        return ad != null && !impressed && !clicked && !ad.isExpired();
    }

    public CachedAd(int placementId, int adType, AdItem ad) {
        this.placementId = placementId;
        this.adType = adType;
        this.ad = ad;
        impressed = clicked = false;
        // ads from source 11 get no listener
        if (ad.adSource != 11) {
            this.ad.listener = this;
        }
    }

    @Override
    public final void onVNativeAdImpression(com.taltevel.ads.formats.AdItem adItem) {
        impressed = true;
        AdCacheManagerImpl.getInstance();
    }

    @Override
    public final void onVNativeAdClick(com.taltevel.ads.formats.AdItem adItem) {
        clicked = true;
        AdCacheManagerImpl.getInstance().notifyAdClicked(this);
    }
}
