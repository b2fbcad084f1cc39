/*
 * Receives the outcome of an RTB ad request: either the wrapped ads or a failure reason.
 */
package com.taltevel.ads.internal.server.rtb;

import java.util.List;

public interface RtbAdCallback {
    void onRtbLoaded(List<RtbAd> ads);

    void onRtbFailed(String err);
}
