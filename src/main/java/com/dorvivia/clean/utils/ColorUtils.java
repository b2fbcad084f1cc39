package com.dorvivia.clean.utils;

import android.graphics.Color;

/**
 * This is the util for color.
 *
 */
public final class ColorUtils {

    /**
     * Distance between two integer colors represented in RGB.
     *
     * @param one the first color
     * @param two the second color
     * @return the distance between the two colors.
     */
    public static double colorDistance(int one, int two) {
        // Alpha is ignored; only the RGB channels count.
        int r = Color.red(one);
        int g = Color.green(one);
        int b = Color.blue(one);
        int rr = Color.red(two);
        int gg = Color.green(two);
        int bb = Color.blue(two);

        double rx = squaredChannelDiff(r, rr);
        double gx = squaredChannelDiff(g, gg);
        double bx = squaredChannelDiff(b, bb);

        // Euclidean distance: black to white is sqrt(3 * 255^2), about 441.67, the largest
        // possible value.
        return Math.sqrt(rx +gx+bx);
    }

    private static double squaredChannelDiff(int first, int second) {
        return Math.pow(first - second, 2);
    }
}
