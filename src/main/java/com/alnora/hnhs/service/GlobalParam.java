package com.alnora.hnhs.service;

import android.content.Context;
import android.util.SparseArray;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.R;
import com.alnora.hnhs.data.ITourData;
import com.alnora.hnhs.data.TourDataTool;
import com.alnora.hnhs.rangeaudio.PointTag;
import com.alnora.hnhs.runnable.DownImageObject;
import com.alnora.hnhs.total.imagedownloader.ImageDownloaderClass;
import com.alnora.hnhs.trace.TracePointFilter;

import java.io.File;
import java.io.IOException;

/**
 * The app's settings (from res/values/config.xml) and its shared state: last position, played
 * tags, walk mode, play lock, map zoom rules.
 */
public class GlobalParam {
    private static GlobalParam mInstance = null;

    // 1 = single map of the app's own destination
    public static int Current_App_Map_Mode = setting(R.integer.app_map_mode);
    // 1 = one destination (main city or scene), 2 = world + China
    private static final int appType = setting(R.integer.app_type);
    private static final int appVersionCode = setting(R.integer.app_version_code);
    // Extra catch radius (m) around each object for the auto tour.
    private static final int APP_PLAY_RADIUS = 200;
    // An object opens (shows its children) at the zoom where it is this many pixels wide.
    private static final int OPEN_WIDTH = 512;
    // A city opens at the zoom where its spots lie this many pixels apart.
    private static final int SPOT_SPACING = 32;
    // Metres per pixel at zoom 0 (256-pixel Mercator tiles, equator).
    private static final double RESOLUTION_0 = 156543.03;

    public static final PlayLock playLock = new PlayLock();
    public static boolean isCallPhoneStatus = false;
    public static boolean isFirstPlayInfo = true;
    private static boolean walkMode = false;
    private static float appAutoModePlayDist = 0;
    private static boolean showPeripherySpot = false;
    private static boolean showCommodSpot = false;

    private final int appMainSceneId = setting(R.integer.app_main_scene_id);
    private final int appMainSceneType = setting(R.integer.app_main_scene_type);
    private double lastLat = 0;
    private double lastLng = 0;
    private int lastAccuracy = -1;
    private long lastTimer = 0;
    private long lastGpsTimer = 0;
    private final AmapWifiInfo amapWifiInfo = new AmapWifiInfo();
    private final SparseArray<PointTag> pointTags = new SparseArray<PointTag>();
    private ITourData autoModeArea = null;

    // State of the player: 1 and 4 (a manual play) mean busy.
    public static class PlayLock {
        private int state = 0;

        public synchronized int getState() {
            return state;
        }

        public synchronized void setState(int state) {
            this.state = state;
        }
    }

    private static int setting(int id) {
        return MyApp.getInstance().getResources().getInteger(id);
    }

    public static synchronized GlobalParam getInstance() {
        if (mInstance == null) {
            mInstance = new GlobalParam();
        }
        return mInstance;
    }

    public static int getCurrentAppType() {
        return appType;
    }

    public static int getAppVersionCode() {
        return appVersionCode;
    }

    public static boolean getAppAutoPlay() {
        return MyApp.getInstance().getAutoPlayMarker();
    }

    public static void setWalkMode(boolean walk) {
        walkMode = walk;
    }

    public static boolean isWalkMode() {
        return walkMode;
    }

    public static float getAppAutoModePlayDist() {
        return appAutoModePlayDist;
    }

    public static void setAppAutoModePlayDist(float km) {
        appAutoModePlayDist = km;
    }

    public static int getAppPlayRadius() {
        return APP_PLAY_RADIUS;
    }

    public static void initialShowSpots(Context context) {
        showPeripherySpot = context.getResources().getBoolean(R.bool.show_periphery_spot);
        showCommodSpot = context.getResources().getBoolean(R.bool.show_commod_spot);
    }

    public static boolean getShowPeripherySpot() {
        return showPeripherySpot;
    }

    public static boolean getShowCommodSpot() {
        return showCommodSpot;
    }

    // Metres that 100 pixels cover at the zoom; from 19 on every marker stands alone (-1).
    public static int getMapScale(int zoom) {
        if (zoom >= 19) {
            return -1;
        }
        return (int) (RESOLUTION_0 * 100 / Math.pow(2, zoom));
    }

    // pixelWidth is measured at TourDataTool.AREA_ZOOM.
    public static float compMinZoomByWidth(int pixelWidth) {
        return clampZoom(TourDataTool.AREA_ZOOM - Math.log((double) pixelWidth / OPEN_WIDTH) / Math.log(2));
    }

    // density: the typical distance (m) between a city's spots; 0 = unknown.
    public static float getMinZoom(int density) {
        if (density <= 0) {
            return 10f;
        }
        return clampZoom(Math.log(RESOLUTION_0 * SPOT_SPACING / density) / Math.log(2));
    }

