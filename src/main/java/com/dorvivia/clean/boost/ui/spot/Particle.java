/*
 * Builds particles that move from a start point toward a random target. create picks a random
 * radius from randomInt(10, 25) and an alpha from randomFloat. It also picks a level when the
 * given one is outside 1 to 4, and a target point bounded below maxY. The direction from the start
 * to the target is stored as an angle in degrees in a ParticleState. The particle also keeps the
 * given paint, a new Matrix and its own random source.
 */
package com.dorvivia.clean.boost.ui.spot;

import android.graphics.Matrix;
import android.graphics.Paint;

import com.dorvivia.clean.utils.RandomUtils;

public final class Particle {
    public boolean enabled = false;
    public boolean visible = true;
    public ParticleState position;
    public Paint paint;
    public RandomUtils random;
    public Matrix matrix;
    public int level;

    private Particle(RandomUtils random, ParticleState position, Paint paint, int level) {
        this.random = random;
        this.position = position;
        this.paint = paint;
        this.matrix = new Matrix();
        this.level = level;
    }

    public static Particle create(int x, int y, int maxY, Paint p, int level) {
        RandomUtils random = new RandomUtils();
        int radius = RandomUtils.randomInt(10, 25);
        int alpha = (int) random.randomFloat(255.0F, 125.0F);
        // Levels outside 1..4 are replaced by a random one cast to int; the final level is passed
        // to randomPoint and kept on the particle.
        if (level > 4 || level <= 0) {
            level = (int) random.randomFloat(1.0F, 4.0F);
        }
        // The bound given for the target is maxY less the radius and a 50 margin.
        int[] target = RandomUtils.randomPoint(x, y, maxY - radius - 50, level);
        int angle = angleOf(x, y, target);
        ParticleState pos = new ParticleState(target[0], target[1], radius, alpha, angle);
        return new Particle(random, pos, p, level);
    }

    /**
     * Return angle from x to target point(counterclockwise).
     **/
    public static int angleOf(int x, int y, int[] target) {
        int angle;
        // A vertical line has no slope, so it is handled first: a target with larger y gives 270,
        // otherwise 90.
        if (target[0] - x == 0) {
            if (target[1] - y > 0) {
                angle = 270;
            } else {
                angle = 90;
            }
        } else {
            // atan only yields -90..90, so the checks below map it to the right quadrant: dx=10,
            // dy=-10 gives -45 then 315; dx=-10, dy=-10 gives 45 then 225; dx=-10, dy=0 gives 180.
            angle = (int) (Math.atan((double) (target[1] - y) / (target[0] - x)) * 180 / Math.PI);
            if (target[1] - y < 0 && target[0] - x > 0) {
                angle = (angle + 360) % 360;
            }
            if ((target[1] - y) <= 0 && target[0] - x <= 0) {
                angle = (180 + angle + 360) % 360;
            }
            if (target[1] - y > 0 && target[0] - x < 0) {
                angle = (180 + angle + 360) % 360;
            }
        }
        return angle;
    }
}
