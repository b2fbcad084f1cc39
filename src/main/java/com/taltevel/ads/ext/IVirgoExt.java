package com.taltevel.ads.ext;

import android.content.Context;

/**
 * An optional ad-network extension loaded by ExtLoader.
 */
public interface IVirgoExt {
    void init(Context context);

    int[] supportedSources();

    ExtAdapterProvider getAdNetworkAdapterCreator(int sourceId);

    ExtNativeController getVNativeAdController(int sourceId);
}
