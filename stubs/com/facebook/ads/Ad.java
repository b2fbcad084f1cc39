/* Stand-in for Facebook Audience Network (com.facebook.ads), which Maven Central does not serve:
 * only the members this app calls; it loads nothing and reports no fill to the listener. */
package com.facebook.ads;

public interface Ad {
    void loadAd();
    void destroy();
}
