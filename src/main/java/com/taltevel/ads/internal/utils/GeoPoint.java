/*
 * Mutable latitude and longitude pair in degrees, taken from a last known location.
 */
package com.taltevel.ads.internal.utils;

public final class GeoPoint {
    public double latitude;
    public double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
