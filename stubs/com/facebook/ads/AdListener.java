/* Stand-in for Facebook Audience Network (com.facebook.ads), which Maven Central does not serve:
 * only the members this app calls; it loads nothing and reports no fill to the listener. */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);
    void onAdLoaded(Ad ad);
    void onAdClicked(Ad ad);
    void onLoggingImpression(Ad ad);
}
