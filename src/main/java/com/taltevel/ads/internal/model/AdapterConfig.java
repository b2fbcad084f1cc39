package com.taltevel.ads.internal.model;

import java.util.List;

/**
 * Frequency caps of the policy: the capped pages, the minimum gap between their shows (ms) and
 * the daily show limit.
 */
public final class AdapterConfig {
    public List<Integer> cappedPageIds;
    public long impressionWindow;
    public int defaultCap = 15;
}
