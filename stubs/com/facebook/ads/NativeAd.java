/* Stand-in for Facebook Audience Network (com.facebook.ads), which Maven Central does not serve:
 * only the members this app calls; it loads nothing and reports no fill to the listener. */
package com.facebook.ads;

import android.content.Context;

import java.util.EnumSet;

public final class NativeAd implements Ad {
    public enum MediaCacheFlag {
        NONE, ICON, IMAGE, VIDEO;
        public static final EnumSet<MediaCacheFlag> ALL = EnumSet.allOf(MediaCacheFlag.class);
    }

    public static final class Image {
        private final String url;

        public Image(String url) { this.url = url; }
        public String getUrl() { return url; }
    }

    private AdListener listener;

    public NativeAd(Context context, String placementId) {}
    public void setAdListener(AdListener listener) { this.listener = listener; }
    @Override
    public void loadAd() { AdError.noFill(this, listener); }
    public void loadAd(EnumSet<MediaCacheFlag> flags) { loadAd(); }
    public String getAdTitle() { return null; }
    public String getAdSubtitle() { return null; }
    public String getAdBody() { return null; }
    public String getAdCallToAction() { return null; }
    public Image getAdIcon() { return null; }
    public Image getAdCoverImage() { return null; }
    public void unregisterView() {}
    @Override
    public void destroy() {}
}
