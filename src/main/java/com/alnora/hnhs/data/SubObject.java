/*
 * The public fields are filled directly, and ids, names, position, radius, zoom and description
 * pass straight through the ITourData getters. changeMinZoom sets the zoom range from the map
 * config, or else from the box width, the parent and the score; resetMoveLatLng shifts every
 * coordinate by the app-wide offset; inScene tests a point against the box. The thumbnail and
 * label getters build a local file path and, when the file is missing, start a background thread
 * to produce it.
 */
package com.alnora.hnhs.data;

import android.graphics.Rect;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.happytour.utils.DefinitionAdv;
import com.alnora.hnhs.runnable.CreateMarkerLableRunnable;
import com.alnora.hnhs.runnable.ImageDownloadRunnable;
import com.alnora.hnhs.service.GeoCoordinate;
import com.alnora.hnhs.service.GlobalParam;
import com.alnora.hnhs.service.LocalLocationService;
import com.alnora.hnhs.service.Rectangle;
import com.alnora.hnhs.total.imagedownloader.ImageDownloaderClass;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Placeholder for a child region, country, city or scene read from an {@code <id>} element; it
 * stands on the map until the child's own package is loaded. 999 marks an unset coordinate.
 */
public class SubObject implements ITourData {
    /**
     * 999 means unset; inScene refuses to test a box whose bounds still hold it.
     */
    public double lat = 999;
    public double lng = 999;
    public double minLat = 999;
    public double maxLat = 999;
    public double minLng = 999;
    public double maxLng = 999;
    public int radius = -1;
    public String name = "";
    public String name_en = "";
    public String thumbMd5 = "";
    /**
     * The default score of 70 gives 3 steps, or 2.4 zoom levels, in changeMinZoom.
     */
    public int score_value = 70;
    public int spotNum = 0;
    public int audio = 0;
    public int parentObjectId = -1;
    public int parentObjectType = -1;
    public String audioMd5 = "";
    public String desc = "";
    public int object_type_id = -1;
    public int complex_id = -1;
    public float minZoom = 1;
    /**
     * -1 until changeMinZoom or continentSetZoom sets a real upper limit.
     */
    public float maxZoom = -1;
    /**
     * Cached by getGeoCoordinate and cleared by resetMoveLatLng so the next call rebuilds it from
     * the shifted position.
     */
    private GeoCoordinate mGeoCoordinate = null;
    private List<GuideObject> guideList = new ArrayList<GuideObject>();

    /** Regions are shown only at world zoom levels (3.3 and below). */
    public void continentSetZoom() {
        minZoom = 0;
        maxZoom = 3.3f;
    }

