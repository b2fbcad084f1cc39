/* Stand-in for Facebook Audience Network (com.facebook.ads), which Maven Central does not serve:
 * only the members this app calls; it loads nothing and reports no fill to the listener. */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public final class MediaView extends FrameLayout {
    public MediaView(Context context) { super(context); }
    public void setNativeAd(NativeAd nativeAd) {}
}
