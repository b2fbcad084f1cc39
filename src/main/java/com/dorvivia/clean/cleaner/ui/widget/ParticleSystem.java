/*
 * Keeps a list of particles around a center point and leaves the random ranges, animation and
 * drawing to subclasses. initParticles creates the particles, and resetParticle fills each one
 * from the random hooks. Subclasses also call resetParticle to respawn a particle.
 */
package com.dorvivia.clean.cleaner.ui.widget;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public abstract class ParticleSystem {
    int centerX;
    int centerY;
    private final int particleCount = 30;
    List<Particle> particles = new ArrayList();

    ParticleSystem() {
    }

    public abstract int randomAlpha();

    public abstract double randomAngle();

    public abstract int randomDistance();

    public abstract int randomSpeed();

    public abstract int randomRadius();

    public abstract ValueAnimator createAnimator();

    public abstract void drawParticles(Canvas canvas, Paint paint, boolean isLine, int alpha, int baseAlpha, boolean scaleAlpha1, int scaleValue1);

    public final void initParticles(int centerX, int centerY) {
        this.centerX = centerX;
        this.centerY = centerY;

        // Particles are appended, so a second call leaves 60 in the list.
        for (int i = 0; i < particleCount; ++i) {
            Particle particle = new Particle(centerX, centerY);
            this.resetParticle(particle);
            this.particles.add(particle);
        }

    }

    public final void resetParticle(Particle particle) {
        int alpha = this.randomAlpha();
        double angle = this.randomAngle();
        int distance = this.randomDistance();
        int speed = this.randomSpeed();
        int radius = this.randomRadius();
        particle.alpha = alpha;
        // The base values let a subclass fade alpha relative to the starting distance; the origin
        // is left as set at creation.
        particle.baseAlpha = alpha;
        particle.angle = angle;
        particle.distance = distance;
        particle.initialDistance = distance;
        particle.speed = speed;
        particle.radius = radius;
    }
}
