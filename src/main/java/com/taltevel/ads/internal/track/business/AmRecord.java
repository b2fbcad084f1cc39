/*
 * Builds network records under category "am". The ad-based builders tag show or expired, and the
 * error builder takes explicit ids, code and elapsed time.
 */
package com.taltevel.ads.internal.track.business;

import com.taltevel.ads.formats.AdItem;

/**
 * Records of AdMob ads.
 */
public final class AmRecord extends NetworkRecord {
    @Override
    public String getCategory() {
        return "am";
    }

    public static AmRecord buildAdShowAmRecord(AdItem ad) {
        // fill returns this, so the downcast back to AmRecord cannot fail.
        return (AmRecord) new AmRecord().fill("show", ad);
    }

    public static AmRecord buildAdExpiredAmRecord(AdItem ad) {
        return (AmRecord) new AmRecord().fill("expired", ad);
    }

    public static AmRecord buildAdErrorAmRecord(int pageId, int source, String placementId, int errorCode, long timeCost) {
        return (AmRecord) new AmRecord().fill(pageId, source, placementId, errorCode, timeCost);
    }
}
