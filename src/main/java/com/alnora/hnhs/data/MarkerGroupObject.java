package com.alnora.hnhs.data;

import com.alnora.hnhs.service.GeoCoordinate;

import java.util.ArrayList;
import java.util.List;

/** One map marker standing for three or more nearby spots. */
public class MarkerGroupObject {
    /** Group ids lie above every tour id. */
    private static final int GROUP_ID_BASE = 900000000;
    private List<ITourData> groupList = new ArrayList<ITourData>();
    private int tourId = -1;

    public List<ITourData> getGroupList() {
        return groupList;
    }

    /** A new coordinate at the mean of the members' map coordinates, or null without members. */
    public GeoCoordinate getCenterCoord() {
        if (groupList.isEmpty()) {
            return null;
        }
        double lat = 0, lng = 0;
        for (ITourData td : groupList) {
            lat += td.getGeoCoordinate().getLatitude();
            lng += td.getGeoCoordinate().getLongitude();
        }
        return new GeoCoordinate(lat / groupList.size(), lng / groupList.size());
    }

    /** The id follows the smallest member tour id, so the same group keeps its id between queries. */
    public void createId() {
        int min = Integer.MAX_VALUE;
        for (ITourData td : groupList) {
            min = Math.min(min, td.getTourId());
        }
        tourId = GROUP_ID_BASE + min;
    }

    public int getTourId() {
        return tourId;
    }
}
