package com.taltevel.ads.internal.helper;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * Reads the target of an AdMob native ad. The AdMob API exposes neither the advertised package
 * nor the click URL, so both are unknown (null).
 */
public final class AdClickParser {
    public static String extractClickId(NativeAppInstallAd ad) {
        return null;
    }

    public static String extractClickUrl(NativeContentAd ad) {
        return null;
    }
}
