package com.alnora.hnhs.trace;

import android.location.Location;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.R;
import com.alnora.hnhs.data.ITourData;
import com.alnora.hnhs.service.GeoCoordinate;

/**
 * Follows the track of location fixes: their count and the walking direction.
 */
public class TracePointFilter {
    public static int locationSuccessNum = 0;
    // A step shorter than this (metres) leaves the walking direction as it was.
    private static final float MIN_STEP = 10f;
    private static GeoCoordinate lastPoint = null;
    private static int walkingDirection = 0;

    public static String getInfoWithinScene(ITourData scene) {
        return MyApp.getInstance().getString(R.string.txt_scene_within, scene.getTourName());
    }

    public static String getInfoEnterScene(ITourData scene) {
        return MyApp.getInstance().getString(R.string.txt_scene_enter, scene.getTourName());
    }

    // Degrees clockwise from north, 0..359.
    public static int getWalkingDirection() {
        return walkingDirection;
    }

    public static void addPoint(GeoCoordinate coord) {
        locationSuccessNum++;
        if (lastPoint == null) {
            lastPoint = coord;
            return;
        }
        float[] r = new float[2];
        Location.distanceBetween(lastPoint.getLatitude(), lastPoint.getLongitude(), coord.getLatitude(), coord.getLongitude(), r);
        if (r[0] >= MIN_STEP) {
            walkingDirection = ((int) r[1] + 360) % 360;
            lastPoint = coord;
        }
    }
}
