/*
 * Holds shared fields and two fillers for per-network records. One copies ids from an ad and takes
 * an event type; the other marks an error with explicit ids, code and elapsed time.
 */
package com.taltevel.ads.internal.track.business;

import com.taltevel.ads.formats.AdItem;

/**
 * Show, expiry or load-error record of one ad network; the subclass names the network.
 */
public abstract class NetworkRecord extends BusinessRecord {
    public String eventType;
    public String pageId;
    public String adSource;
    public String placementId;
    public String errorCode;
    public String timeCost;

    /**
     * errorCode and timeCost stay null here, so show and expired records upload without them.
     */
    final NetworkRecord fill(String eventType, AdItem ad) {
        this.eventType = eventType;
        pageId = String.valueOf(ad.pageId);
        adSource = String.valueOf(ad.adSource);
        placementId = ad.placementId;
        return this;
    }

    /**
     * Every value becomes text. For example errorCode 3 and timeCost 250 upload as "3" and "250",
     * under eventType "error".
     */
    final NetworkRecord fill(int pageId, int source, String placementId, int errorCode, long timeCost) {
        eventType = "error";
        this.pageId = String.valueOf(pageId);
        adSource = String.valueOf(source);
        this.placementId = placementId;
        this.errorCode = String.valueOf(errorCode);
        this.timeCost = String.valueOf(timeCost);
        return this;
    }
}
