/*
 * Callbacks that a placement's subscribers receive when ads are ready, one is clicked, or a load
 * fails.
 */
package com.dorvivia.clean.ads.cache;

import com.taltevel.ads.formats.AdItem;

import java.util.List;

public interface AdCacheListener {
    void onAdsReady(List<AdItem> adItems);
    void onAdClicked();
    void onAdFailed();
}
