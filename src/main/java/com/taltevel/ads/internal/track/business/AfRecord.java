/*
 * Builds network records filed under category "af". Show and expired records take their ids from
 * the ad; error records take explicit ids plus an error code and elapsed time.
 */
package com.taltevel.ads.internal.track.business;

import com.taltevel.ads.formats.AdItem;

/**
 * Records of affiliate ads.
 */
public final class AfRecord extends NetworkRecord {
    @Override
    public String getCategory() {
        return "af";
    }

    public static AfRecord buildAdShowAfRecord(AdItem ad) {
        // The cast holds because fill returns the same instance it was called on.
        return (AfRecord) new AfRecord().fill("show", ad);
    }

    public static AfRecord buildAdExpiredAfRecord(AdItem ad) {
        return (AfRecord) new AfRecord().fill("expired", ad);
    }

    public static AfRecord buildAdErrorAfRecord(int pageId, int source, String placementId, int errorCode, long timeCost) {
        return (AfRecord) new AfRecord().fill(pageId, source, placementId, errorCode, timeCost);
    }
}
