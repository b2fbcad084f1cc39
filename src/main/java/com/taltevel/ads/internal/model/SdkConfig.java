package com.taltevel.ads.internal.model;

import java.util.Map;

/**
 * SDK-wide settings of the policy: cache lifetime in minutes per ad source.
 */
public final class SdkConfig {
    public Map<Integer, Integer> adCacheTtls;
}
