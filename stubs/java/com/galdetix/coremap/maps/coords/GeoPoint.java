/*
 * Stand-in for the map host's geographic point (not the host's code): latitude and longitude.
 */
package com.galdetix.coremap.maps.coords;

public class GeoPoint {
    private final double latitude;
    private final double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
