/*
 * Returns a view to full alpha with no scale, translation or rotation, and clears its property
 * animator's interpolator and start delay, so a reused row shows no leftover animation.
 */
package com.dorvivia.clean.widgets.reset;

import android.support.v4.view.ViewCompat;
import android.view.View;

public final class ViewResetter {
    public static void resetView(View view) {
        ViewCompat.setAlpha(view, 1.0F);
        ViewCompat.setScaleY(view, 1.0F);
        ViewCompat.setScaleX(view, 1.0F);
        ViewCompat.setTranslationY(view, 0.0F);
        ViewCompat.setTranslationX(view, 0.0F);
        ViewCompat.setRotation(view, 0.0F);
        ViewCompat.setRotationY(view, 0.0F);
        ViewCompat.setRotationX(view, 0.0F);
        // Uses integer halves, so a 101 px height pivots at 50.
        ViewCompat.setPivotY(view, view.getMeasuredHeight() / 2);
        ViewCompat.setPivotX(view, view.getMeasuredWidth() / 2);
        ViewCompat.animate(view).setInterpolator(null).setStartDelay(0L);
    }
}
