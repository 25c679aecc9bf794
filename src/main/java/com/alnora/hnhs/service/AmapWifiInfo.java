/*
 * Plain mutable holder with no checks and no locking: each setter overwrites one field and each
 * getter returns the stored value as it is. GlobalParam keeps a single instance in a final field
 * and hands it out through getAmapWifiInfo, so every reader sees whatever the last writer stored.
 */
package com.alnora.hnhs.service;

/**
 * The last AMap network fix with its place names (filled by MyApp.checkCityInfo).
 */
public class AmapWifiInfo {
    private String address = "";
    private String country = "";
    private String cityCode = "";
    /**
     * Starts empty, not null, so getCityName and getCountyName return "" before any fix has filled
     * them.
     */
    private String cityName = "";
    private String countyCode = "";
    private String countyName = "";
    private boolean location = false;
    /**
     * Stays 0 until setLat and setLng store a fix; GlobalParam treats an exact 0 position as no
     * fix for its own coordinates.
     */
    private double lat = 0;
    private double lng = 0;
    /**
     * Starts at -1, the same starting value GlobalParam gives its lastAccuracy.
     */
    private int accuracy = -1;
    private long lastTimer = 0;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCountyCode(String countyCode) {
        this.countyCode = countyCode;
    }

    public String getCountyName() {
        return countyName;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    public void setLocation(boolean location) {
        this.location = location;
    }

    // No map state follows the network fix in this build.
    public void resetLastMap() {
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public void setLastTimer(long lastTimer) {
        this.lastTimer = lastTimer;
    }
}
