/*
 * Contract for a loading indicator: set its geometry, draw a frame, create the animator that
 * drives it, and cancel it.
 */
package com.dorvivia.clean.widgets.loading;

import android.animation.ValueAnimator;
import android.graphics.Canvas;

public abstract class IndicatorAnimator {
    public abstract void setGeometry(int width, int height, int centerX, int centerY, int radius);

    public abstract void draw(Canvas canvas);

    public abstract ValueAnimator createAnimator();

    public abstract void cancel();
}
