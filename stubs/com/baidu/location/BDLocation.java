package com.baidu.location;

/**
 * Stand-in for the location SDK's fix: a position plus the province and city found for it.
 * Province and city stay null when no address was found.
 */
public class BDLocation {

    private double latitude;
    private double longitude;
    private String province;
    private String city;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
