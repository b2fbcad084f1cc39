/* Stand-in for Facebook Audience Network (com.facebook.ads), which Maven Central does not serve:
 * only the members this app calls; it loads nothing and reports no fill to the listener. */
package com.facebook.ads;

import android.content.Context;

public final class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {}
    public void setAdListener(InterstitialAdListener listener) { this.listener = listener; }
    @Override
    public void loadAd() { AdError.noFill(this, listener); }
    public boolean show() { return false; }
    @Override
    public void destroy() {}
}
