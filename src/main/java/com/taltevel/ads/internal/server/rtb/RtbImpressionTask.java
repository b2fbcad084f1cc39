/*
 * A Runnable that, when run, sends an RtbAd's impBeacons through the same sendNotifyUrls path as
 * click beacons, and does nothing when there is no adData.
 */
package com.taltevel.ads.internal.server.rtb;

import java.util.List;

/**
 * Sends the impression beacons of the ad.
 */
public final class RtbImpressionTask implements Runnable {

    private final RtbAd ad;

    public RtbImpressionTask(RtbAd ad) {
        this.ad = ad;
    }

    @Override
    public void run() {
        List<String> urls = ad.adData != null ? ad.adData.impBeacons : null;
        ad.sendNotifyUrls(urls);
    }
}