    /** Same rule as CountryObject.changeMinZoom/resetMinZoom: map config first, else from the on-screen width. */
    public void changeMinZoom() {
        // When a map config is found, its two zoom limits are taken as they are and the box,
        // parent and score are not used.
        MapConfigObject mc = TourDataTool.allMapConfigCacheList.get(TourDataTool.getTourDataId(getTourType(), getTourId()));
        if (mc != null) {
            minZoom = mc.minzoom;
            maxZoom = mc.maxzoom;
            return;
        }
        // Pixel size of the box at zoom 20; the zoom GlobalParam.compMinZoomByWidth gives for that
        // width becomes maxZoom.
        Rect objectRect = TourDataTool.getObjectarea(minLat, maxLat, minLng, maxLng);
        float zoom = GlobalParam.compMinZoomByWidth(objectRect.width());
        ITourData parentObject = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, parentObjectId, parentObjectType);
        // A cached parent whose maxZoom is 6 puts this object's minZoom at 6.5, just past where
        // the parent stops showing.
        if (parentObject != null) {
            minZoom = parentObject.getMaxZoom() + 0.5f;
        } else if (minZoom > zoom) {
            // Without a parent, the upper limit is lifted to one level above a minZoom that
            // already exceeds it.
            zoom = minZoom + 1.0f;
        }
        // Grows the box by radius converted to degrees per pixel: a lat span of 0.01 over 1000 px
        // with radius 200 adds 0.002 at the bottom and top; the zoom above was measured on the box
        // before this growth.
        if (radius > 0 && objectRect.width() > 0 && objectRect.height() > 0) {
            double dLat = Math.abs(maxLat - minLat) / objectRect.height() * radius;
            double dLng = Math.abs(maxLng - minLng) / objectRect.width() * radius;
            minLat -= dLat;
            maxLat += dLat;
            minLng -= dLng;
            maxLng += dLng;
        }
        maxZoom = zoom;
        // A lower score shows the object only at a closer zoom: 60 or less gives 4 steps, 61-70
        // gives 3, 71-80 gives 2, 81-90 gives 1, above 90 gives none.
        int steps = score_value <= 60 ? 4 : score_value <= 70 ? 3 : score_value <= 80 ? 2 : score_value <= 90 ? 1 : 0;
        float upZoom = 0.8f * steps;
        // With minZoom 6.5, score 70 and maxZoom 8, 6.5 + 2.4 = 8.9 exceeds 8, so minZoom becomes
        // 7; with maxZoom 10 it would be 8.9.
        minZoom = minZoom + upZoom > maxZoom ? maxZoom - 1 : minZoom + upZoom;
    }

    public void resetMoveLatLng() {
        // Every coordinate gets the same offset, so each call moves the object again.
        lat += MyApp.moveLat;
        lng += MyApp.moveLng;
        minLat += MyApp.moveLat;
        maxLat += MyApp.moveLat;
        minLng += MyApp.moveLng;
        maxLng += MyApp.moveLng;
        mGeoCoordinate = null;
    }

    public boolean inScene(GeoCoordinate geo) {
        // A null point or any bound still at ±999 gives false.
        if (geo == null || Math.abs(minLat) == 999 || Math.abs(minLng) == 999 || Math.abs(maxLat) == 999 || Math.abs(maxLng) == 999) {
            return false;
        }
        return Rectangle.InRectangle(new Rectangle(minLat, minLng, maxLat, maxLng), geo);
    }

    @Override
    public int getId() {
        return complex_id;
    }

    @Override
    public int getTourId() {
        return TourDataTool.getTourDataId(object_type_id, complex_id);
    }

    @Override
    public int getTourType() {
        return object_type_id;
    }

    @Override
    public int getTourDataType() {
        return object_type_id;
    }

    @Override
    public String getTourName() {
        return name;
    }

    @Override
    public String getTourNameEn() {
        return name_en;
    }

    @Override
    public double getTourLat() {
        return lat;
    }

    @Override
    public double getTourLng() {
        return lng;
    }

    @Override
    public double getTourScore() {
        return score_value;
    }

    @Override
    public double getTourRadius() {
        return radius;
    }

    @Override
    public void setTourRadius(double radius) {
        this.radius = (int) radius;
    }

    @Override
    public float getMinZoom() {
        return minZoom;
    }

    @Override
    public float getMaxZoom() {
        return maxZoom;
    }

    @Override
    public float getLabelZoom() {
        return 0;
    }

    @Override
    public int getParentType() {
        return parentObjectType;
    }

    @Override
    public int getParentId() {
        return parentObjectId;
    }

    @Override
    public GeoCoordinate getGeoCoordinate() {
        // Built once from lat and lng and reused until resetMoveLatLng clears it.
        if (mGeoCoordinate == null) {
            mGeoCoordinate = GeoCoordinate.autoConvertCoord(lat, lng);
            mGeoCoordinate.setTag(this);
        }
        return mGeoCoordinate;
    }

    @Override
    public String getThumbName() {
        return thumbMd5;
    }

    @Override
    public String getThumbPath() {
        String path = "";
        // Only a 32-character md5 gives a path; the path is returned even while the download
        // started below is still running.
        if (thumbMd5.length() == 32) {
            path = DefinitionAdv.getThumbPath() + thumbMd5;
            if (!new File(path).exists()) {
                new Thread(new ImageDownloadRunnable(getTourId(), thumbMd5, path, ImageDownloaderClass.mid)).start();
            }
        }
        return path;
    }

    @Override
    public String getLabelPath() {
        // City (0) and scene (2) each have their own folder; every other type, including region
        // 100, uses the country folder.
        String dir = object_type_id == 0 ? DefinitionAdv.getCityMapTextIconPath()
                : object_type_id == 2 ? DefinitionAdv.getSceneMapTextIconPath() : DefinitionAdv.getCountryMapTextIconPath();
        String path = dir + getTourId();
        // Returns an empty path until the label image the background thread creates exists.
        if (!new File(path).exists()) {
            new Thread(new CreateMarkerLableRunnable(getTourId(), name, path, false)).start();
            path = "";
        }
        return path;
    }

    @Override
    public String getIconPath() {
        return DefinitionAdv.getSpotCoodDefPath("scene");
    }

    @Override
    public String getSelectIconPath() {
        return DefinitionAdv.getSpotCoodDefPath("scene_select");
    }

    @Override
    public String getAudioPath() {
        // Only cities ("c_") and scenes ("s_") have a brief audio; city 12 looks for the audio
        // folder + "c_12" + SUMMERPALACE_SPOT_BRIEF_AUDIO.
        String prefix = object_type_id == 0 ? "c_" : object_type_id == 2 ? "s_" : null;
        if (prefix == null) {
            return "";
        }
        String path = DefinitionAdv.getAudioPath() + prefix + complex_id + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
        return new File(path).exists() ? path : "";
    }

    @Override
    public String getTtsBrief() {
        return desc;
    }

    @Override
    public boolean isAudio() {
        return getAudioPath().length() > 0;
    }

    @Override
    public int getToSelfDistance() {
        GlobalParam gp = GlobalParam.getInstance();
        // -1 until a location fix is available.
        if (!gp.locationReady()) {
            return -1;
        }
        return (int) LocalLocationService.compDist(gp.getLastLat(), gp.getLastLng(), lat, lng);
    }

    @Override
    public boolean isPlay() {
        return true;
    }

    @Override
    public boolean isTrueAudio() {
        // True when the data sets audio to 1 but no local audio file is found.
        return audio == 1 && !isAudio();
    }

    @Override
    public void loadGuideList() {
    }

    @Override
    public List<GuideObject> getGuideList() {
        return guideList;
    }

    @Override
    public int getGuideNum() {
        return 0;
    }

    @Override
    public String getDesc() {
        return desc;
    }
}
