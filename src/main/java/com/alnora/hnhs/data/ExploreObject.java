/*
 * Acts on the map for the explore spots of one container, held in exploreSpotList, and takes the
 * container's name and position from TourDataTool.allSpotCacheList, looked up by target_id and
 * object_type_id on every call. Nothing is copied, so the marker follows the container once it is
 * cached and gives empty names, 999 coordinates and a null coordinate while it is not. The
 * container also serves as the parent; the other ITourData members answer empty, zero, false or
 * -1.
 */
package com.alnora.hnhs.data;

import com.alnora.hnhs.service.GeoCoordinate;

import java.util.ArrayList;
import java.util.List;

/**
 * One map marker for all spots of a city or scene that have no position yet ("explore" spots);
 * it stands at the centre of its container.
 */
public class ExploreObject implements ITourData {
    /** Explore ids lie in a range of their own: 1000000 + the container's tour id. */
    private static final int EXPLORE_ID_BASE = 1000000;
    private int target_id = -1;
    private int object_type_id = -1;
    private List<SpotPlace> exploreSpotList = new ArrayList<SpotPlace>();
    private List<GuideObject> guideList = new ArrayList<GuideObject>();

    public void setTarget_id(int target_id) { this.target_id = target_id; }
    public void setObject_type_id(int object_type_id) { this.object_type_id = object_type_id; }
    public List<SpotPlace> getExploreSpotList() { return exploreSpotList; }
    public void setExploreSpotList(List<SpotPlace> exploreSpotList) { this.exploreSpotList = exploreSpotList; }

    /**
     * Null while either target value is still -1, because getTourDataForId rejects a negative id
     * or type before looking.
     */
    private ITourData getTarget() {
        return TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, target_id, object_type_id);
    }

    @Override public int getId() { return target_id; }
    /**
     * A city (type 0) with id 5 has tour id 10005, so its explore marker gets 1010005; an unknown
     * type gives -1 and so 999999.
     */
    @Override public int getTourId() { return EXPLORE_ID_BASE + TourDataTool.getTourDataId(object_type_id, target_id); }
    @Override public int getTourType() { return 3; }
    @Override public int getTourDataType() { return 0; }
    /**
     * Each of these getters looks the container up twice, once for the null check and once for the
     * value.
     */
    @Override public String getTourName() { return getTarget() == null ? "" : getTarget().getTourName(); }
    @Override public String getTourNameEn() { return getTarget() == null ? "" : getTarget().getTourNameEn(); }
    /**
     * 999 is the unset coordinate used by the other tour objects.
     */
    @Override public double getTourLat() { return getTarget() == null ? 999 : getTarget().getTourLat(); }
    @Override public double getTourLng() { return getTarget() == null ? 999 : getTarget().getTourLng(); }
    @Override public double getTourScore() { return 0; }
    @Override public double getTourRadius() { return 0; }
    @Override public void setTourRadius(double radius) { }
    @Override public float getMinZoom() { return 0; }
    @Override public float getMaxZoom() { return 0; }
    @Override public float getLabelZoom() { return 0; }
    /**
     * The container is the parent, so its type and id are returned.
     */
    @Override public int getParentType() { return object_type_id; }
    @Override public int getParentId() { return target_id; }

    /** Null while the container is not loaded. */
    @Override public GeoCoordinate getGeoCoordinate() {
        if (getTarget() == null) {
            return null;
        }
        // Built anew on each call from the container's current position.
        GeoCoordinate coord = GeoCoordinate.autoConvertCoord(getTourLat(), getTourLng());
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
    @Override public int getToSelfDistance() { return -1; }
    @Override public boolean isPlay() { return false; }
    @Override public boolean isTrueAudio() { return false; }
    @Override public void loadGuideList() { }
    @Override public List<GuideObject> getGuideList() { return guideList; }
    @Override public int getGuideNum() { return 0; }
    @Override public String getDesc() { return ""; }
}
