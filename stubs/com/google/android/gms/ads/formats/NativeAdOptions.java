/* Stand-in for the AdMob SDK (com.google.android.gms.ads), which Maven Central does not serve:
 * only the members this app calls; it loads nothing and reports no fill to the listener. */
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
    private NativeAdOptions() {}

    public static final class Builder {
        public Builder setReturnUrlsForImageAssets(boolean returnUrls) { return this; }
        public NativeAdOptions build() { return new NativeAdOptions(); }
    }
}
