/*
 * Receives the outcome of an affiliate ad request: either the wrapped ads or a failure reason.
 */
package com.taltevel.ads.internal.server.ad;

import java.util.List;

public interface AffiliateAdCallback {
    void onAdLoaded(List<AffiliateAd> ads);

    void onAdFailed(String err);
}
