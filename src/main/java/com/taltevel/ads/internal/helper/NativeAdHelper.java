package com.taltevel.ads.internal.helper;

import com.facebook.ads.NativeAd;

/**
 * Reads the target of a Facebook native ad. The Audience Network API exposes neither the
 * advertised package nor the link, so both are unknown (null).
 */
public final class NativeAdHelper {
    public static String getPackageName(NativeAd ad) {
        return null;
    }

    public static String getLinkUrl(NativeAd ad) {
        return null;
    }
}
