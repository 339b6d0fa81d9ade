// Stand-in for the Baidu Location SDK (com.baidu.location), which no registry serves.
package com.baidu.location;

/**
 * One location result. getLocType() tells a fix (GPS, network, offline) from a failure.
 */
public class BDLocation {

    public static final int TypeGpsLocation = 61;
    /** No fix could be made (no provider gave a location). */
    public static final int TypeCriteriaException = 62;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    int locType = TypeCriteriaException;
    double latitude;
    double longitude;
    float radius;
    String city = "";
    String district = "";
    String addrStr = "";

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
