/*
 * Carries one ad event as public string fields, which BusinessRecord.toHashMap turns into upload
 * values under category "ad". The nested Builder collects typed inputs and turns them into text in
 * build. build leaves eventType, policyId, timeCost and errMsg null, so callers assign them
 * afterwards, the last two through their setters.
 */
package com.taltevel.ads.internal.track.business;

/**
 * Generic record of an ad show ("1"), click ("2") or load failure (event type "9").
 */
public final class AdRecord extends BusinessRecord {
    public String eventType;
    public String pageId;
    public String policyId;
    public String requestId;
    public String action;
    public String adSource;
    public String adFormat;
    public String packageName;
    public String admobPlacementId;
    public String fbPlacementId;
    public String offerId;
    public String campaignId;
    public String clickTime;
    public String impression;
    public String timeCost;
    public String errMsg;

    @Override
    public String getCategory() {
        return "ad";
    }

    public void setTimeCost(String timeCost) {
        this.timeCost = timeCost;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public static final class Builder {
        public String pageId;
        public String requestId;
        public String action;
        public String adSource;
        public String adFormat;
        public String packageName;
        public String admobPlacementId;
        public String fbPlacementId;
        public String offerId;
        public String campaignId;
        public long clickTime;
        /**
         * Defaults to false, so a record built without setting it uploads impression "false".
         */
        public boolean impression;

        public AdRecord build() {
            AdRecord record = new AdRecord();
            record.pageId = pageId;
            record.requestId = requestId;
            record.action = action;
            record.adSource = adSource;
            record.adFormat = adFormat;
            record.packageName = packageName;
            record.admobPlacementId = admobPlacementId;
            record.fbPlacementId = fbPlacementId;
            record.offerId = offerId;
            record.campaignId = campaignId;
            // A clickTime of 0 or less leaves the field null, so toHashMap omits it. For example
            // 1500 becomes "1500", and 0 is dropped.
            record.clickTime = clickTime > 0 ? String.valueOf(clickTime) : null;
            // impression is always present as "true" or "false" and is never omitted, unlike
            // clickTime.
            record.impression = String.valueOf(impression);
            return record;
        }
    }
}
