package com.dorvivia.clean.utils;

import java.util.Random;

/**
 * Random numbers for the animations and estimates.
 */
public final class RandomUtils {
    private static final Random RANDOM = new Random();
    public final Random generator = new Random();

    /**
     * Generate random number in given range.
     */
    public static double randomInRange(int lower, int upper) {
        // Result lies in [lower, upper); for example, 10 and 20 give 10.0 up to just under 20.0.
        return lower + Math.random() * (upper - lower);
    }

    /**
     * A whole number from min to max, both included.
     */
    public static int randomInt(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }

    /**
     * A number between from and to (from included).
     */
    public final float randomFloat(float from, float to) {
        return from + generator.nextFloat() * (to - from);
    }

    /**
     * A point at most range away from (x, y), inside quarter region (1 to 4, counterclockwise
     * from the right, y growing downward).
     */
    public static int[] randomPoint(int x, int y, int range, int region) {
        double angle = Math.toRadians((region - 1) * 90 + RANDOM.nextDouble() * 90);
        double distance = RANDOM.nextDouble() * Math.max(range, 0);
        return new int[]{x + (int) (Math.cos(angle) * distance), y - (int) (Math.sin(angle) * distance)};
    }
}