    private static float clampZoom(double zoom) {
        return (float) Math.max(3.0, Math.min(20.0, zoom));
    }

    public static GeoCoordinate getLastCoord() {
        GlobalParam gp = getInstance();
        return gp.locationReady() ? new GeoCoordinate(gp.lastLat, gp.lastLng) : null;
    }

    public static void createTourFilterMarker(String path) {
        File f = new File(path);
        f.getParentFile().mkdirs();
        try {
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // An image by md5 or by URL, saved where ImageDownloader looks for it (as loadMidImageUnlimted
    // resolves the same text); null for anything else.
    public static DownImageObject createDownImageObject(String md5OrUrl) {
        if (md5OrUrl == null) {
            return null;
        }
        DownImageObject o = new DownImageObject();
        o.md5 = md5OrUrl;
        int i = md5OrUrl.indexOf("md5=");
        String md5 = md5OrUrl.startsWith("http://") && i != -1 && md5OrUrl.length() >= i + 36
                ? md5OrUrl.substring(i + 4, i + 36) : md5OrUrl;
        if (md5.length() == 32) {
            o.downUrl = ImageDownloaderClass.getImageUrl(md5, ImageDownloaderClass.mid);
            o.savePath = ImageDownloaderClass.getCachePath(md5, ImageDownloaderClass.mid);
        } else if (md5OrUrl.startsWith("http://")) {
            o.downUrl = md5OrUrl;
            o.savePath = ImageDownloaderClass.getUrlCachePath(md5OrUrl);
        } else {
            return null;
        }
        return o;
    }

    public double getLastLat() {
        return lastLat;
    }

    public void setLastLat(double lat) {
        lastLat = lat;
    }

    public double getLastLng() {
        return lastLng;
    }

    public void setLastLng(double lng) {
        lastLng = lng;
    }

    public int getLastAccuracy() {
        return lastAccuracy;
    }

    public void setLastAccuracy(int accuracy) {
        lastAccuracy = accuracy;
    }

    public long getLastTimer() {
        return lastTimer;
    }

    public void setLastTimer(long timer) {
        lastTimer = timer;
    }

    public long getLastGpsTimer() {
        return lastGpsTimer;
    }

    public void setLastGpsTimer(long timer) {
        lastGpsTimer = timer;
    }

    // A position of exactly 0 is "no fix".
    public boolean locationReady() {
        return lastLat != 0 && lastLng != 0;
    }

    public AmapWifiInfo getAmapWifiInfo() {
        return amapWifiInfo;
    }

    public int getAppMainSceneId() {
        return appMainSceneId;
    }

    public int getAppMainSceneType() {
        return appMainSceneType;
    }

    public int getAppMainTourId() {
        return TourDataTool.getTourDataId(appMainSceneType, appMainSceneId);
    }

    // The selection is shared with the screens that set TourDataTool's fields.
    public int getLastSelectedSpotId() {
        return TourDataTool.Last_Select_Spot_Id;
    }

    public void setLastSelectedSpotId(int id) {
        TourDataTool.Last_Select_Spot_Id = id;
    }

    public int getLastSelectedSpotType() {
        return TourDataTool.Last_Select_Spot_Type;
    }

    public void setLastSelectedSpotType(int type) {
        TourDataTool.Last_Select_Spot_Type = type;
    }

    public synchronized PointTag getPointTag(int tourId) {
        return pointTags.get(tourId);
    }

    public synchronized void addPointTag(PointTag tag) {
        pointTags.put(tag.getTagId(), tag);
    }

    public synchronized void addPointTagNotification(int tourId) {
        PointTag tag = pointTags.get(tourId);
        if (tag != null) {
            tag.setNotification(tag.getNotification() + 1);
        }
    }

    /**
     * Auto mode moved to td: inScene is true for a scene that contains the user (walk mode), false
     * for the main object (drive mode) or for a spot played before, which is played once more.
     * Entering a scene not yet played announces it. True when something was started.
     */
    public boolean setAppAutoModePlayStatusBySpot(ITourData td, boolean inScene) {
        if (td == null) {
            return false;
        }
        if (td.getTourType() == 3) {
            MyApp.getInstance().getTtsServcie().chooseStartPlay(td, 0f, 1);
            return true;
        }
        setWalkMode(inScene);
        if (td == autoModeArea) {
            return false;
        }
        autoModeArea = td;
        if (!inScene || getPointTag(td.getTourId()) != null) {
            return false;
        }
        MyApp.getInstance().getTtsServcie().startTrueVoicePlayByText(TracePointFilter.getInfoEnterScene(td));
        return true;
    }
}
