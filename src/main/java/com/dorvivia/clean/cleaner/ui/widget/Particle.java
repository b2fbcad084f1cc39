/*
 * Mutable state of one particle: a polar position around an origin, its starting and current
 * distance, base and current alpha, speed and radius.
 */
package com.dorvivia.clean.cleaner.ui.widget;

public final class Particle {
    public int originX;
    public int originY;
    public double angle;
    public int distance;
    public int initialDistance;
    public int alpha;
    public int baseAlpha;
    public int speed;
    public int radius;

    public Particle(int originX, int originY) {
        this.originY = originX;
        this.originX = originY;
    }
}
