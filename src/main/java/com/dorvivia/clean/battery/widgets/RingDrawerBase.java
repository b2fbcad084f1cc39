/*
 * Holds the state shared by ring drawers: size, centre, start angle, level, alpha and colors. It
 * declares the drawing and animator-building steps that a subclass implements. Subclass animators
 * write these package-private fields, and the subclass draw methods read them. startLevelAnimation
 * and cancelAnimations reach the animations only through the build methods, so they act on
 * whatever set each build method returns.
 */
package com.dorvivia.clean.battery.widgets;

import android.animation.AnimatorSet;
import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class RingDrawerBase {

    Paint paint;
    int width;
    int height;
    int sideExtent;
    int innerHeight;
    int centerY;
    int centerX;
    int startAngle;

    int level;
    int subLevel;
    int selectedIndex;

    int[] colors;
    int alpha;
    boolean enabled;

    /**
     * centerX and centerY start at 0, startAngle at 270, selectedIndex at -1 and alpha at 0, so
     * nothing is visible until an animator raises alpha. colors is kept by reference.
     */
    public RingDrawerBase(int width, int height, int sideExtent, int innerHeight, int[] colors) {
        this.width = width;
        this.height = height;
        this.sideExtent = sideExtent;
        this.innerHeight = innerHeight;

        this.centerX = 0;
        this.centerY = 0;
        this.selectedIndex = -1;

        this.colors = colors;
        this.startAngle = 270;
        this.enabled = true;

        paint = new Paint();
        paint.setAntiAlias(true);

        level = 0;
        subLevel = 0;
        alpha = 0;
    }

    abstract void updateRect();
    abstract void drawTrack(Canvas canvas);
    abstract void drawProgress(Canvas canvas);
    abstract void drawInnerRing(Canvas canvas);
    abstract void drawFlash(Canvas canvas);
    abstract AnimatorSet buildFadeIn();
    abstract AnimatorSet buildSweep();
    abstract AnimatorSet buildFadeOut();
    abstract AnimatorSet buildFlashPulse();
    abstract AnimatorSet buildShimmer();

    /**
     * Stores the new level and restarts the shimmer animation
     * @param level progress in percent
     * @param subLevel secondary level
     */
    public void startLevelAnimation(int level, int subLevel) {
        // A running shimmer is cancelled before the new level is stored, then a shimmer is started
        // so it runs against the new level.
        if (buildShimmer().isRunning()) {
            buildShimmer().cancel();
        }
        this.level = level;
        this.subLevel = subLevel;
        buildShimmer().start();
    }


    /**
     * Cancels all animations
     */
    public void cancelAnimations() {
        // Each set is null-checked and cancelled only while running; subclasses can add their own
        // animators and cleanup after calling this.
        if (buildFadeIn() != null && buildFadeIn().isRunning()) {
            buildFadeIn().cancel();
        }
        if (buildFadeOut() != null && buildFadeOut().isRunning()) {
            buildFadeOut().cancel();
        }
        if (buildSweep() != null && buildSweep().isRunning()) {
            buildSweep().cancel();
        }
        if (buildFlashPulse() != null && buildFlashPulse().isRunning()) {
            buildFlashPulse().cancel();
        }
        if (buildShimmer() != null && buildShimmer().isRunning()) {
            buildShimmer().cancel();
        }
    }
}
