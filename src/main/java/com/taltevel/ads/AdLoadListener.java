package com.taltevel.ads;

import com.taltevel.ads.formats.AdItem;

import java.util.List;

/**
 * Result of a NativeAdPlacement request, on the main thread.
 */
public interface AdLoadListener {
    void onAdLoaded(List<AdItem> ads);

    void onError(AdException e);
}
