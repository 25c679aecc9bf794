package com.alnora.hnhs.ForJson;

/** Marker icon name (under the resource folder's poi_img/) of each spot type. */
public class SpotIndexForTypeSeriable {
    private static SpotIndexForTypeSeriable instance;

    public static synchronized SpotIndexForTypeSeriable getInstance() {
        if (instance == null) {
            instance = new SpotIndexForTypeSeriable();
        }
        return instance;
    }

    /** Types 0-99 are sights, 100-199 nearby services, 200-300 transport, above 300 related places. */
    public String getSpotTypeMarkerIcon(int spotType) {
        if (spotType < 100) {
            return "poi_spot";
        } else if (spotType < 200) {
            return "poi_service";
        } else if (spotType <= 300) {
            return "poi_traffic";
        }
        return "poi_related";
    }
}
