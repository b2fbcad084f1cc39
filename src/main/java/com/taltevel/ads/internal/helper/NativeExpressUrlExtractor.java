package com.taltevel.ads.internal.helper;

import com.google.android.gms.ads.NativeExpressAdView;

/**
 * Reads the click URL of an AdMob express ad; the AdMob API does not expose it (null).
 */
public final class NativeExpressUrlExtractor {
    public static String extractClickUrl(NativeExpressAdView view) {
        return null;
    }
}
