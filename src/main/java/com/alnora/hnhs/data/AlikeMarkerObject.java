/*
 * Acts on the map as one spot (tour type 3) for all spots in spotIdList, taking its id from the
 * first of them and its position from the latitude and longitude set on it. Beyond the id,
 * position and parent fields, the ITourData members answer with empty strings, zeros, false, -1 or
 * the empty guide list, since the group has no name, audio or zoom range of its own.
 */
package com.alnora.hnhs.data;

import com.alnora.hnhs.service.GeoCoordinate;

import java.util.ArrayList;
import java.util.List;

/**
 * One map marker for several spots at the same place (an entry of alike.xml); the spots whose
 * folder numbers are in spotIdList are hidden behind it.
 */
public class AlikeMarkerObject implements ITourData {
    /** Alike ids lie in a range of their own: 300000 + the first spot's folder number. */
    private static final int ALIKE_ID_BASE = 300000;
    /**
     * Public so they can be set directly; getParentType and getParentId return them.
     */
    public int parentObjectId = -1;
    public int parentObjectType = -1;
    private int target_id = -1;
    private int object_type_id = -1;
    /**
     * 999 marks a position not yet set; it is outside any real latitude or longitude.
     */
    private double latitude = 999;
    private double longitude = 999;
    /**
     * Folder numbers of the grouped spots; the first entry decides the id, so the order they are
     * added in matters.
     */
    private List<Integer> spotIdList = new ArrayList<Integer>();
    private List<GuideObject> guideList = new ArrayList<GuideObject>();

    public void setTarget_id(int target_id) { this.target_id = target_id; }
    public void setObject_type_id(int object_type_id) { this.object_type_id = object_type_id; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public List<Integer> getSpotIdList() { return spotIdList; }

    /**
     * An empty list gives -1.
     */
    @Override public int getId() { return spotIdList.isEmpty() ? -1 : spotIdList.get(0); }
    /**
     * With spotIdList [12, 15] the tour id is 300012; with an empty list it is 299999, since getId
     * gives -1.
     */
    @Override public int getTourId() { return ALIKE_ID_BASE + getId(); }
    /**
     * Reported as a spot, although its id lies above the 200000 spot range of
     * TourDataTool.getTourDataId.
     */
    @Override public int getTourType() { return 3; }
    @Override public int getTourDataType() { return 0; }
    @Override public String getTourName() { return ""; }
    @Override public String getTourNameEn() { return ""; }
    @Override public double getTourLat() { return latitude; }
    @Override public double getTourLng() { return longitude; }
    @Override public double getTourScore() { return 0; }
    @Override public double getTourRadius() { return 0; }
    @Override public void setTourRadius(double radius) { }
    @Override public float getMinZoom() { return 0; }
    @Override public float getMaxZoom() { return 0; }
    @Override public float getLabelZoom() { return 0; }
    @Override public int getParentType() { return parentObjectType; }
    @Override public int getParentId() { return parentObjectId; }

    /** Built on each call from the current position, which is shifted after loading. */
    @Override public GeoCoordinate getGeoCoordinate() {
        GeoCoordinate coord = GeoCoordinate.autoConvertCoord(latitude, longitude);
        // The tag lets the coordinate lead back to this object.
        coord.setTag(this);
        return coord;
    }

    @Override public String getThumbName() { return ""; }
    @Override public String getThumbPath() { return ""; }
    @Override public String getLabelPath() { return ""; }
    @Override public String getIconPath() { return ""; }
    @Override public String getSelectIconPath() { return ""; }
    @Override public String getAudioPath() { return ""; }
    @Override public String getTtsBrief() { return ""; }
    @Override public boolean isAudio() { return false; }
    /**
     * -1 is the value SubObject.getToSelfDistance also gives when no distance is known.
     */
    @Override public int getToSelfDistance() { return -1; }
    @Override public boolean isPlay() { return false; }
    @Override public boolean isTrueAudio() { return false; }
    @Override public void loadGuideList() { }
    @Override public List<GuideObject> getGuideList() { return guideList; }
    @Override public int getGuideNum() { return 0; }
    @Override public String getDesc() { return ""; }
}
