/*
 * Stand-in for the Baidu location SDK's BDLocation (the SDK is not served): one fix of the device's
 * location service.
 */
package com.baidu.location;

public class BDLocation {

    /** A fix from the device's location. */
    public static final int TypeGpsLocation = 61;
    /** No location could be had. */
    public static final int TypeServerError = 167;

    private final int locType;
    private final double latitude;
    private final double longitude;

    public BDLocation(int locType, double latitude, double longitude) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
