// Stand-in for the Baidu location SDK's BDLocation: a plain stand-in (no location device can be
// had); see LocationClient. A located result is a network location with no altitude, speed,
// satellites or operator.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final int locType;
    private final String city;
    private final String district;

    BDLocation(int locType, String city, String district) {
        this.locType = locType;
        this.city = city;
        this.district = district;
    }

    public int getLocType() {
        return locType;
    }

    /** Null when no address was asked for or none could be had. */
    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public float getSpeed() {
        return 0f;
    }

    public int getSatelliteNumber() {
        return 0;
    }

    public boolean hasAltitude() {
        return false;
    }

    public double getAltitude() {
        return 0d;
    }

    public int getOperators() {
        return 0;
    }
}
