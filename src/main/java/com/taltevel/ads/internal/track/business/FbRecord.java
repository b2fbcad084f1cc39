/*
 * Builds network records under category "fb". Show and expired copy ids from the ad, and error
 * records carry explicit ids, code and time cost.
 */
package com.taltevel.ads.internal.track.business;

import com.taltevel.ads.formats.AdItem;

/**
 * Records of Facebook ads.
 */
public final class FbRecord extends NetworkRecord {
    @Override
    public String getCategory() {
        return "fb";
    }

    public static FbRecord buildAdShowFbRecord(AdItem ad) {
        // Safe cast in the sense that fill hands back the very FbRecord it filled.
        return (FbRecord) new FbRecord().fill("show", ad);
    }

    public static FbRecord buildAdExpiredFbRecord(AdItem ad) {
        return (FbRecord) new FbRecord().fill("expired", ad);
    }

    public static FbRecord buildAdErrorFbRecord(int pageId, int source, String placementId, int errorCode, long timeCost) {
        return (FbRecord) new FbRecord().fill(pageId, source, placementId, errorCode, timeCost);
    }
}
