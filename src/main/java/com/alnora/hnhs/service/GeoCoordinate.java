package com.alnora.hnhs.service;

/**
 * A point (latitude, longitude); a location fix also carries its accuracy, time and source.
 */
public class GeoCoordinate {
    private double latitude;
    private double longitude;
    private Object tag;
    int accuracy;
    long timer;
    boolean gps;

    public GeoCoordinate(double lat, double lng) {
        latitude = lat;
        longitude = lng;
    }

    // The tour data are kept in the map's own system (GCJ-02, as AMap reports it): nothing to shift.
    public static GeoCoordinate autoConvertCoord(double lat, double lng) {
        return new GeoCoordinate(lat, lng);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public long getTimer() {
        return timer;
    }

    public boolean isGps() {
        return gps;
    }
}
