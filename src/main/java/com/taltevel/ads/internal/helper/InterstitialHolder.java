package com.taltevel.ads.internal.helper;

import com.facebook.ads.InterstitialAd;
import com.taltevel.ads.internal.adapter.FacebookInterstitialLoader;

/**
 * The ad object of a Facebook interstitial item (source 25): the ad and its listener.
 */
public final class InterstitialHolder {
    public InterstitialAd interstitialAd;
    public FacebookInterstitialLoader.InterstitialListener listener;
}
