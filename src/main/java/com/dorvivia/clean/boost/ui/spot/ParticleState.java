/*
 * Mutable holder for one particle's position, radius, angle in degrees and alpha; the empty
 * constructor leaves all five at zero.
 */
package com.dorvivia.clean.boost.ui.spot;

public final class ParticleState {
    public int x;
    public int y;
    public int radius;
    public int angle;
    public int alpha;

    public ParticleState() {
    }

    public ParticleState(int x, int y, int radius, int alpha, int angle) {
        this.x = x;
        this.y = y;
        this.radius = radius;
        this.alpha = alpha;
        this.angle = angle;
    }
}
