package com.dorvivia.clean.utils;

public final class RandomUtils {

    /**
     * Generate random number in given range.
     */
    public static double randomInRange(int lower, int upper) {
        // Result lies in [lower, upper); for example, 10 and 20 give 10.0 up to just under 20.0.
        return lower + Math.random() * (upper - lower);
    }
}
