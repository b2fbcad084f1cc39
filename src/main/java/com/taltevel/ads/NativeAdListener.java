package com.taltevel.ads;

import com.taltevel.ads.formats.AdItem;

/**
 * Hears the impression and the click of a native ad (AdItem.listener).
 */
public interface NativeAdListener {
    void onVNativeAdImpression(AdItem ad);

    void onVNativeAdClick(AdItem ad);
}
