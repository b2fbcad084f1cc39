package com.taltevel.ads.internal.track;

/**
 * Names of the events the SDK logs through EventLogger.
 */
public final class TrackEvent {
    public static final String IMPRESSION = "event_ad_impression";
    public static final String CLICK = "event_ad_click";
    public static final String LOAD_EXCEPTIONS = "event_ad_load_exceptions";
    public static final String REQUEST_RESULT = "event_ad_request_result";
    public static final String AD_LOAD = "event_ad_load";
}
