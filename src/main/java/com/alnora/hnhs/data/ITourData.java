/*
 * Declares what every tour object answers: ids, type, names, position, zoom range, parent, media
 * paths, audio and guide data. Implementations such as SubObject, AlikeMarkerObject and
 * ExploreObject answer members they have no data for with empty strings, zero, false or -1.
 */
package com.alnora.hnhs.data;

import com.alnora.hnhs.service.GeoCoordinate;

import java.util.List;

/**
 * Common view of every tour object (city 0, country 1, scene 2, spot 3, region 100).
 */
public interface ITourData {
    int getId();
    /**
     * In SubObject this is TourDataTool.getTourDataId(type, getId()), so scene 7 gives 100007; the
     * TourDataTool caches are keyed by it.
     */
    int getTourId();
    int getTourType();
    int getTourDataType();
    String getTourName();
    String getTourNameEn();
    double getTourLat();
    double getTourLng();
    double getTourScore();
    double getTourRadius();
    void setTourRadius(double radius);
    float getMinZoom();
    float getMaxZoom();
    float getLabelZoom();
    int getParentType();
    int getParentId();
    GeoCoordinate getGeoCoordinate();
    String getThumbName();
    String getThumbPath();
    String getLabelPath();
    String getIconPath();
    String getSelectIconPath();
    String getAudioPath();
    String getTtsBrief();
    boolean isAudio();
    int getToSelfDistance();
    boolean isPlay();
    boolean isTrueAudio();
    void loadGuideList();
    List<GuideObject> getGuideList();
    int getGuideNum();
    String getDesc();
}
