/*
 * Draws a rectangle filled with a vertical two-color gradient and animates both colors.
 * createAnimator returns two color animators that write into the shared gradientColors array. The
 * second animator rebuilds the LinearGradient from both entries and sets it on the paint, which
 * the next draw call fills with.
 */
package com.dorvivia.clean.cleaner.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

public final class GradientBar extends GradientShape {

    GradientBar() {
    }

    public GradientBar(Paint paint, float[] gradientPositions, int[] gradientColors) {
        super(paint, gradientPositions, gradientColors);
    }

    /**
     * Fills from (0, 0) to the current width and height; these stay 0 until a caller sets them,
     * and a zero-size rect draws nothing.
     */
    @Override
    public final void draw(Canvas canvas) {
        canvas.save();
        canvas.drawRect(0.0F, 0.0F, (float) this.width, (float) this.height, this.paint);
        canvas.restore();
    }

    @Override
    public final AnimatorSet createAnimator(int startColorTop, int startColorBottom, int endColorTop, int endColorBottom, long duration) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Each color runs through three values, starting from the one now in the array.
        // ArgbEvaluator interpolates each ARGB channel separately instead of treating the color as
        // a plain integer.
        ValueAnimator topColorAnimator = ValueAnimator.ofInt(this.gradientColors[0], startColorBottom, startColorTop);
        topColorAnimator.setEvaluator(new ArgbEvaluator());
        topColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                GradientBar.this.gradientColors[0] = (Integer) animation.getAnimatedValue();
            }
        });
        topColorAnimator.setDuration(duration);
        ValueAnimator bottomColorAnimator = ValueAnimator.ofInt(this.gradientColors[1], endColorBottom, endColorTop);
        bottomColorAnimator.setEvaluator(new ArgbEvaluator());
        bottomColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                GradientBar.this.gradientColors[1] = (Integer) animation.getAnimatedValue();
                // The shader is rebuilt only here, so a new top color reaches the paint only when
                // this listener next runs; the two animators play together with equal durations.
                // CLAMP repeats the end colors beyond the stop positions.
                LinearGradient gradient = new LinearGradient(0.0F, 0.0F, 0.0F, (float) GradientBar.this.height, GradientBar.this.gradientColors, GradientBar.this.gradientPositions, Shader.TileMode.CLAMP);
                GradientBar.this.paint.setShader(gradient);
            }
        });
        bottomColorAnimator.setDuration(duration);

        animatorSet.playTogether(new Animator[]{topColorAnimator, bottomColorAnimator});
        return animatorSet;
    }
}
