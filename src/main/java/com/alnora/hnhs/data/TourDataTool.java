/*
 * Holds the loaded tour objects in static SparseArrays keyed by the ids getTourDataId builds,
 * together with the last selected object and the local city, and offers lookup, insert and removal
 * on them. getObjectarea turns a lat/lng box into the pixel rectangle it covers on a Mercator map
 * at a fixed zoom. Every field is static, so all callers share one copy of each cache.
 */
package com.alnora.hnhs.data;

import android.graphics.Rect;
import android.util.SparseArray;

/**
 * Static caches of the loaded tour data, keyed by tour id.
 */
public class TourDataTool {
    /**
     * Spots and the containers ExploreObject looks up are all found in this cache.
     */
    public static SparseArray<ITourData> allSpotCacheList = new SparseArray<ITourData>();
    public static SparseArray<ITourData> allCountryCacheList = new SparseArray<ITourData>();
    public static SparseArray<ITourData> allContinentsCacheList = new SparseArray<ITourData>();
    public static SparseArray<ITourData> allAlikeCacheList = new SparseArray<ITourData>();
    public static SparseArray<ITourData> allExploreCacheList = new SparseArray<ITourData>();
    public static SparseArray<MapConfigObject> allMapConfigCacheList = new SparseArray<MapConfigObject>();
    /**
     * Reached only through addSubObject and getSubObjectForId.
     */
    private static SparseArray<ITourData> subObjectList = new SparseArray<ITourData>();

    /**
     * -1 means nothing is selected yet.
     */
    public static int Last_Select_Spot_Id = -1;
    public static int Last_Select_Spot_Type = -1;
    public static int Local_City_Id = -1;

    /** Zoom level at which getObjectarea measures an area (256-pixel Mercator tiles). */
    public static final int AREA_ZOOM = 20;

    /** city 10000+id, country 8000+id, scene 100000+id, spot 200000+id, region 7000+id, else -1. */
    public static int getTourDataId(int type, int id) {
        // A scene with id 7 gives 100007 and a spot with id 7 gives 200007; any other type gives
        // -1.
        switch (type) {
            case 0: return 10000 + id;
            case 1: return 8000 + id;
            case 2: return 100000 + id;
            case 3: return 200000 + id;
            case 100: return 7000 + id;
            default: return -1;
        }
    }

    public static ITourData getTourDataForId(SparseArray<ITourData> list, int tourId) {
        return list.get(tourId);
    }

    public static ITourData getTourDataForId(SparseArray<ITourData> list, int id, int type) {
        // A negative id or type returns null without a lookup, so -1 fields never hit the -1 key
        // of an unknown type.
        if (id < 0 || type < 0) {
            return null;
        }
        return list.get(getTourDataId(type, id));
    }

    public static void addTourData(SparseArray<ITourData> list, ITourData td) {
        // put replaces any object already stored under the same tour id.
        list.put(td.getTourId(), td);
    }

    public static void removeTourData(SparseArray<ITourData> list, int tourId) {
        list.remove(tourId);
    }

    public static void addSubObject(SubObject obj) {
        subObjectList.put(obj.getTourId(), obj);
    }

    public static ITourData getSubObjectForId(int tourId) {
        return subObjectList.get(tourId);
    }

    /** Pixel rectangle the box covers on a Mercator map at zoom AREA_ZOOM. */
    public static Rect getObjectarea(double minLat, double maxLat, double minLng, double maxLng) {
        // The world is 256 × 2^20 = 268435456 pixels wide at zoom 20.
        double world = 256 * Math.pow(2, AREA_ZOOM);
        // Longitude maps linearly: 0° lands at 134217728, half the world width.
        int left = (int) ((minLng + 180) / 360 * world);
        int right = (int) ((maxLng + 180) / 360 * world);
        // Pixel y grows southward, so the top edge comes from maxLat.
        int top = (int) (mercatorY(maxLat) * world);
        int bottom = (int) (mercatorY(minLat) * world);
        return new Rect(left, top, right, bottom);
    }

    private static double mercatorY(double lat) {
        // Clamping to ±85° keeps the logarithm finite near the poles.
        double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
