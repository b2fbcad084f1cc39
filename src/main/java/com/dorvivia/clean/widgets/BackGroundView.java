package com.dorvivia.clean.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Coloured page background that can shrink towards its top edge, e.g. to make room for an ad.
 */
public class BackGroundView extends View {
    public BackGroundView(Context context) {
        super(context);
    }

    public BackGroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startScaleYAnimation(float scale, long duration) {
        setPivotY(0);
        ObjectAnimator.ofFloat(this, View.SCALE_Y, getScaleY(), scale).setDuration(duration).start();
    }
}
