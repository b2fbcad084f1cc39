package com.taltevel.ads.formats;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.shimmer.ShimmerFrameLayout;

/**
 * The shimmer frame around an ad's call-to-action; VNativeAdView starts it once an ad is bound.
 */
public class VShimmerLayout extends ShimmerFrameLayout {
    public VShimmerLayout(Context context) {
        super(context);
    }

    public VShimmerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VShimmerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
