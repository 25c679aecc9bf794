package com.alnora.hnhs.service;

/**
 * A latitude/longitude box given by two opposite corners in any order.
 */
public class Rectangle {
    private double minLat, minLng, maxLat, maxLng;

    public Rectangle(double lat1, double lng1, double lat2, double lng2) {
        minLat = Math.min(lat1, lat2);
        maxLat = Math.max(lat1, lat2);
        minLng = Math.min(lng1, lng2);
        maxLng = Math.max(lng1, lng2);
    }

    // Boxes that only touch at an edge count as intersecting.
    public static boolean Intersect(Rectangle a, Rectangle b) {
        return a.minLat <= b.maxLat && b.minLat <= a.maxLat
                && a.minLng <= b.maxLng && b.minLng <= a.maxLng;
    }

    public static boolean InRectangle(Rectangle r, GeoCoordinate p) {
        return p.getLatitude() >= r.minLat && p.getLatitude() <= r.maxLat
                && p.getLongitude() >= r.minLng && p.getLongitude() <= r.maxLng;
    }
}
