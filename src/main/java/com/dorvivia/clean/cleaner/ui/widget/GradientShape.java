/*
 * Base for animated gradient shapes. Subclasses share a paint, a size, and the gradient's stop
 * positions and colors; they draw with the paint and change the colors from animators.
 */
package com.dorvivia.clean.cleaner.ui.widget;

import android.animation.AnimatorSet;
import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class GradientShape {
    Paint paint;
    public int width;
    public int height;
    /**
     * volatile covers only the array references; element writes from animator listeners get no
     * extra visibility guarantee.
     */
    volatile float[] gradientPositions;
    volatile int[] gradientColors;

    public abstract void draw(Canvas canvas);

    public abstract AnimatorSet createAnimator(int initialColor, int secondInitialColor, int endColor, int secondEndColor, long duration);

    GradientShape() {
        this.width = 0;
        this.height = 0;
    }

    GradientShape(Paint paint, float[] gradientPositions, int[] gradientColors) {
        this.width = 0;
        this.height = 0;
        this.paint = paint;
        this.gradientPositions = gradientPositions;
        this.gradientColors = gradientColors;
    }
}
