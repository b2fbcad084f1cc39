/*
 * Particles drift inward toward a center while the whole field slowly rotates. Each animator
 * update shrinks a particle's distance by its speed and fades its alpha in proportion to the
 * distance left. Once a particle reaches the inner radius it respawns at a fresh random distance.
 * drawParticles paints each particle at its polar position on a rotated canvas.
 */
package com.dorvivia.clean.cleaner.ui.widget;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Random;

public final class RotatingParticleSystem extends ParticleSystem {
    private Random random = new Random();
    float rotation = 0.0F;
    int particleCount = 30;
    int innerRadius;
    int maxAlpha;
    int minAlpha;
    int width;
    int height;
    int maxSpeed;
    int minSpeed;
    int maxRadius;
    int minRadius;

    RotatingParticleSystem(int minRadius, int width, int height, int minSpeed, int maxSpeed, int maxAlpha) {
        this.innerRadius = minRadius;
        this.maxAlpha = 255;
        this.minAlpha = 100;
        this.width = width;
        this.height = height;
        this.maxSpeed = minSpeed;
        this.minSpeed = maxSpeed;
        this.maxRadius = maxAlpha;
        this.minRadius = 2;
    }

    private int outerRadius() {
        // With particleCount at 30, an innerRadius of 100 gives 130.
        return this.innerRadius + this.particleCount;
    }

    @Override
    public final int randomAlpha() {
        return this.random.nextInt(this.maxAlpha - this.minAlpha) + this.minAlpha;
    }

    @Override
    public final double randomAngle() {
        double angle = Math.toRadians(this.random.nextInt(360));
        return angle;
    }

    @Override
    public final int randomDistance() {
        // Picks a distance between the outer radius and half the view diagonal. For a 1080 by 1920
        // view and an outer radius of 130, the half diagonal truncates to 1101 and the bound is
        // 971, so results fall from 130 to 1100. Math.abs keeps the bound positive if the outer
        // radius is larger, but equal values make nextInt throw.
        int distance = this.random.nextInt(Math.abs((int) Math.sqrt(this.width / 2.0D * (this.width / 2.0D) + this.height / 2.0D * (this.height / 2.0D)) - this.outerRadius())) + this.outerRadius();
        return distance;
    }

    @Override
    public final int randomSpeed() {
        // nextInt needs a positive bound, so the maxSpeed field must exceed minSpeed or this
        // throws IllegalArgumentException; maxRadius must likewise exceed 2 below.
        int speed = this.random.nextInt(this.maxSpeed - this.minSpeed) + this.minSpeed;
        return speed;
    }

    @Override
    public final int randomRadius() {
        int radius = this.random.nextInt(this.maxRadius - this.minRadius) + this.minRadius;
        return radius;
    }

    @Override
    public final ValueAnimator createAnimator() {
        // One full turn every 20 seconds, linear and repeating forever, which is 18 degrees per
        // second; particle motion instead advances once per update.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 360.0F);
        animator.setDuration(20000L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                RotatingParticleSystem.this.rotation = (Float) animation.getAnimatedValue();
                if (RotatingParticleSystem.this.particles != null) {
                    Iterator iterator = RotatingParticleSystem.this.particles.iterator();

                    while (iterator.hasNext()) {
                        try {
                            Particle particle = (Particle) iterator.next();
                            particle.distance -= particle.speed;
                            // Fades linearly toward the inner radius: a base of 200, inner radius
                            // 100, start 600 and current 350 give 200 * 250 / 500 = 100. The
                            // double cast keeps the ratio from truncating to 0.
                            particle.alpha = (int) (particle.baseAlpha * ((double) (particle.distance - RotatingParticleSystem.this.innerRadius) / (particle.initialDistance - RotatingParticleSystem.this.innerRadius)));
                            // Respawn particles that reached the inner radius
                            if (particle.distance <= RotatingParticleSystem.this.innerRadius) {
                                RotatingParticleSystem.this.resetParticle(particle);
                            }
                        } catch (ConcurrentModificationException ignored) {
                        }
                    }
                }

            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        return animator;
    }

    @Override
    public final void drawParticles(Canvas canvas, Paint paint, boolean isHorizontal, int screenWidth, int screenHeight, boolean isPortrait, int screenMode) {
        canvas.save();
        // save and restore keep this rotation from affecting anything drawn after the particles.
        canvas.rotate(this.rotation, (float) this.centerY, (float) this.centerX);
        Iterator iterator = this.particles.iterator();

        while (iterator.hasNext()) {
            Particle particle = (Particle) iterator.next();
            if (isHorizontal) {
                paint.setAlpha(Math.min(screenWidth, Math.min(particle.alpha, screenHeight)));
                // In horizontal mode alpha is capped by both screenWidth and screenHeight, and a
                // non-positive screenHeight skips the draw.
                if (screenHeight <= 0) {
                    continue;
                }
            } else if (isPortrait) {
                paint.setAlpha(Math.min(screenMode, particle.alpha));
            } else {
                paint.setAlpha(Math.min(screenWidth, particle.alpha));
            }

            // Offsets are truncated to whole pixels before the origin is added.
            canvas.drawCircle((float) (particle.originX + (int) (particle.distance * Math.cos(particle.angle))), (float) (particle.originY + (int) (particle.distance * Math.sin(particle.angle))), (float) particle.radius, paint);
        }

        canvas.restore();
    }


}
