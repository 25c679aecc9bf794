/*
 * Holds one country's tour record (names, score, thumbnail, point, bounds, sub-objects and guides)
 * and exposes it through ITourData for map display. The icon, label and thumbnail getters check
 * for a file on disk. When the file is absent they start a background thread to download or render
 * it, and return either a fallback path or a path that may not exist yet, so later calls pick up
 * the finished file. changeMinZoom sets maxZoom and may widen the bounds, using either the map
 * config cache or the area's width, then calls resetMinZoom to raise minZoom by score. The geo
 * coordinate and the rectangle are built lazily and then cached.
 */
package com.alnora.hnhs.data;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;

import com.alnora.hnhs.happytour.utils.DefinitionAdv;
import com.alnora.hnhs.runnable.CreateMarkerLableRunnable;
import com.alnora.hnhs.runnable.CreateSceneMarkerRunnable;
import com.alnora.hnhs.runnable.ImageDownloadRunnable;
import com.alnora.hnhs.service.GeoCoordinate;
import com.alnora.hnhs.service.GlobalParam;
import com.alnora.hnhs.service.Rectangle;
import com.alnora.hnhs.total.imagedownloader.ImageDownloaderClass;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CountryObject implements ITourData {
    private String version = "0";
    public int spotNum = 0;
    private long loadTimer = 0;
    public int guide_num = 0;
    /**
     * Built on the first getRectangle call and kept; later changes to minLat through maxLng, such
     * as those made by changeMinZoom, do not update it.
     */
    Rectangle rect = null;

    public List<HotSpot> hotSpotList = new ArrayList<>();
    public List<SubObject> subObjectList = new ArrayList<>();
    public List<RefObject> refList = new ArrayList<>();


    private int country_id = -1;
    private String country_name = "";
    private String country_name_en = "";
    private int collect_num = 0;
    private String thumb = "";
    private int thumb_file_id = -1;
    private int score_value = 70;
    public String province_desc = "";
    public int link_data_type_id = 1;
    /**
     * The default 999 lies outside any valid latitude or longitude; getGeoCoordinate converts
     * whatever value is stored here when it is first called.
     */
    private double latitude = 999;
    private double longitude = 999;
    private List<String> images = new ArrayList<>();


    public int parentObjectId = -1;
    public int parentObjectType = -1;
    private GeoCoordinate mGeoCoordinate = null;
    List<GuideObject> guideList = new ArrayList<>();

    /**
     * inScene treats any bound whose magnitude is still 999 as unset and reports every point as
     * outside.
     */
    public double minLat = 999;
    public double maxLat = 999;
    public double minLng = 999;
    public double maxLng = 999;



    public String desc = "";


    /**
     * These fields are changed by changeMinZoom and resetMinZoom, separately from the fixed
     * getMinZoom and getMaxZoom results; maxZoom stays -1 until changeMinZoom runs.
     */
    public float minZoom = 1;
    public float maxZoom = -1;
    /**
     * Passed to resetArea as the number of pixels to widen by; the default -1 makes resetArea
     * return without change.
     */
    public int radius = -1;
    public CountryObject(){
        loadTimer = System.currentTimeMillis();
    }
    @Override
    public int getGuideNum() {
        return guide_num;
    }

    public Rectangle getRectangle() {
        if (rect == null) {
            GeoCoordinate minCorner = GeoCoordinate.autoConvertCoord(minLat, minLng);
            GeoCoordinate maxCorner = GeoCoordinate.autoConvertCoord(maxLat, maxLng);
            rect = new Rectangle(minCorner.getLatitude(), minCorner.getLongitude(), maxCorner.getLatitude(), maxCorner.getLongitude());
        }
        return rect;
    }

    public List<ITourData> getAllITourData() {
        List<ITourData> itds = new ArrayList<>();
        // Sorts subObjectList itself, ascending by score_value, so the stored order changes too;
        // equal scores keep their order because Collections.sort is stable. The returned list is
        // new, so adding to it leaves subObjectList untouched.
        Collections.sort(subObjectList, new Comparator<SubObject>() {

            @Override
            public int compare(SubObject a, SubObject b) {
                if (a.score_value > b.score_value) {
                    return 1;
                }
                if (a.score_value < b.score_value) {
                    return -1;
                }
                return 0;
            }

        });
        itds.addAll(subObjectList);
        return itds;
    }

    public void clear(){
    }
    public long getLoadTimer() {
        return loadTimer;
    }

    public void setLoadTimer(long loadTimer) {
        this.loadTimer = loadTimer;
    }

    public int getCountry_id() {
        return country_id;
    }

    public void setCountry_id(int country_id) {
        this.country_id = country_id;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public String getCountry_name_en() {
        return country_name_en;
    }

    public void setCountry_name_en(String country_name_en) {
        this.country_name_en = country_name_en;
    }

    public int getCollect_num() {
        return collect_num;
    }

    public void setCollect_num(int collect_num) {
        this.collect_num = collect_num;
    }

    public int getThumb_file_id() {
        return thumb_file_id;
    }

    public void setThumb_file_id(int thumb_file_id) {
        this.thumb_file_id = thumb_file_id;
    }

    public int getScore_value() {
        return score_value;
    }

    public void setScore_value(int score_value) {
        this.score_value = score_value;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }


    public String getRecommendJson() {
        // Every value, numbers included, is written as a quoted JSON string; for example, an id of
        // 5 gives "id":"5".
        return "{\"name\":\"" + country_name + "\",\"id\":\"" + country_id + "\",\"score\":\"" + score_value + "\",\"collect_num\":\"" + collect_num + "\",\"thumb_file_id\":\"" + thumb_file_id + "\"}";
    }

    public String getAuidoPath() {
        return null;
    }

    @Override
    public float getLabelZoom() {
        return 0;
    }

    @Override
    public float getMaxZoom() {
        // Returns a fixed 6.0, whatever the maxZoom field holds; getMinZoom likewise returns a
        // fixed 3.3.
        return  6.0f ;
    }

    @Override
    public float getMinZoom() {
        return 3.3f;
    }

    public String getSearchJson() {
        return null;
    }

    @Override
    public String getThumbName() {
        return thumb;
    }

    @Override
    public String getThumbPath() {
        String thumbPath = null;
        // Only a 32-character thumb name produces a path, and any other name returns null. When
        // the file is missing, a download starts in the background and the path is still returned,
        // so the file may not exist yet.
        if (thumb.length() == 32) {
            thumbPath = DefinitionAdv.getThumbPath() + thumb;
            File photoFile = new File(thumbPath);
            if (!photoFile.exists()) {
                new Thread(new ImageDownloadRunnable(getTourId(), thumb, thumbPath, ImageDownloaderClass.mid)).start();
            }
        }
        return thumbPath;
    }

    @Override
    public int getToSelfDistance() {
        return 0;
    }

    @Override
    public int getTourDataType() {
        return 1;
    }

    @Override
    public int getTourId() {
        // Adds 8000 to country_id, so id 12 gives 8012. The download and marker runnables are
        // given this value, while getId returns the raw id.
        return country_id + 8000;
    }

    @Override
    public double getTourLat() {
        return getLatitude();
    }

    @Override
    public double getTourLng() {
        return getLongitude();
    }

    @Override
    public String getTourName() {
        return getCountry_name();
    }

    @Override
    public String getTourNameEn() {
        return getCountry_name_en();
    }

    @Override
    public double getTourRadius() {
        return 0;
    }

    @Override
    public double getTourScore() {
        return 0;
    }

    @Override
    public int getTourType() {
        return 1;
    }

    @Override
    public String getTtsBrief() {
        return province_desc;
    }

    @Override
    public boolean isAudio() {
        return false;
    }


    @Override
    public void setTourRadius(double radius) {

    }

    @Override
    public int getParentType() {
        return parentObjectType;
    }

    @Override
    public int  getParentId(){
        return parentObjectId;
    }
    @Override
    public int getId(){
        return country_id;
    }

    @Override
    public String getAudioPath() {
        return null;
    }

    @Override
    public GeoCoordinate getGeoCoordinate() {
        // Built once from the stored latitude and longitude and tagged with this object; later
        // setLatitude or setLongitude calls do not update the cached value.
        if (mGeoCoordinate == null) {
            mGeoCoordinate = GeoCoordinate.autoConvertCoord(getTourLat(), getTourLng());
            mGeoCoordinate.setTag(this);
        }
        return mGeoCoordinate;
    }


    @Override
    public String getLabelPath() {
        String labelImagePath = DefinitionAdv.getCountryMapTextIconPath() + country_id;
        File labelImageFile = new File(labelImagePath);
        // When the rendered label is missing, a thread is started to render country_name into that
        // file and an empty path is returned; a later call returns the path once the file has been
        // written.
        if (!labelImageFile.exists()) {
            new Thread(new CreateMarkerLableRunnable(getTourId(), country_name, labelImagePath, true)).start();
            labelImagePath = "";
        }
        return labelImagePath;
    }


    @Override
    public String getIconPath() {
        String icon_path_normal = "";
        // A thumb name that is not exactly 32 characters long returns "" without touching any
        // file.
        if (thumb.length() == 32) {
            icon_path_normal = DefinitionAdv.getCountryPath(country_id) + thumb + "_" + country_id;
            File img_file = new File(icon_path_normal);
            // The finished icon is stored per country as the thumb name plus an underscore and the
            // id, for example the thumb name followed by "_12".
            if (img_file.exists()) {
                return icon_path_normal;
            }
            String tmpThumbPath = DefinitionAdv.getThumbPath() + thumb;
            // App type 2 reads its source thumbnails from a different directory.
            if (GlobalParam.getCurrentAppType() == 2) {
                tmpThumbPath = DefinitionAdv.getSSmPath() + thumb;
            }
            File photoFile = new File(tmpThumbPath);
            if (photoFile.exists()) { //缩略图已下载
                //测试缩略图是否已损坏
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes only the header, so no bitmap memory is used. A width or height of 0 or
                // less means the file is unreadable; it is then downloaded again instead of being
                // turned into an icon.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(tmpThumbPath, options);
                int imgWidth = options.outWidth;
                int imgHeight = options.outHeight;
                if (imgWidth > 0 && imgHeight > 0) {
                    //图片未损坏，生成新图标
                    new Thread(new CreateSceneMarkerRunnable(getTourId(), tmpThumbPath, icon_path_normal, 0)).start();
                } else {
                    new Thread(new ImageDownloadRunnable(getTourId(), thumb, tmpThumbPath, 5)).start();
                }
            } else {
                // No source thumbnail exists yet, so it is downloaded, and the icon is built on a
                // later call.
                new Thread(new ImageDownloadRunnable(getTourId(), thumb, tmpThumbPath, 5)).start();
            }

            // Until the icon file exists, the default scene icon is returned while the thread
            // works.
            icon_path_normal = DefinitionAdv.getSpotCoodDefPath("scene");
        }
        return icon_path_normal;
    }

    @Override
    public String getSelectIconPath() {
        // Uses the same name as getIconPath's icon plus "_s". Nothing here creates that file, so
        // the default select icon is returned until it exists.
        String icon_path_select = DefinitionAdv.getCountryPath(country_id) + thumb + "_" + country_id + "_s";
        File img_file_select = new File(icon_path_select);
        if (!img_file_select.exists()) {
            icon_path_select = DefinitionAdv.getSpotCoodDefPath("scene_select");
        }
        return icon_path_select;
    }

    @Override
    public boolean isPlay() {
        return true;
    }

    @Override
    public boolean isTrueAudio() {
        return false;
    }


    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }


    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    @Override
    public void loadGuideList() {
        // Loads only while the list is empty. An empty result leaves it empty, so the next call
        // queries DataLoad again.
        if (guideList.size() < 1) {
            List<GuideObject> tmpList = DataLoad.loadGuide(country_id, 1, DataDownTool.data_type_country_guide);
            if (tmpList.size() > 0) {
                guideList.addAll(tmpList);
            }
        }
    }

    @Override
    public List<GuideObject> getGuideList() {
        return guideList;
    }

    public boolean inScene(GeoCoordinate geo) {
        // Checks the raw stored bounds, without the autoConvertCoord step that getRectangle
        // applies; a null point counts as outside.
        if (geo == null || Math.abs(minLat) == 999 || Math.abs(minLng) == 999 || Math.abs(maxLat) == 999 || Math.abs(maxLng) == 999) {
            return false;
        }
        Rectangle sceneRect = new Rectangle(minLat, minLng, maxLat, maxLng);
        if (Rectangle.InRectangle(sceneRect, geo)) {
            return true;
        }
        return false;
    }

    public void getAllGeoCoordinate(SparseArray<GeoCoordinate> spotMap) {
        if (spotMap != null) {
            // Keys are the sub-objects' tour ids, and a repeated id keeps the last sub-object's
            // coordinate. A null map is ignored.
            for (int i = 0; i < subObjectList.size(); i++) {
                spotMap.put(subObjectList.get(i).getTourId(), subObjectList.get(i).getGeoCoordinate());
            }
        }
    }


    @Override
    public String getDesc() {
        return desc;
    }

    public void resetMinZoom() {
        float upZoom = 0;
        // Lower scores add more zoom: a score of 60 or less adds 3.2, up to 70 adds 2.4, up to 80
        // adds 1.6, up to 90 adds 0.8, and above 90 adds nothing.
        if (score_value <= 60) {
            upZoom += 0.8f * 4;
        } else if (score_value <= 70) {
            upZoom += 0.8f * 3;
        } else if (score_value <= 80) {
            upZoom += 0.8f * 2;
        } else if (score_value <= 90) {
            upZoom += 0.8f * 1;
        }

        // Caps the raised value. With minZoom 5, maxZoom 7 and score 65, 5 + 2.4 exceeds 7, so
        // minZoom becomes 6; starting from minZoom 4 it becomes 6.4 instead.
        if (minZoom + upZoom > maxZoom) {
            minZoom = maxZoom - 1;
        } else {
            minZoom += upZoom;
        }
        Log.e("newTest5","SubObject resetMinZoom :"+getTourName()+" score_value "+score_value+" minZoom "+minZoom +" maxZoom "+maxZoom );
    }
    private void resetArea(Rect rect, double dExtend) {
        // A zero or negative extension, or an empty area, leaves the bounds unchanged; this also
        // keeps the divisions below from dividing by zero.
        if (dExtend <= 0 || rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        //扩展纬度
        double dExetnLat = Math.abs(maxLat - minLat) / rect.height() * dExtend;
        // Converts dExtend pixels to degrees using the span per pixel and widens both sides: a
        // 2-degree span over 200 px with dExtend 10 moves each bound by 0.1 degrees.
        minLat -= dExetnLat;
        maxLat += dExetnLat;

        //扩展经度
        double dExetnLng = Math.abs(maxLng - minLng) / rect.width() * dExtend;
        // Longitude is widened the same way, using the area's width instead of its height.
        minLng -= dExetnLng;
        maxLng += dExetnLng;
    }
    public  void  changeMinZoom(){
        int dataKey = TourDataTool.getTourDataId(getTourType(),getTourId());
        // A cached map config takes precedence: its zooms are used as they are, and neither
        // resetArea nor resetMinZoom runs.
        MapConfigObject mc = TourDataTool.allMapConfigCacheList.get(dataKey);
        if(mc!=null){
            minZoom = mc.minzoom;
            maxZoom = mc.maxzoom;
            Log.e("newTest6","SubObj  "+getTourName()+"  minZoom " +minZoom+" maxZoom "+maxZoom);
            return;
        }
        Rect objectRect = TourDataTool.getObjectarea(minLat, maxLat, minLng, maxLng);
        // The base maximum zoom, derived from the area's width in pixels.
        float dzoom = GlobalParam.compMinZoomByWidth(objectRect.width());
        float zoom = dzoom;
        //如果有父对象那么比父对象最大级别大0.5级，否则最小级别大于缩放级别时就大一级
        ITourData parentObject = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, parentObjectId, parentObjectType);
        if(parentObject!=null){
            minZoom = parentObject.getMaxZoom()+0.5f;
        }else if (minZoom > zoom) {
            zoom = minZoom + 1.0f;
        }
        // The area is widened by radius pixels before maxZoom is set; with the default radius of
        // -1 nothing changes.
        resetArea(objectRect, radius);
        // Worked case with no parent and no config: minZoom 1, a width zoom of 5 and score 70 give
        // maxZoom 5, and resetMinZoom then raises minZoom to 3.4.
        maxZoom = zoom;
        Log.e("newTest5","SubObject "+getTourName()+"  this.radius：" + radius + " "+ minZoom + "  zoom " + zoom+"  dzoom "+dzoom);
        resetMinZoom();
    }
}
