package com.alnora.hnhs.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.trace.DateUtil;
import com.alnora.hnhs.trace.TracePointFilter;

/**
 * Location helpers: distances, bearings, fixes in the app's coordinate system, scene area.
 */
public class LocalLocationService extends Service {
    // A GPS fix older than this (ms) no longer counts as current.
    private static final long MIN_TIMER = 30000;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Metres.
    public static double compDist(double lat1, double lng1, double lat2, double lng2) {
        float[] r = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, r);
        return r[0];
    }

    // Degrees clockwise from north from the current position to the point; a point closer than
    // minDist metres has no direction of its own and gets the walking direction.
    public static int directionAngleTo(double lat, double lng, int minDist) {
        GlobalParam gp = GlobalParam.getInstance();
        float[] r = new float[2];
        Location.distanceBetween(gp.getLastLat(), gp.getLastLng(), lat, lng, r);
        if (r[0] < minDist) {
            return TracePointFilter.getWalkingDirection();
        }
        return ((int) r[1] + 360) % 360;
    }

    // AMap's fixes (GCJ-02) are already in the app's system; the result carries accuracy, time and
    // whether it came from GPS.
    public static GeoCoordinate autoConvertCoord(double lat, double lng, int accuracy, boolean gps) {
        GeoCoordinate coord = GeoCoordinate.autoConvertCoord(lat, lng);
        coord.accuracy = accuracy;
        coord.timer = DateUtil.getMillis();
        coord.gps = gps;
        return coord;
    }

    // True while the last fix lies inside the main object.
    public static boolean getSceneArea() {
        GlobalParam gp = GlobalParam.getInstance();
        return gp.locationReady() && MyApp.inScene(MyApp.getInstance().getMainTourData(),
                new GeoCoordinate(gp.getLastLat(), gp.getLastLng()));
    }

    public static long getMinTimer() {
        return MIN_TIMER;
    }
}
