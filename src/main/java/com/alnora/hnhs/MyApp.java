/*
 * Serves as the process-wide Application object and as a static hub for location-driven narration
 * and map markers. initApplication stores the singleton, creates the TTS service, registers this
 * object as the TTS and RingPlayer listener, registers the notification button receiver and
 * installs a crash-logging exception handler. Every static helper that calls getInstance()
 * therefore needs onCreate to have run first. The static helpers combine the last fix held by
 * GlobalParam with objects in TourDataTool's caches to pick nearby scenes and spots, build
 * viewport markers and decide which automatic announcement to start. Instance methods keep a
 * PointTag play queue, narrate its entries and mirror playback in an ongoing notification. The
 * rest covers preferences, Java-serialized files in the cache folder, asset unpacking and debug
 * file logging.
 */
package com.alnora.hnhs;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.alnora.hnhs.data.CityObject;
import com.alnora.hnhs.data.CountryObject;
import com.alnora.hnhs.data.DataDownTool;
import com.alnora.hnhs.data.DataLoad;
import com.alnora.hnhs.data.ITourData;
import com.alnora.hnhs.data.MarkerGroupObject;
import com.alnora.hnhs.data.SceneObject;
import com.alnora.hnhs.data.SpotPlace;
import com.alnora.hnhs.data.SubObject;
import com.alnora.hnhs.data.TourDataTool;
import com.alnora.hnhs.floatwindow.FloatWindowService;
import com.alnora.hnhs.floatwindow.ShakeListener;
import com.alnora.hnhs.forshare.ShareClient;
import com.alnora.hnhs.happytour.download.FileUtil;
import com.alnora.hnhs.happytour.utils.AssetsUtil;
import com.alnora.hnhs.happytour.utils.BaseTools;
import com.alnora.hnhs.happytour.utils.DefinitionAdv;
import com.alnora.hnhs.happytour.utils.OtherUtil;
import com.alnora.hnhs.happytour.utils.RingPlayer;
import com.alnora.hnhs.happytour.utils.TimerSet;
import com.alnora.hnhs.image.ImageDownLoader;
import com.alnora.hnhs.rangeaudio.PointTag;
import com.alnora.hnhs.runnable.DataDownloadRunnable;
import com.alnora.hnhs.runnable.ImageDownloadRunnable;
import com.alnora.hnhs.service.AmapWifiInfo;
import com.alnora.hnhs.service.AmapWifiLocation;
import com.alnora.hnhs.service.GenLocation;
import com.alnora.hnhs.service.GeoCoordinate;
import com.alnora.hnhs.service.GlobalParam;
import com.alnora.hnhs.service.LocalLocationService;
import com.alnora.hnhs.service.NetWorkTools;
import com.alnora.hnhs.service.Rectangle;
import com.alnora.hnhs.service.ResourceUnzipRunnable;
import com.alnora.hnhs.service.ZipUtil;
import com.alnora.hnhs.total.imagedownloader.ImageDownloader;
import com.alnora.hnhs.total.imagedownloader.ImageDownloaderClass;
import com.alnora.hnhs.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.hnhs.total.model.CollectReturnObject;
import com.alnora.hnhs.total.model.UserObject;
import com.alnora.hnhs.total.network.ConnectServerObject;
import com.alnora.hnhs.trace.DateUtil;
import com.alnora.hnhs.trace.TracePointFilter;
import com.alnora.hnhs.tts.TtsServcie;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This class should be inherited from the APPLICATION CLASS in Android system
 */
public class MyApp extends Application implements RingPlayer.OnStateChangedListener, TtsServcie.OnTtsStateChangedListener{

    /**
     * Folds a type and a per-type id into one combined id by adding a fixed offset. Type 0 adds
     * 10000, type 2 adds 100000 and type 3 adds 200000, so id 25 becomes 10025, 100025 or 200025.
     * Any other type, including 1, returns -1. The ranges stay apart only while type-0 ids stay
     * below 90000 and type-2 ids below 100000.
     */
    public synchronized int getTourId(int iType, int iDataTourId) {
        if(iType == 0) {
            return 10000 + iDataTourId;
        } else if(iType == 2) {
            return 100000 + iDataTourId;
        } else if(iType == 3) {
            return 200000 + iDataTourId;
        }

        return -1;
    }

    public synchronized ITourData getTourData(int iType, int iId) {
        // A negative type or id returns null without a cache lookup. This method never loads from
        // disk, unlike getCityObject and getSceneObject below.
        if(iType < 0 || iId < 0) {
            return null;
        }

        return TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, iId, iType);
    }

    public synchronized CityObject getCityObject(int iCityId) {
        // The cached entry is used only when its tour type really is 0. Otherwise
        // DataLoad.loadCityObject is asked, and the cast at the return requires that result to be
        // a CityObject or null.
        ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, iCityId, 0);
        if (td == null || !objectCompare(td, 0)) {
            td = DataLoad.loadCityObject(iCityId);
        }
        return (CityObject) td;
    }

    public synchronized SceneObject getSceneObject(int iSceneId) {
        // Same cache-then-load pattern as getCityObject, but for type 2. The type check keeps a
        // cached object of another type from being cast to SceneObject.
        ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, iSceneId, 2);
        SceneObject so = null;
        if (td != null && objectCompare(td, 2)) {
            so = (SceneObject) td;
        } else {
            so = DataLoad.loadSceneObject(iSceneId);
        }
        return so;
    }

    public synchronized void startRecordingMode() {
        RingPlayer mRingPlayer = RingPlayer.getShareRingPlayer();
        // RingPlayer state 1 means it is playing, so only active playback is paused. In play mode
        // 1 with a current tag, autoPlayChange(-1) broadcasts that no tag is auto-playing any
        // more.
        if(mRingPlayer.state() == 1) {
            mRingPlayer.pausePlayback();
            if(mRingPlayer.getPlayMode() == 1) {
                if (currnetPointTag != null) {
                    autoPlayChange(-1);
                }
            }
        }

        // While this flag is set, onOnlinePlayStop, playListEmpty and playEnd start no new audio.
        // It stays set until stopRecordingMode clears it.
        recordingMode = true;
    }

    public synchronized void stopRecordingMode() {
        recordingMode = false;
    }

    public boolean getNetworkStatus() {
        // Refreshes the public networkStatus field as a side effect. The result is true for wifi
        // (1) or mobile (2) and false only for 0.
        networkStatus = checkNetworkStatus(getApplicationContext());
        return !(networkStatus == 0);
    }

    /**
     * An Upload_Broadcast intent carries Upload_Event_Type set to one of the three Upload_Nofity_*
     * codes. With the update code it also carries Upload_Change_Event as a percentage from 0 to
     * 100. ButtonBroadcastReceiver dispatches on these values.
     */
    public final static String Upload_Broadcast = "Upload_Broadcast";
    public final static int Upload_Nofity_Show = 0x101;
    public final static int Upload_Nofity_Update = 0x102;
    public final static int Upload_Nofity_Close = 0x103;
    public final static String Upload_Event_Type = "Upload_Event_Type";
    public final static String Upload_Change_Event = "Upload_Change_Event";
    /**
     * Sent by getSpotListForCoordinate when zooming out moves the selection from an object to its
     * parent.
     */
    public final static String Map_Object_Quit_Event = "Map_Object_Quit_Event";
    /**
     * Action of the web-interface broadcasts. The WEBINFTERFACE_TYPE extra selects the event, and
     * this class sends 1006, 1007 and 1011.
     */
    public final static String WEB_INTERFACE_EVNET = "WEB_INTERFACE_EVNET";

    public static final String location_lbs_ready_action = "location_lbs_ready_action";
    public static final int location_ready = 4640;
    public static final String location_ready_action = "location_ready_action";
    public static final String location_ready_name = "location_ready_name";

    /**
     * Name of the file in the cache folder that holds the serialized favourites map.
     * deleteUserData removes it together with the user object file.
     */
    public static final String collectListName = "collectList.o";

    /**
     * Assigned first thing in initApplication. getInstance() returns null before that.
     */
    private static MyApp mInstance;

    GenLocation mGenLocation;

    /**
     * Spot shown in the playback notification. It is set by showButtonNotify and read by
     * upDataSeekBar to refresh the distance text.
     */
    public SpotPlace curSpotPlace;

    //地图标记图片
    public final static String circleImg = "img/circle";
    public final static String jdImg = "img/sign_jd";
    public final static String locationImg = "img/location";
    public final static String markerGroupImg = "img/markerGroup";

    // 探索模式的marker
    public final static String markerExploreGroupImg = "img/exploreMarker";
    public final static String alikeMarkerGroupImg = "img/alike";

    /**
     * Cache for withCompass. bCompassSet records that the sensor probe has run, and bCompass holds
     * its answer.
     */
    public static boolean bCompassSet = false;
    public static boolean bCompass = false;

    private static boolean bFullMap = false;

    public static boolean getFullMap() {
        return bFullMap;
    }

    public static void setFullMap(boolean bFullMapFlag) {
        bFullMap = bFullMapFlag;
    }

    /**
     * Candidate scenes and spots near the user, rebuilt by calcSceneListAround. autoCompPlayMode
     * scans it for something to narrate, and setCityModeRadius scans it for the play distance.
     */
    private static List<ITourData> iTourDataListAround = new ArrayList<ITourData>();
    //用于地图上跟随移动圈圈的位置
    public static double moveLat = 0.0;
    public static double moveLng = 0.0;


    /**
     * Shared map from combined tour id to coordinate. Within this class only clearSpotList and
     * getAllSpotList touch it.
     */
    private static SparseArray<GeoCoordinate> allSpotList = new SparseArray<GeoCoordinate>();

    /**
     * Created lazily by setCityModeRadius with a sample time of 0. Its isValid result gates the
     * radius recomputation.
     */
    private static TimerSet timerSet = null;
    /**
     * Announcement state shared by the auto*PlayMode methods. itMainScene and soMainCity cache the
     * main tour data on first use. itLastScene and lastCity record that the one-off outside
     * message has already been spoken.
     */
    public static ITourData itMainScene = null;
    public static ITourData itLastScene = null;
    public static ITourData soMainCity = null;
    public static ITourData lastCity = null;

    /**
     * In scene mode autoScenePlayMode sets this once, and nothing in this class clears it again.
     * In city mode autoCityPlayMode recomputes it from the city boundary on every call.
     * getPointPlayList reads it to decide whether the main object tag is added.
     */
    public static boolean bEnterMain = false;
    private static boolean bBorderPlayTts = false;
    public static String strBorderPlayCast = "borderplay";
    public static String strDownloadFinish = "downloadfinish";
    /**
     * Last type-3 spot that autoCompPlayMode triggered. It stops the same spot from firing twice
     * in a row.
     */
    private static ITourData itLastCitySpot = null;


    public static void updateSceneListAroundByDistance() {
        float distanceLimit = 5000;
        if(distanceLimit < 0) {
            updateSceneListAroundByTime();
        } else {
            // Rebuilds the around list only when the user has moved more than 5000 m from the
            // point of the last rebuild. The distance comes from Location.distanceBetween between
            // the current GlobalParam fix and lastLat/lastLng. For example, a new fix 4.8 km away
            // does nothing, while 5.2 km rebuilds and moves the stored point to the new fix.
            GlobalParam mGlobalParam = GlobalParam.getInstance();
            double lat1 = mGlobalParam.getLastLat();
            double lng1 = mGlobalParam.getLastLng();
            if(lastLat != -1d && lastLng != -1d) {
                float[] results = new float[1];
                Location.distanceBetween(lat1, lng1, lastLat, lastLng, results);
                float distance = results[0];
                if(distance > distanceLimit) {
                    lastLat = lat1;
                    lastLng = lng1;
                    calcSceneListAround();
                }
            } else {
                // While either stored coordinate is still the initial -1, the list is always
                // rebuilt and the current fix becomes the reference point.
                lastLat = lat1;
                lastLng = lng1;
                calcSceneListAround();
            }
        }
    }
    /**
     * Minimum interval between time-driven rebuilds: 2 × 60 × 1000 = 120000 ms.
     */
    private static long iUpdateGap = 2*60*1000;
    /**
     * Reference point of the last distance-driven rebuild. A value of -1 means no rebuild has
     * happened yet.
     */
    private static double lastLat = -1d;
    private static double lastLng = -1d;
    private static Date lastDate = null;
    public static void updateSceneListAroundByTime() {
        // The first call rebuilds at once. After that, a rebuild happens only when more than
        // iUpdateGap has passed. For example, a call 90 s after the last rebuild does nothing, and
        // a call 130 s after it rebuilds and restarts the clock.
        if(lastDate == null) {
            calcSceneListAround();
            lastDate = new Date();
        } else {
            long lTimeNow = (new Date()).getTime();
            long lTimeLast = lastDate.getTime();
            if((lTimeNow - lTimeLast) > iUpdateGap) {
                calcSceneListAround();
                lastDate = new Date();
            }
        }
    }
    private static void calcSceneListAround() {
        MyApp.saveLog("calSceneListAround() called ",  "radius.log");
        // Keeps the drive-mode candidates that lie within 15000 m by getToSelfDistance, except the
        // entry whose tour id equals the app main scene id. The list is cleared first, so without
        // main tour data it simply ends up empty.
        int mainSceneId = GlobalParam.getInstance().getAppMainSceneId();
        List<ITourData> ITourDataListTmp = getITourDataListForDriveMode();
        int iSize = ITourDataListTmp.size();
        MyApp.saveLog("calSceneListAround() called iSize = " + iSize, "radius.log");
        iTourDataListAround.clear();
        for (int i = 0; i < iSize; i++) {
            ITourData iTD = ITourDataListTmp.get(i);
            int iId = iTD.getTourId();
            saveLog("AAAi = " + i + " mainSceneId=" + mainSceneId + " " + iId + " " + iTD.getTourName(), "radius.log");
            if (iId != mainSceneId) {
                // The boundary is inclusive: an entry at exactly 15000 m is kept, and one at 15001
                // m is dropped.
                if(iTD.getToSelfDistance() <= 15000) {
                    iTourDataListAround.add(iTD);
                }
            }
        }
    }



    //自动模式的播报控制
    public static boolean autoScenePlayMode() {

        // Speaks at most one scene-boundary message and returns true only when it started speech.
        boolean status = false;

        // Busy check: nothing is announced while TTS or RingPlayer is in state 1, or while the
        // play lock is in state 1 or 4. isMediaPlaying uses the same test.
        if ((getInstance().getTtsServcie().getState() == 1)
                || (RingPlayer.getShareRingPlayer().state() == 1)
                || (GlobalParam.playLock.getState() == 4)
                || (GlobalParam.playLock.getState() == 1)) {
            status = false;
        } else {
            if (itMainScene == null) {
                // Filled on first use only, so a later change of main tour data does not reach
                // this field until it is reset.
                itMainScene = getInstance().getMainTourData();
            }
            boolean isInScene = isWithinScene(itMainScene);
            GlobalParam.setWalkMode(isInScene);
            String strText = "";
            // Before the user has entered, the first call made outside says the outside text once
            // and then sets itLastScene. The first call made inside says the "within" text if
            // nothing was said before, or the "enter" text after an outside message. It also sets
            // bEnterMain, so later calls stay silent.
            if (!bEnterMain) {
                if (isInScene) {
                    if (itLastScene == null) {
                        strText = TracePointFilter.getInfoWithinScene(itMainScene);
                    } else {
                        strText = TracePointFilter.getInfoEnterScene(itMainScene);
                    }
                    bEnterMain = true;
                } else {
                    if (itLastScene == null) {
                        // The localized template receives the main scene name through
                        // String.format, so it is expected to contain one %s placeholder.
                        strText = String.format(DefinitionAdv.getStringLang("txt_scene_outside"), itMainScene.getTourName());
                        itLastScene = itMainScene;
                    }
                }
                if (!strText.equals("")) {
                    getInstance().getTtsServcie().startTrueVoicePlayByText(strText);
                    status = true;
                }
            }
        }
        return status;
    }

    public static boolean isWithinScene(ITourData itScene) {
        // The boundary is tested only when the app main object is of type 2 and location is ready.
        // Any other case returns false without changing walk mode. The cast below requires itScene
        // to be a SceneObject.
        if (GlobalParam.getInstance().getAppMainSceneType() == 2 && GlobalParam.getInstance().locationReady()) {
            GlobalParam mGlobalParam = GlobalParam.getInstance();
            double lat1 = mGlobalParam.getLastLat();
            double lng1 = mGlobalParam.getLastLng();
            // A latitude or longitude of exactly 0 is treated as "no fix" here and in every other
            // location check in this class.
            if (lat1 != 0 && lng1 != 0) {
                GeoCoordinate coord = new GeoCoordinate(lat1, lng1);
                boolean bInScene = ((SceneObject) itScene).inScene(coord);
                GlobalParam.setWalkMode(bInScene);
                return bInScene;
            }
        }
        return false;
    }

    public static void setBorderPlayTts(boolean bInput) {
        bBorderPlayTts = bInput;
    }

    public static boolean getBorderPlayTts() {
        return bBorderPlayTts;
    }

    /**
     * City counterpart of autoScenePlayMode, with the same busy check. Inside the city it returns
     * whatever autoCompPlayMode returns. Outside it returns true after speaking the out-of-city
     * text, which happens only on the first such call because lastCity marks it. All other paths
     * return false.
     */
    public static boolean autoCityPlayMode() {
        boolean status = false;
        if ((getInstance().getTtsServcie().getState() == 1)
                || (RingPlayer.getShareRingPlayer().state() == 1)
                || (GlobalParam.playLock.getState() == 4)
                || (GlobalParam.playLock.getState() == 1)) {
            status = false;
        } else {
            if (soMainCity == null) {
                soMainCity = getInstance().getMainTourData();
            }

            if (GlobalParam.getInstance().locationReady()) {
                saveLog("播报边界控制   autoCityPlayMode locationReady true", "autoTourControl.log");
                GlobalParam mGlobalParam = GlobalParam.getInstance();
                double lat1 = mGlobalParam.getLastLat();
                double lng1 = mGlobalParam.getLastLng();
                if (lat1 != 0 && lng1 != 0) {
                    GeoCoordinate coord = new GeoCoordinate(lat1, lng1);
                    String strText = "";
                    // bEnterMain is recomputed only when the main object is a city. For other main
                    // types the previous value decides between the inside and outside branches.
                    if (objectCompare(soMainCity, 0)) {
                        CityObject obj = (CityObject) soMainCity;
                        bEnterMain = obj.inScene(coord);
                        saveLog("设置 bEnterMain = " + bEnterMain, "autoTourControl.log");
                    }

                    if (bEnterMain) {
                        status = autoCompPlayMode();
                    } else {
                        if (lastCity == null) {
                            strText = String.format(DefinitionAdv.getStringLang("txt_out_city"), soMainCity.getTourName());
                            lastCity = soMainCity;
                        }
                    }

                    if (!strText.equals("")) {
                        getInstance().getTtsServcie().startTrueVoicePlayByText(strText);
                        status = true;
                    }
                }
            }
        }
        return status;
    }

    /**
     * Same busy check as the other modes. Any ready, non-zero fix then goes straight to
     * autoCompPlayMode, with no boundary test of the main object.
     */
    public static boolean autoWorldPlayMode() {
        boolean status = false;
        if ((getInstance().getTtsServcie().getState() == 1)
                || (RingPlayer.getShareRingPlayer().state() == 1)
                || (GlobalParam.playLock.getState() == 4)
                || (GlobalParam.playLock.getState() == 1)) {
            status = false;
        } else {
            if (soMainCity == null) {
                soMainCity = getInstance().getMainTourData();
            }

            if (GlobalParam.getInstance().locationReady()) {
                GlobalParam mGlobalParam = GlobalParam.getInstance();
                double lat1 = mGlobalParam.getLastLat();
                double lng1 = mGlobalParam.getLastLng();
                if (lat1 != 0 && lng1 != 0) {
                    status = autoCompPlayMode();
                }
            }
        }
        return status;
    }

    /**
     * Chooses what to narrate from iTourDataListAround at the current fix. The result is false
     * without a ready, non-zero fix. Otherwise it is true when loading the chosen object failed,
     * or the result of setAppAutoModePlayStatusBySpot when loading succeeded.
     */
    public static boolean autoCompPlayMode() {

        boolean bReturn = false;

        if (GlobalParam.getInstance().locationReady()) {
            GlobalParam mGlobalParam = GlobalParam.getInstance();
            double lat1 = mGlobalParam.getLastLat();
            double lng1 = mGlobalParam.getLastLng();
            if (lat1 != 0 && lng1 != 0) {
                GeoCoordinate coord = new GeoCoordinate(lat1, lng1);
                int size = iTourDataListAround.size();
                ITourData iCurrentITData = null;
                for (int i = 0; i < size; i++) {
                    ITourData iTData = iTourDataListAround.get(i);
                    saveLog(i + " " + iTData.getTourName()
                            + "iTData.getTourType() = "
                            + iTData.getTourType(), "radius.log");
                    // Type-2 entries compete by containment. Among the scenes whose boundary holds
                    // the fix, the one with the smallest getToSelfDistance wins.
                    if (iTData.getTourType() == 2) {
                        boolean bInScene = inScene(iTData, coord);
                        if (bInScene) {
                            saveLog("---------------> 进入景区 = " + iTData.getTourName(), "radius.log");
                            if (iCurrentITData == null) {

                                iCurrentITData = iTData;
                            } else {
                                // Only a strictly smaller distance replaces the current choice, so
                                // on a tie the earlier entry in the list is kept.
                                if (iTData.getToSelfDistance() < iCurrentITData.getToSelfDistance()) {
                                    iCurrentITData = iTData;
                                }
                            }
                        } else {
                            saveLog("---------------> 景区外面 = " + iTData.getTourName(), "radius.log");
                        }
                    } else if(iTData.getTourType() == 3) {
                        PointTag mPointTag = GlobalParam.getInstance().getPointTag(iTData.getTourId());
                        // A type-3 spot fires when it has a point tag whose notification is still
                        // 0, it is not the spot fired last, and the user is within its radius. For
                        // example, with radius 200 it fires at distance 150 but not at 250. After
                        // firing, the tag is marked through addPointTagNotification.
                        if(mPointTag != null && mPointTag.getNotification() == 0
                                && (itLastCitySpot == null || iTData.getTourId() != itLastCitySpot.getTourId())
                                && iTData.getToSelfDistance() < iTData.getTourRadius()) {
                            saveLog("i" + i + " inside spot " + iTData.getTourName(), "radiusspot.log");
                            if (mPointTag != null) //如果已经播过，直接FORCE
                            {
                                GlobalParam.getInstance().setAppAutoModePlayStatusBySpot(iTData, false);
                            }
                            itLastCitySpot = iTData;
                            GlobalParam.getInstance().addPointTagNotification(iTData.getTourId());
                        }
                    }
                }

                //没有景区
                if (iCurrentITData == null) {
                    // When no scene contains the user, the main tour data is narrated with the
                    // last argument false. A containing scene is narrated with true.
                    ITourData mainTd = getInstance().getMainTourData();
                    // A failed load, meaning data is missing and a download may have been started,
                    // still returns true.
                    if (!loadData(mainTd)) {
                        bReturn = true;
                    } else {
                        bReturn = GlobalParam.getInstance().setAppAutoModePlayStatusBySpot(mainTd, false);
                    }
                } else {
                    //当前景区不能进去
                    if (!loadData(iCurrentITData)) {
                        bReturn = true;
                    } else {
                        bReturn = GlobalParam.getInstance().setAppAutoModePlayStatusBySpot(iCurrentITData, true);
                    }
                }
            }
        }
        return bReturn;
    }

    public static boolean loadData(ITourData td) {
        // Only SubObject entries need loading. Any other type, and null, returns true at once,
        // because instanceof is false for null.
        if (td instanceof SubObject) {
            SubObject mSubObj = (SubObject) td;
            // DataLoad.startDataLoad is tried with the sub object's complex id and object type id.
            // On failure, a DataDownloadRunnable thread fetches the full zip when any network is
            // up, and the caller is told false so it can skip playback for now.
            boolean status = DataLoad.startDataLoad(mSubObj.complex_id, mSubObj.object_type_id, 0);
            //data is ok.
            if (status) {
                MyApp.saveLog(MyApp.getTimeShort() + " 加载景区成功：  " + mSubObj.getTourName(), "newMapLog.txt");
            } else {
                MyApp.saveLog(MyApp.getTimeShort() + " 加载景区失败：  " + mSubObj.getTourName(), "newMapLog.txt");
                MyApp.appendLogContext(" DataLoad.startDataLoad called ", "radius.log");
                //start data to download
                if (checkNetworkStatus() != 0) {
                    new Thread(new DataDownloadRunnable(mSubObj.complex_id, mSubObj.object_type_id, DataDownTool.data_type_all_zip)).start();
                }
                return false;
            }

        }
        return true;
    }

    public static void setCityModeRadius() {
        if (timerSet == null) {
            int iRadiusSampleTime = 0;
            timerSet = new TimerSet(iRadiusSampleTime);
            MyApp.saveLog("timerSet = new TimerSet iRadiusSampleTime=" + iRadiusSampleTime, "radiusnew.log");
        }

        // The distance is recomputed when the timer says so, or whenever the current play distance
        // is 0 or less, so an unset distance is always filled in.
        boolean bRadius = timerSet.isValid();
        if (GlobalParam.getAppAutoModePlayDist()<=0) {
            bRadius = true;
        }

        if (!bRadius) {
            MyApp.saveLog("取消  进行 Radius 计算", "radiusnew.log");
        } else {
            //开始计算
            List<Integer> listRadius = new ArrayList<Integer>();
            MyApp.saveLog("开始 进行 Radius 计算", "radiusnew.log");
            if (GlobalParam.getInstance().locationReady()) {
                // The fifth nearest candidate within 10 km defines the radius. With fewer
                // candidates the farthest one is used, and with none the 10 km default.
                int maxSpotNum = 5;
                int defRadiusKm = 10;
                float defRadius = defRadiusKm * 1000f;
                float compRadius;
                GlobalParam mGlobalParam = GlobalParam.getInstance();
                double lat1 = mGlobalParam.getLastLat();
                double lng1 = mGlobalParam.getLastLng();
                if (lat1 != 0 && lng1 != 0) {
                    // Refreshes the around list first. That refresh itself only rebuilds after
                    // more than 5000 m of movement.
                    updateSceneListAroundByDistance();
                    for (int i = 0; i < iTourDataListAround.size(); i++) {
                        ITourData iTData = iTourDataListAround.get(i);
                        int iDistance = iTData.getToSelfDistance();
                        // Only entries at or below 10000 m take part. For example, distances 800,
                        // 1200, 3000, 4000, 6500 and 12000 leave five values.
                        if(iDistance <= defRadius) {
                            listRadius.add(iDistance);
                        }
                    }
                }

                Collections.sort(listRadius);
                if(listRadius.size() >= maxSpotNum) {
                    compRadius = listRadius.get(maxSpotNum-1);
                } else if (listRadius.size() > 0){
                    compRadius = listRadius.get(listRadius.size()-1);
                } else {
                    compRadius = defRadius;
                }

                for (int i = 0; i < listRadius.size(); i++) {
                    MyApp.saveLog("listRadius i=" + listRadius.get(i), "radiusnew.log");
                }

                MyApp.saveLog("自动计算行车模式的播报范围: defRadiusKm=" + defRadiusKm, "radiusnew.log");
                MyApp.saveLog("自动计算行车模式的播报范围: maxSpotNum="+ maxSpotNum, "radiusnew.log");
                // Adds a 5% margin and converts metres to kilometres. For example, a fifth
                // distance of 6500 m gives 1.05 × 6500 / 1000 = 6.825 before formatting to one
                // decimal.
                compRadius = OtherUtil.formatNumberFloat((float) (1.05 * compRadius / 1000.0), 1);
                MyApp.saveLog("自动计算行车模式的播报范围: compRadius="+compRadius, "radiusnew.log");

                // The stored value is in kilometres, while every distance compared above is in
                // metres.
                GlobalParam.setAppAutoModePlayDist(compRadius);
            }
        }
    }

    public static void clearSpotList() {
        allSpotList.clear();
    }

    public static SparseArray<GeoCoordinate> getAllSpotList() {
        return allSpotList;
    }

    public static ITourData getNearbySpot(double lat, double lng) {
        // Returns the closest among the main tour data and its sub objects whose boundary contains
        // the point, but only when that distance is below 50 in compDist's units. Otherwise it
        // returns null. Null main data returns null at once.
        ITourData td = getInstance().getMainTourData();
        if(td == null) return null;

        // Starting at 99999.9 lets any containing candidate replace the initial value.
        double minDist = 99999.9;
        ITourData lastTourData = null;
        GeoCoordinate coord = new GeoCoordinate(lat, lng);
        if (inScene(td, coord)) {
            double dist = LocalLocationService.compDist(lat, lng, td.getTourLat(), td.getTourLng());
            if (dist < minDist) {
                minDist = dist;
                lastTourData = td;
            }
        }

        List<SubObject> subObjList = new ArrayList<SubObject>();
        // Main data of a type other than 0 or 2 keeps the empty sub list, so only the main object
        // itself is considered.
        if (objectCompare(td, 0)) {
            CityObject obj = (CityObject) td;
            subObjList = obj.subObjectList;
        } else if (objectCompare(td, 2)) {
            SceneObject obj = (SceneObject) td;
            subObjList = obj.subObjectList;
        }
        for (int i = 0; i < subObjList.size(); i++) {
            if (inScene(subObjList.get(i), coord)) {
                double dist = LocalLocationService.compDist(lat, lng, subObjList.get(i).getTourLat(), subObjList.get(i).getTourLng());
                if (dist < minDist) {
                    minDist = dist;
                    lastTourData = subObjList.get(i);
                }
            }
        }
        if (minDist < 50) {
            return lastTourData;
        } else {
            return null;
        }
    }

    public static List<ITourData> getAllTourDataList() {
        return getAllTourDataList(0);
    }

    public static List<ITourData> getAllTourDataList(int spotFilterId) {
        // Always adds the main object's own spots for spotFilterId, then adds its sub objects. How
        // many sub objects are added, and in what form, depends on location and app type. Without
        // main data the list is empty.
        List<ITourData> list = new ArrayList<ITourData>();
        boolean bGetAllData = false;

        // When location is not ready, or for app type 1 with a type-2 main scene, every sub object
        // is added as is, with no cache lookups or downloads.
        if (!GlobalParam.getInstance().locationReady()) {
            bGetAllData = true;
        }

        if (GlobalParam.getCurrentAppType() == 1 && GlobalParam.getInstance().getAppMainSceneType() == 2) {
            bGetAllData = true;
        }

        ITourData td = getInstance().getMainTourData();
        if (td != null) {
            List<SubObject> subObjList = new ArrayList<SubObject>();
            if (objectCompare(td, 0))
            {
                CityObject obj = (CityObject) td;
                subObjList = obj.subObjectList;
                list.addAll(obj.getSpotListForType( spotFilterId));
            } else if (objectCompare(td, 2))
            {
                SceneObject obj = (SceneObject) td;
                subObjList = obj.subObjectList;
                list.addAll(obj.getSpotListForType( spotFilterId));
            }
            if (bGetAllData)
            {
                int size = subObjList.size();
                for (int i = 0; i < size; i++) {
                    list.add(subObjList.get(i));
                }
            }
            else
            {
                GlobalParam mGlobalParam = GlobalParam.getInstance();
                double lat1 = mGlobalParam.getLastLat();
                double lng1 = mGlobalParam.getLastLng();

                if (lat1 != 0 && lng1 != 0) {
                    GeoCoordinate coord = new GeoCoordinate(lat1, lng1);

                    int size = subObjList.size();
                    for (int i = 0; i < size; i++) {
                        SubObject obj = subObjList.get(i);
                        // Sub objects missing from the cache are still shown as placeholders.
                        // Their data download starts only if the target file is absent and a
                        // network is up.
                        ITourData subObj = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, obj.getId(), obj.getTourType());
                        if (subObj == null) {
                            //添加到地图，并且启动一个下载
                            String path = DataDownTool.getDataDownPath(obj.complex_id, obj.object_type_id, 0);
                            if (!new File(path).exists()) {
                                //start data to download
                                if (checkNetworkStatus() != 0) {
                                    new Thread(new DataDownloadRunnable(obj.complex_id, obj.object_type_id, DataDownTool.data_type_all_zip)).start();
                                }
                            }
                            list.add(obj);
                        } else if (subObj.getTourType() == 2) {
                            SceneObject so = (SceneObject) subObj;
                            // Filter ids below 100 show a scene's spots only while the user is
                            // inside it. From outside, filters 0 and 1 show the scene itself and
                            // other filters show nothing. Filter ids of 100 and up always add the
                            // scene's spots.
                            if (spotFilterId < 100) //重要景点用
                            {
                                if (inScene(obj, coord)) {
                                    list.addAll(so.getSpotListForType( spotFilterId));
                                } else {
                                    if (spotFilterId == 1 || spotFilterId == 0) {
                                        list.add(so);
                                    }
                                }
                            } else //textspot用，所有景区数据
                            {
                                list.addAll(so.getSpotListForType( spotFilterId));
                            }
                        }
                    }
                }
            }
        }
        return list;
    }


    public static List<ITourData> getITourDataListForDriveMode() {
        // Gathers the drive-mode candidates from the main tour data. Null main data returns an
        // empty list.
        List<ITourData> list = new ArrayList<ITourData>();

        if (GlobalParam.getInstance().locationReady()) {
            GlobalParam mGlobalParam = GlobalParam.getInstance();
            double lat1 = mGlobalParam.getLastLat();
            double lng1 = mGlobalParam.getLastLng();
            GeoCoordinate coord = new GeoCoordinate(lat1, lng1);
        }

        ITourData td = getInstance().getMainTourData();
        if (td == null) {
            MyApp.appendLogContext("getITourDataListForDriveMode td==null", "radius.log");
        } else {
            if (objectCompare(td, 0)) {

                MyApp.appendLogContext("getITourDataListForDriveMode " + td.getTourName() + " is CityObject ", "radius.log");
                CityObject obj = (CityObject) td;

                // For a city, all sub objects come first and the playable spots after them. For a
                // scene the order is reversed.
                for (int i = 0; i < obj.subObjectList.size(); i++) {
                    SubObject mSubObj = obj.subObjectList.get(i);
                    list.add(mSubObj);
                    MyApp.appendLogContext(
                            i
                                    + " mSubObj.getTourName() "
                                    + mSubObj.getTourName()
                                    + " mSubObj.getTourRadius() "
                                    + mSubObj.getTourRadius()
                                    + " mSubObj.getTourLat() "
                                    + mSubObj.getTourLat()
                    , "radius.log");
                }

                List<SpotPlace> tmpList = obj.getSpotList();
                for (int s = 0; s < tmpList.size(); s++) {
                    // A spot counts when getIs_play() is 1 and its type is below 100, or below 300
                    // with a score of exactly 100. For example, type 150 with score 100 is kept,
                    // while type 150 with score 90 and type 350 are skipped.
                    if (tmpList.get(s).getIs_play() == 1 && (tmpList.get(s).getType() < 100 || (tmpList.get(s).getType() < 300 && tmpList.get(s).getScore() == 100))) {
                        list.add(tmpList.get(s));
                    }
                }
            } else if (objectCompare(td, 2)) {
                MyApp.appendLogContext(td.getTourName() + " is SceneObject ", "radius.log");
                SceneObject so = (SceneObject) td;
                if (so != null) {
                    List<SpotPlace> tmpList = so.getSpotList();
                    for (int s = 0; s < tmpList.size(); s++) {
                        if (tmpList.get(s).getIs_play() == 1 && (tmpList.get(s).getType() < 100 || (tmpList.get(s).getType() < 300 && tmpList.get(s).getScore() == 100))) {
                            list.add(tmpList.get(s));
                        }
                    }
                    for (int i = 0; i < so.subObjectList.size(); i++) {
                        SubObject mSubObj = so.subObjectList.get(i);
                        list.add(mSubObj);  //重要景点
                    }
                }
            }
            MyApp.appendLogContext("getITourDataListForDriveMode " + list.size(), "radius.log");
        }

        return list;
    }

    public static List<ITourData> getITourDataList() {
        // Outside walk mode this is simply the drive-mode list. In walk mode a zero fix returns an
        // empty list.
        saveLog("GlobalParam.isWalkMode() = " + GlobalParam.isWalkMode(), "Logsort.log");
        List<ITourData> list;
        if (!GlobalParam.isWalkMode()) {
            list = getITourDataListForDriveMode();
        } else {
            list = new ArrayList<ITourData>();

            GlobalParam mGlobalParam = GlobalParam.getInstance();
            double lat1 = mGlobalParam.getLastLat();
            double lng1 = mGlobalParam.getLastLng();
            GeoCoordinate coord = new GeoCoordinate(lat1, lng1);

            if (lat1 != 0 && lng1 != 0) {
                List<Integer> sceneIds = new ArrayList<Integer>();

                // sceneIds is filled only when location is ready. Otherwise only the main object's
                // filtered spots are returned.
                if (GlobalParam.getInstance().locationReady()) {
                    appendLogContext("定位成功开始获取数据");
                    ITourData td = getInstance().getMainTourData();
                    if (td == null) {
                        return list;
                    }

                    List<SubObject> subObjList = new ArrayList<SubObject>();
                    if (objectCompare(td, 0)) {
                        CityObject obj = (CityObject) td;
                        subObjList = obj.subObjectList;
                    } else if (objectCompare(td, 2)) {
                        SceneObject obj = (SceneObject) td;
                        subObjList = obj.subObjectList;

                    }

                    saveLog("getITourDataList td.getTourName() = " + td.getTourName(), "LogPT.txt");
                    saveLog("getITourDataList subObjList.size() = " + subObjList.size(), "LogPT.txt");
                    int size = subObjList.size();
                    // A sub object that does not contain the user is added unless it is the main
                    // tour itself. A containing one is added only while it has no point tag yet,
                    // and is always remembered so that its loaded content can be appended below.
                    for (int i = 0; i < size; i++) {
                        SubObject subObj = subObjList.get(i);

                        if (inScene(subObj, coord)) {
                            sceneIds.add(subObj.getTourId());
                            if(GlobalParam.getInstance().getPointTag(subObj.getTourId()) == null) {
                                list.add(subObj);
                            }

                        } else if(subObj.getTourId() != GlobalParam.getInstance().getAppMainTourId()) {
                            list.add(subObj);
                        }
                    }

                }


                // For each containing sub object found in the cache, a city contributes
                // getAllITourData() and a scene contributes getSceneTourData(). Uncached ones add
                // nothing more.
                for (int i = 0; i < sceneIds.size(); i++) {
                    int tourId = sceneIds.get(i);
                    ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, tourId);
                    if(td != null)
                    {
                        if (objectCompare(td, 0)) {
                            CityObject co = (CityObject) td;
                            list.addAll(co.getAllITourData());
                        } else if (objectCompare(td, 2)) {
                            list.addAll(((SceneObject) td).getSceneTourData());
                        }
                    }
                }

                Log.e("newTest1", "B list.size() = " + list.size());
                saveLog("B getITourDataList list.size() = " + list.size(), "LogPT.txt");
                ITourData td = getInstance().getMainTourData();
                if (td != null) {
                    List<SpotPlace> tmpList = null;
                    if (objectCompare(td, 0)) {
                        CityObject obj = (CityObject) td;
                        tmpList = obj.getSpotList();
                    } else if (objectCompare(td, 2)) {
                        SceneObject obj = (SceneObject) td;
                        tmpList = obj.getSpotList();
                    }
                    if (tmpList != null) {
                        int nSize = tmpList.size();
                        for (int s = 0; s < nSize; s++) {
                            // Same playable-spot rule as drive mode. These spots are appended even
                            // when location is not ready.
                            if (tmpList.get(s).getIs_play() == 1 && (tmpList.get(s).getType() < 100 || (tmpList.get(s).getType() < 300 && tmpList.get(s).getScore() == 100))) {
                                list.add(tmpList.get(s));
                            }
                        }
                    }
                }
                appendLogContext("获取数据: " + list.size());
            }
        }

        return list;
    }

    public static void getParentSpotList(SparseArray<GeoCoordinate> spotMap, ITourData td){
        // Climbs the parent chain recursively. Each cached parent adds all its coordinates to
        // spotMap, and then the child's own id is removed so the parent level shows its siblings.
        // Null arguments end the walk at once.
        if(spotMap == null || td == null) return;
        Log.e("zzy", "getParentSpotList " + td.getTourName() + " spotMap " + spotMap.size());
        int selectType = td.getParentType();
        int selectId = td.getParentId();

        // getTourData returns null for a negative parent type or id, which ends the recursion at
        // the top level.
        ITourData parentTd = getInstance().getTourData(selectType, selectId);
        if(parentTd != null) {
            if (objectCompare(parentTd, 2)) {
                SceneObject obj = (SceneObject) parentTd;
                obj.getAllGeoCoordinate(spotMap);
            } else if (objectCompare(parentTd, 0)) {
                CityObject obj = (CityObject) parentTd;
                obj.getAllGeoCoordinate(spotMap);
            } else if (objectCompare(parentTd, 1)) {
                CountryObject obj = (CountryObject) parentTd;
                obj.getAllGeoCoordinate(spotMap);
            }

            // The removal happens after the parent's points are added, so even if the parent lists
            // the child, the child's marker is gone.
            spotMap.remove(td.getTourId());
            getParentSpotList(spotMap, parentTd);
        } else {
            Log.e("test", "父对象为空。。。");
        }
    }

    //判断是否在对象内
    public static boolean inScene(ITourData td , GeoCoordinate coord) {
        // SubObject is tested first, so a sub object always uses its own boundary whatever its
        // tour type. Types 0, 2 and 1 then use their classes' tests. Null arguments and any other
        // type give false.
        boolean result = false;
        if(td == null || coord == null) return result;

        if(td instanceof  SubObject) {
            SubObject obj = (SubObject) td;
            result = obj.inScene(coord);
        } else if (objectCompare(td, 0)) {
            CityObject obj = (CityObject) td;
            result = obj.inScene(coord);
        } else if (objectCompare(td, 2)) {
            SceneObject obj = (SceneObject) td;
            result = obj.inScene(coord);
        } else if (objectCompare(td, 1)) {
            CountryObject obj = (CountryObject)td;
            result = obj.inScene(coord);
        }
        return result;
    }

    //判断当前地图是否和相关对象相交，相交并且符合显示条件，将地图上的点添加到spotMap中
    public static void compDisplayTourData(float zoom, Rectangle rect, ITourData td , SparseArray<GeoCoordinate> spotMap){

        // Only containers of type 0, 2 or 1 are tested against the viewport and zoom. Any other
        // object is put into spotMap directly with no check. A container that does not intersect
        // the viewport adds nothing.
        if(td == null) return;
        int selectType = GlobalParam.getInstance().getLastSelectedSpotType();
        int selectId = GlobalParam.getInstance().getLastSelectedSpotId();
        Rectangle rect2;
        if (objectCompare(td, 0))
        {
            CityObject obj = (CityObject) td;
            rect2 = obj.getRectangle();
        } else if (objectCompare(td, 2))
        {
            SceneObject obj = (SceneObject) td;
            rect2 = obj.getRectangle();
        }else if(objectCompare(td,1))
        {
            CountryObject obj = (CountryObject)td;
            rect2 = obj.getRectangle();
        }else{
            spotMap.put(td.getTourId(), td.getGeoCoordinate());
            return ;
        }

        if(Rectangle.Intersect(rect, rect2)) {
            Log.e("newTest2", "@@@@当前地图与景区相交 " + td.getTourName());
            // Above the container's max zoom, its children are shown. Cities never keep their own
            // marker here. A scene keeps its marker only if neither its id nor its type matches
            // the last selection.
            if (zoom > td.getMaxZoom()) {
                Log.e("newTest2", "大于最大显示层级" + td.getTourName());
                if (td.getId() != selectId && td.getTourType() != selectType && td.getTourType() != 0) {
                    spotMap.put(td.getTourId(), td.getGeoCoordinate());
                }
                List<SubObject> subObjList = null;
                if (objectCompare(td, 0)) {
                    CityObject obj = (CityObject) td;
                    spotMap.remove(td.getTourId());
                    subObjList = obj.subObjectList;
                    // A zoomed-in city always shows all its spots and its layer markers, whether
                    // or not the user is inside it.
                    for (int i = 0; i < obj.getSpotList().size(); i++) {
                        spotMap.put(obj.getSpotList().get(i).getTourId(), obj.getSpotList().get(i).getGeoCoordinate());
                    }
                    //在此处获取图层的marker
                    obj.getOtherGeoCoordinate(spotMap);
                } else if (objectCompare(td, 2)) {
                    SceneObject obj = (SceneObject) td;
                    subObjList = obj.subObjectList;
                }

                GlobalParam mGlobalParam = GlobalParam.getInstance();
                double lat1 = mGlobalParam.getLastLat();
                double lng1 = mGlobalParam.getLastLng();

                if (lat1 != 0 && lng1 != 0) {
                    GeoCoordinate coord = new GeoCoordinate(lat1, lng1);
                    // While the user stands inside the container, its own marker is dropped. A
                    // scene then shows its spots and layer markers the way a city already did
                    // above.
                    if (inScene(td, coord)) {
                        spotMap.remove(td.getTourId());
                        if (objectCompare(td, 2)) {
                            SceneObject obj = (SceneObject) td;
                            subObjList = obj.subObjectList;
                            List<SpotPlace> list = obj.getSpotList();
                            for (int i = 0; i < list.size(); i++) {
                                spotMap.put(list.get(i).getTourId(), list.get(i).getGeoCoordinate());
                            }
                            obj.getOtherGeoCoordinate(spotMap);
                        }
                    }
                }
                // Sub objects with cached data recurse with the same zoom and viewport. Uncached
                // ones show a single placeholder marker.
                if (subObjList != null) {
                    for (int s = 0; s < subObjList.size(); s++) {
                        SubObject subObj = subObjList.get(s);
                        ITourData tmpTd = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, subObj.getTourId());
                        if (tmpTd != null) {
                            compDisplayTourData(zoom, rect, tmpTd, spotMap);
                        } else {
                            spotMap.put(subObj.getTourId(), subObj.getGeoCoordinate());//data为空时添加地图端封装对象。
                        }
                    }
                }

            } else if (zoom < td.getMinZoom()) {
                Log.e("newTest2"," 小于最小显示层级:" + td.getTourName());
                // Below min zoom only a city still gets a marker, so a zoomed-out map keeps cities
                // visible.
                if (td.getTourType() == 0) {
                    spotMap.put(td.getTourId(), td.getGeoCoordinate());
                }
            } else {
                Log.e("newTest2", " 处于最小与最大层级之间:" + td.getTourName());
                // Between min and max zoom, the container is a single marker unless its id or its
                // type equals the last selection.
                if (td.getId() != selectId && td.getTourType() != selectType) {
                    Log.e("newTest2", " 添加地图对象:" + td.getTourName() + "  " +td.getTourLat()+ "  " + td.getTourLng());
                    spotMap.put(td.getTourId(), td.getGeoCoordinate());
                }
            }


        }
    }

    // 根据当前地图视野 获取  全球中国

    public static void getWorldTourData(float zoom, Rectangle rect, SparseArray<GeoCoordinate> spotMap) {
        // Starts from the last known city, which must already be in the cache, or nothing is
        // added. If the last selection is a different object, that object is processed as well.
        int id = getInstance().getLastKnownLocationCityId();
        int tourId = TourDataTool.getTourDataId(0, id);

        ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, id, 0);
        if(td != null) {

            compDisplayTourData(zoom, rect, td, spotMap);
            int lastSelectTourId = TourDataTool.getTourDataId(TourDataTool.Last_Select_Spot_Type, TourDataTool.Last_Select_Spot_Id);
            if(tourId != lastSelectTourId) {
                td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, TourDataTool.Last_Select_Spot_Id, TourDataTool.Last_Select_Spot_Type);
                if(td != null) {
                    compDisplayTourData(zoom, rect, td, spotMap);
                }
            }

        }
    }

    // 根据当前地图视野 获取单个指定APP 当前景区的对象及子数据

    public static void getAppSingleTourData(float zoom, Rectangle rect, SparseArray<GeoCoordinate> spotMap) {
        // Single-app map mode processes only the main tour data.
        ITourData td = getInstance().getMainTourData();
        if(td != null) {
            compDisplayTourData(zoom, rect, td, spotMap);
        }
    }

    public static List<ITourData> getAppWorldTourData(){
        // A new empty list is returned on every call.
        List<ITourData> list = new ArrayList<ITourData>();

        return  list;
    }

    public static ITourData getLastSelectTourData() {
        // Reads the selection from the cache only, so null means it is not loaded or not set.
        int selectType = GlobalParam.getInstance().getLastSelectedSpotType();
        int selectId = GlobalParam.getInstance().getLastSelectedSpotId();

        ITourData selectTd = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, selectId, selectType);
        return selectTd;
    }

    /**
     * Builds the viewport's markers keyed by combined tour id. App type 2 at zoom 6.0 or less
     * shows countries, or regions at 3.3 or less. Otherwise it starts from the last selection and
     * its parents, adds world or single-app data in map mode 1, filters by zoom, category and
     * viewport, and merges close core spots into group markers.
     */
    public static SparseArray<GeoCoordinate> getSpotListForCoordinate(float zoom, GeoCoordinate minCoord, GeoCoordinate maxCoord) {
        ImageDownloadRunnable.clearInDownTask();
        SparseArray<GeoCoordinate> list = new SparseArray<GeoCoordinate>();
        // The rectangle is built from the south-west and north-east corners in (lat, lng) order.
        Rectangle rect = new Rectangle(minCoord.getLatitude(), minCoord.getLongitude(), maxCoord.getLatitude(), maxCoord.getLongitude());
        //国家 重要城镇 地图显示对象 根据层级显示
        if (zoom <= 6.0 && GlobalParam.getCurrentAppType() == 2) {
            // Country and region lists are loaded on first use, when their caches are still empty.
            if(TourDataTool.allCountryCacheList.size() < 1)
            {
                DataLoad.loadAllCountry();
            }
            SparseArray<ITourData> cacheList = TourDataTool.allCountryCacheList;
            if (zoom <= 3.3) {
                if(TourDataTool.allContinentsCacheList.size()< 1)
                {
                    DataLoad.loadAllRegion();
                }
                cacheList = TourDataTool.allContinentsCacheList;
            }
            Log.e("test", "zoom " + zoom + " cacheList " + cacheList.size());

            int nsize = cacheList.size();
            for (int i = 0; i < nsize; i++) {
                ITourData td = cacheList.valueAt(i);
                if(zoom <= 3.3){
                    // At zoom 3.3 or less every region is shown, with no viewport check.
                    list.append(td.getTourId(), td.getGeoCoordinate());//zoom=3.3覆盖全部图层data
                }
                else{
                    // Between 3.3 and 6.0, a country appears only when the zoom is within its own
                    // range and its coordinate is in view. For example, at zoom 5 a country with
                    // range 4 to 7 inside the viewport is shown.
                    if (zoom >= td.getMinZoom() && zoom <= td.getMaxZoom() &&  Rectangle.InRectangle(rect, td.getGeoCoordinate())) {
                        list.append(td.getTourId(), td.getGeoCoordinate());
                    }
                }
            }
        }
        else
        {
            int selectType = GlobalParam.getInstance().getLastSelectedSpotType();
            int selectId = GlobalParam.getInstance().getLastSelectedSpotId();
            ITourData selectTd = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, selectId, selectType);
            SparseArray<GeoCoordinate> spotMap = new SparseArray<GeoCoordinate>();

            // With no cached selection, spotMap stays empty here, and only the map-mode step below
            // can fill it.
            if (selectTd == null) {
                Log.e("map", "selectTd is null ");
                saveLog(getTimeShort() + " selectTd == null,获取所有城市对象 ", "newMapLog.txt");
            } else {
                Log.e("newTest2", "selectType " + selectType + " selectId " + selectId + " zoom  " +zoom+"  最小层级　　"+   selectTd.getMinZoom()  + "  最大层级　　"+ selectTd.getMaxZoom() + "  " + selectTd.getTourName());

                saveLog(getTimeShort() + "selectType " + selectType + " selectId " + selectId + " zoom  " +zoom + "  最小层级　　"+ selectTd.getMinZoom()  + "  最大层级  " +selectTd.getMaxZoom() + "  " + selectTd.getTourName(), "newMapLog.txt");

                // From here on, selectType and selectId describe the selection's parent, not the
                // selection itself.
                selectType = selectTd.getParentType();
                selectId = selectTd.getParentId();
                if (selectId > 0&&GlobalParam.getCurrentAppType() == 2) { //如果有父对象，但是父对象没有下载，启动一个新的下载。
                    ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, selectId, selectType);
                    if (td == null) { //父对象为空，启动文件下载
                        String path = DataDownTool.getDataDownPath(selectId, selectType, 0);
                        if (!new File(path).exists()) {
                            Log.e("newTest1", "下载父对象配置文件 ");

                            if (checkNetworkStatus() != 0) {
                                new Thread(new DataDownloadRunnable(selectId, selectType, DataDownTool.data_type_all_zip)).start();
                            }
                        }
                    }
                }

                if (zoom < selectTd.getMaxZoom() ) {//小于最大层级显示父对象及其平级父对象

                    Log.e("newTest2","当前层级　" + zoom +" 最小层级　" + selectTd.getMinZoom()  + "  "+ selectTd.getTourName() );
                    Log.e("newTest2", "selectType " + selectType + " selectId " + selectId);

                    // Zooming out below the selection's max zoom moves the stored selection up to
                    // the parent, so the next rebuild starts one level higher. The selection
                    // itself is put back after its removal by getParentSpotList.
                    GlobalParam.getInstance().setLastSelectedSpotId(selectId);
                    GlobalParam.getInstance().setLastSelectedSpotType(selectType);

                    getParentSpotList(spotMap, selectTd);
                    spotMap.put(selectTd.getTourId(), selectTd.getGeoCoordinate());
                    Intent mIntent = new Intent(Map_Object_Quit_Event);
                    MyApp.getInstance().sendBroadcast(mIntent);
                } else {

                        // At or above max zoom, the selection expands into all its own coordinates
                        // plus those of its ancestors.
                        if (objectCompare(selectTd, 2)) {
                            SceneObject obj = (SceneObject) selectTd;
                            obj.getAllGeoCoordinate(spotMap);
                        } else if (objectCompare(selectTd, 0)) {
                            CityObject obj = (CityObject) selectTd;
                            obj.getAllGeoCoordinate(spotMap);
                        } else if (objectCompare(selectTd, 1)) {
                            CountryObject obj = (CountryObject) selectTd;
                            obj.getAllGeoCoordinate(spotMap);
                        }
                        getParentSpotList(spotMap, selectTd);//添加父对象的地图点

                }
            }


            if (GlobalParam.Current_App_Map_Mode == 1) { // 地图模式一个App，用于单个景区
                if (GlobalParam.getCurrentAppType() == 2) {  // 全球+中国 APP
                    getWorldTourData(zoom, rect, spotMap);
                } else {  //单个景区，   当前省APP    国标层级
                    getAppSingleTourData(zoom, rect, spotMap);
                }
            }

            saveLog(getTimeShort() + " spotMap.size() "+ spotMap.size(), "Logzzy2.txt");

            List<ITourData> loadDataList = new ArrayList<ITourData>();
            // getMapScale gives the grouping distance for the whole-number zoom. A value of -1
            // turns grouping off.
            int mapScaleDist = GlobalParam.getMapScale((int)zoom);
            Log.e("test", " spotMap " + spotMap.size());
            int nsize = spotMap.size();
            for (int i = 0; i< nsize; i++) {//景区图层

                GeoCoordinate coord = spotMap.valueAt(i);
                if (coord != null) {
                    // Spot markers are dropped when flagged alike, when the zoom is below their
                    // min zoom, or when their category is switched off. Types below 100 always
                    // pass, types 100 to 299 need the periphery switch, and types above 300 need
                    // the commodity switch. Type exactly 300 matches no branch and stays filtered.
                    if (coord.getTag() instanceof SpotPlace) {
                        SpotPlace td = (SpotPlace) coord.getTag();
                        if(td == null) {
                            continue;
                        }
                        //过滤相似点，
                        if(td.isAlike() == true) {
                            continue;
                        }

                        //过滤地图操作后，粗放放大，比如景点基础层级只有11，但是取值8，第一时间不显示景点血条，等待一个时间周期。
                        if(zoom < td.getMinZoom()) {
                            continue;
                        }
                        //快速过滤点
                        boolean isFilter = true;
                        int type = td.getTourDataType();
                        if (type < 100) {
                            isFilter = false;
                        } else if (type < 300 && GlobalParam.getShowPeripherySpot()  ) {
                            isFilter = false;
                        } else if (type > 300 && GlobalParam.getShowCommodSpot()) {
                            isFilter = false;
                        }
                        if (!isFilter) {
                            if(Rectangle.InRectangle(rect, coord)) {
                                list.put(td.getTourId(), coord);
                                //当两个点在半个地图显示范围内，将生成一个组对象，内部去参照组对象的显示事件（降低频率）

                                if(GlobalParam.getInstance().getAppMainSceneType() == 0) {
                                    if (mapScaleDist != -1 && td.getTourDataType() < 100) {
                                        loadDataList.add(td);
                                    }
                                } else {
                                    if (mapScaleDist != -1 && td.getTourDataType() < 100 && (zoom-td.getMinZoom()-3.0f)<1.0f){//一个层级时间范围
                                        loadDataList.add(td);
                                    }
                                }
                            }
                        }



                    } else if (coord.getTag() instanceof ITourData) {
                        ITourData td = (ITourData) coord.getTag();
                        boolean result = true;
                        // Sub objects of type 0 or 1 are shown only for min zoom ≤ zoom < max
                        // zoom. All other data objects only need to lie in the viewport.
                        if(td.getTourType() == 0  || td.getTourType() == 1){//过滤地图分享全球中国视图
                            if(td instanceof SubObject) {
                                if(zoom>=td.getMinZoom() && zoom < td.getMaxZoom()){//地图显示区域过滤参数
                                    result = true;
                                }else
                                {
                                    result = false;

                                }
                            }
                        }

                        if (result) {
                            if (Rectangle.InRectangle(rect, coord)) {
                                list.put(td.getTourId(), coord);
                            }
                        }
                    }
                }

            }

            int size = loadDataList.size();
            if (size > 0) {
                List<MarkerGroupObject> groupObjectList = new ArrayList<MarkerGroupObject>();
                SparseArray<Integer> groupLists = new SparseArray<Integer>();
                // Greedy grouping. For each ungrouped candidate, every later ungrouped candidate
                // closer than mapScaleDist / 2 joins a group.
                for (int i = 0; i < size; i++) {
                    ITourData td = loadDataList.get(i);
                    MarkerGroupObject mgo = null;
                    if (groupLists.get(td.getTourId()) == null) {
                        for (int j = size - 1; j > i; j--) {
                            ITourData otherTd = loadDataList.get(j);
                            if (groupLists.get(otherTd.getTourId()) != null) {
                                continue;
                            }
                            double dist = LocalLocationService.compDist(td.getTourLat(),
                                    td.getTourLng(), otherTd.getTourLat(), otherTd.getTourLng());
                            // mapScaleDist / 2 uses integer division, so a scale of 1001 gives a
                            // limit of 500.
                            if (dist < mapScaleDist/2) {
                                if (mgo == null) {
                                    mgo = new MarkerGroupObject();
                                }
                                mgo.getGroupList().add(otherTd);
                            }
                        }
                    }
                    // The current candidate is added only when at least two others joined, so
                    // groups have at least three members. For example, with scale 1000, two
                    // neighbours within 500 form a group of three, while a single neighbour leaves
                    // both as separate markers.
                    if (mgo != null && mgo.getGroupList().size() > 1) {
                        mgo.getGroupList().add(td);
                        for (int s = 0; s< mgo.getGroupList().size(); s++) {
                            ITourData tmpTd = mgo.getGroupList().get(s);
                            // Group members leave the result and are recorded in groupLists, so no
                            // later candidate can claim them again.
                            list.remove(tmpTd.getTourId());
                            groupLists.put(tmpTd.getTourId(), tmpTd.getTourId());
                        }
                        groupObjectList.add(mgo);
                    }
                }
                for (int i = 0; i < groupObjectList.size(); i++) {
                    // Each group with a centre coordinate gets its own id and one marker tagged
                    // with the MarkerGroupObject. A group without a centre adds nothing, and its
                    // members stay removed.
                    GeoCoordinate GeoCoord = groupObjectList.get(i).getCenterCoord();
                    if (GeoCoord != null) {
                        groupObjectList.get(i).createId();
                        GeoCoord.setTag(groupObjectList.get(i));
                        list.put(groupObjectList.get(i).getTourId(), GeoCoord);
                    }
                }
                groupObjectList.clear();
                groupLists.clear();
            }

            loadDataList.clear();
        }
        return list;
    }



    /********************************************
     * 声明:常用方法 功能：主TourData，Tts句柄，判断TourData类型*********************** *
     ********************************************/
    public ITourData mainTourData = null;
    private TtsServcie mTtsServcie = null;

    /**
     * 注释：比较景区类型是否相同
     * @param td
     * @param iType
     * @return
     */
    public static boolean objectCompare(ITourData td, int iType) {
        // Compares only the tour type. The argument must not be null, because a null td throws
        // NullPointerException.
        return (td.getTourType() == iType);
    }

    public synchronized TtsServcie getTtsServcie() {
        // Builds a new service when quitApplication has cleared the field. An instance created
        // here does not get this Application registered as its listener.
        if (mTtsServcie == null) {
            mTtsServcie = new TtsServcie();
        }
        return mTtsServcie;
    }

    public synchronized ITourData getMainTourData() {
        // App type 1 looks up the configured main scene id and type, and negative values give
        // null. Other app types look up the last known city as type 0. A null result is retried on
        // the next call, while a found object stays until the public field is reassigned.
        if (GlobalParam.getCurrentAppType() == 1) {
            if (mainTourData == null) {
                int id = GlobalParam.getInstance().getAppMainSceneId();
                int type = GlobalParam.getInstance().getAppMainSceneType();
                if (id < 0 || type < 0)
                    return null;
                Log.e("newTest1", "getMainTourData " + id + "  type " + type);
                mainTourData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, id, type);
            }
        } else {
            if (mainTourData == null) {
                int id = getInstance().getLastKnownLocationCityId();
                Log.e("newTest1", "getMainTourData " + id);
                mainTourData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, id, 0);
            }
        }
        return mainTourData;
    }


    /**
     * Tag currently playing. startPlay sets it, getPlayIndex and getPlayPointTag read it, and
     * startRecordingMode checks it.
     */
    private PointTag currnetPointTag = null;
    public boolean recordingMode = false;
    /**
     * Ordered play queue. startPlay reads it by index, addPlayTag appends without duplicate tag
     * ids, and changeTagList replaces its contents.
     */
    public ArrayList<PointTag> pointTagList = new ArrayList<PointTag>();

    public static final String INTENT_BUTTONID_TAG = "ButtonId";
    /**
     * 播放/暂停 按钮点击 ID
     */
    public static final int     BUTTON_PALY_ID     = 2;

    /**
     * Notification ids: one for the upload progress bar and one for the ongoing playback entry.
     * clearNotify and the receiver cancel them separately.
     */
    private static final int autoUploadNotifyId = 0x1212;
    private final int autoPlayNotifyId = 0x3e9;

    /**
     * Action
     * 名称
     */
    public static final String ACTION_BUTTON = "com.notifications.intent.action.ButtonClick";

    public ButtonBroadcastReceiver bReceiver;

    Notification notify;
    Notification uploadNotify;

    Bitmap bmpNotify;
    RemoteViews mRemoteViews;
    RemoteViews mUploadRemoteViews;

    /**
     * Cached result of checkNetworkStatus: 0 means none, 1 wifi and 2 mobile.
     */
    public int networkStatus = 0;

    Vibrator mVibrator;
    ShakeListener mShakeListener = null;

    private float percentage = 0.0f;
    /**
     * Name of the file in the cache folder holding the serialized UserObject. isLogin only checks
     * that reading this file returns an object.
     */
    private final String user_data_name = "u";
    public List<Object> indexObjectList = null;

    /** The process default handler that restartHandler replaced. */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Replaces the process default handler: the message is appended to the log file, then the
     * previous handler (which ends the process) is invoked.
     */
    private Thread.UncaughtExceptionHandler restartHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // Uses saveLogAbsolute, which writes whatever the debug switch says. A null exception
            // message is written as the text "null". The saved default handler then gets the same
            // thread and throwable.
            saveLogAbsolute(getTimeShort() + "  " + ex.getMessage() + "\r\n", "UncaughtExceptionHandler.txt");
            if (defaultHandler != null) defaultHandler.uncaughtException(thread, ex);
        }
    };


    /**
     * Registered by initButtonReceiver for ACTION_BUTTON and Upload_Broadcast. The play button
     * stops TTS and removes the playback notification. Upload events show, update or remove the
     * progress notification.
     */
    public class ButtonBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals(ACTION_BUTTON)){
                if (intent.getIntExtra(INTENT_BUTTONID_TAG, 0) == BUTTON_PALY_ID) {
                    getTtsServcie().stopSpeak();
                    // Setting the flag before cancelling matters: the pending mUpdateSeekBar run
                    // checks it and would otherwise post the notification again 200 ms later.
                    mStopUiUpdate = true;
                    clearNotify(autoPlayNotifyId);
                }
            } else if (action.equals(Upload_Broadcast)) {
                // An unknown or missing event type falls through the switch and does nothing.
                int id = intent.getIntExtra(Upload_Event_Type, 0);
                switch (id) {
                    case Upload_Nofity_Show:
                        showProgressNotify();
                        break;
                    case Upload_Nofity_Update:
                        int p = intent.getIntExtra(Upload_Change_Event, 0);
                        uploadNotifyUpdate(p);
                        break;
                    case Upload_Nofity_Close:
                        clearNotify(autoUploadNotifyId);
                        break;
                }
            }
        }
    }


    /**
     * Created when the Application object is constructed on the main thread, so delayed prompts
     * posted to it run on that thread.
     */
    protected final Handler mHandler = new Handler();
    public boolean isInitBaiduLocation = false;

    public String getMainAppVersion() {
        // Returns an empty string unless the main data is a city or a scene.
        String version = "";
        ITourData td = getInstance().getMainTourData();
        if (td != null) {
            if (objectCompare(td, 0)) {
                CityObject obj = (CityObject) td;
                version = obj.getVersion();
            } else if (objectCompare(td, 2)) {
                SceneObject obj = (SceneObject) td;
                version = obj.getVersion();
            }
        }

        return version;
    }

    private int currnetPlayIndex = 0;

    // 根据相对行走方向的角度计算距离权重
    public double getWeightByAngle(int iAngle, double offset) {
        // Angles within ±90° of the walking direction keep weight 1. Behind the user the weight is
        // (1 − |offset|)·|sin θ| + |offset|, falling from 1 at 90° to |offset| at 180°. For
        // example, 150° with offset 0.3 gives 0.7 × 0.5 + 0.3 = 0.65. An |offset| of 1 or more
        // always gives 1.
        double weight = 1.0;
        int aAngle = Math.abs(iAngle);
        if (aAngle > 90 && aAngle <= 180) {
            double dOffSet = Math.abs(offset);
            if (!(dOffSet >= 1.0)) {
                double dAngle = 3.14159 * aAngle / 180.0;
                weight = (1.0 - dOffSet) * Math.abs(Math.sin(dAngle)) + dOffSet;
            }
        }
        return weight;
    }

    private PointTag AddMainObject() {
        // Returns a new tag for the main tour data only when GlobalParam has no tag for its id
        // yet, with score 100, object type 2 and distance 1. If a tag already exists it returns
        // null. The main data must not be null.
        PointTag mPointTag = null;
        ITourData mainTd ;
        if (GlobalParam.getCurrentAppType() == 1) {
            mainTd = getInstance().getMainTourData();
        } else {
            mainTd = getInstance().getMainTourData();
        }
        mPointTag = GlobalParam.getInstance().getPointTag(mainTd.getTourId());
        PointTag newPointTag = null;
        if (mPointTag == null) {
            newPointTag = new PointTag();
            newPointTag.setTagId(mainTd.getTourId());
            newPointTag.setPlayName(mainTd.getTourName());
            newPointTag.setTourScore(100);
            newPointTag.setObjectType(2);
            newPointTag.setDist(1);
            MyApp.saveLog(newPointTag.getTagId() + " " + newPointTag.getPlayName() + " " + newPointTag.getDist() + " ", "radius.log");
        }
        return newPointTag;
    }

    public ArrayList<PointTag> getPointPlayList(List<ITourData> spotList) {
        // Builds the sorted narration candidates from spotList. Null or empty input returns an
        // empty list, and no main object tag is added in that case.
        ArrayList<PointTag> pointTagListTmp = new ArrayList<PointTag>();
        if (spotList == null || spotList.size() < 1) {
            return pointTagListTmp;
        }

        // The main object tag is added in these cases: app type 1 after entry, when the main type
        // is not 0 or the user is not walking; app type 1 before entry with a type-2 main object;
        // and any other app type outside walk mode.
        if (GlobalParam.getCurrentAppType() == 1) {
            if (bEnterMain) {
                if (GlobalParam.getInstance().getAppMainSceneType() != 0 || !GlobalParam.isWalkMode()) {
                    PointTag mPointTag = AddMainObject();
                    if (mPointTag != null) {
                        pointTagListTmp.add(mPointTag);
                    }
                }
            } else if (GlobalParam.getInstance().getAppMainSceneType() == 2) {
                PointTag mPointTag = AddMainObject();
                if (mPointTag != null) {
                    pointTagListTmp.add(mPointTag);
                }
            }
        } else if (!GlobalParam.isWalkMode()) {
            PointTag mPointTag = AddMainObject();
            if (mPointTag != null) {
                pointTagListTmp.add(mPointTag);
            }
        }

        int step = GlobalParam.getAppPlayRadius();
        try {
            int iWalkingAngle = TracePointFilter.getWalkingDirection();
            saveLog("我的行走方向 iWalkingAngle = " + iWalkingAngle, "radiusweight.log");
            double lat = GlobalParam.getInstance().getLastLat();
            double lng = GlobalParam.getInstance().getLastLng();
            GeoCoordinate coord = new GeoCoordinate(lat, lng);
            saveLog("getPointPlayList 开始  " + spotList.size(), "LogPT.txt");
            for (int i = 0; i < spotList.size(); i++) {
                ITourData td = spotList.get(i);
                // Only scenes (type 2) and spots (type 3) can become tags. Everything else is
                // skipped.
                if (td.getTourType() != 2 && td.getTourType() != 3) {
                    continue;
                }
                boolean bScene = false;
                if (td.getTourType() == 2) {
                    bScene = true;
                    saveLog("td.getId() =  " + td.getId(), "LogPT.txt");
                }
                // Radii below 1.1 count as unset and are replaced by 50 on the data object itself,
                // so the change stays on the object after this call.
                if (td.getTourRadius() < 1.1) {
                    td.setTourRadius(50.0);
                }
                // The play radius setting widens every item's radius. For example, radius 50 with
                // step 100 admits distances from 1 to 150. The unknown value -1 and a distance of
                // 0 never qualify by distance.
                int radius = (int) td.getTourRadius() + step;
                int tdDist = td.getToSelfDistance();
                saveLog("i =  " + i + "tdDist =  " + tdDist, "LogPT.txt");
                if (tdDist == -1) {
                    continue;
                }
                boolean bTaken;
                // In walk mode a scene qualifies by containing the user, whatever its distance.
                // Spots, and every item outside walk mode, use the distance test.
                if (GlobalParam.isWalkMode()) {
                    saveLog("inside  ", "LogPT.txt");
                    if (bScene) {
                        bTaken = inScene(td, coord);
                    } else {
                        bTaken = tdDist != 0 && tdDist <= radius;
                    }
                } else {
                    bTaken = tdDist != 0 && tdDist <= radius;
                }
                if (bTaken) {
                    int iDirectAngle = LocalLocationService.directionAngleTo(td.getTourLat(), td.getTourLng(), 50);
                    // Folds the bearing difference into the range −180 to 179. For example, a
                    // target at 10° while walking at 350° gives (10 − 350 + 540) % 360 − 180 = 20.
                    int iRelativeAngle = (iDirectAngle - iWalkingAngle + 540) % 360 - 180;
                    double dWeight = getWeightByAngle(iRelativeAngle, 0.3);
                    // The weight is at most 1, so the division can only increase the distance. For
                    // example, 120 at weight 0.65 becomes 184, which pushes items behind the user
                    // down the sorted list.
                    tdDist = (int) (tdDist / dWeight);
                    // Items that already have a tag in GlobalParam are never queued again.
                    PointTag mPointTag = GlobalParam.getInstance().getPointTag(td.getTourId());
                    if (mPointTag == null) {
                        PointTag newPointTag = new PointTag();
                        newPointTag.setTagId(td.getTourId());
                        newPointTag.setPlayName(td.getTourName());
                        newPointTag.setTourScore(td.getTourScore());
                        if (bScene) {
                            newPointTag.setObjectType(2);
                        } else {
                            newPointTag.setObjectType(1);
                        }
                        if (step != 0) {
                            // Rank = weighted distance × 3 / step in integer arithmetic, so 184 ×
                            // 3 / 100 = 5. The rank is skipped when step is 0, which keeps the
                            // division defined.
                            newPointTag.setDistanceRank(tdDist * 3 / step);
                        }
                        if (GlobalParam.isWalkMode() && bScene) {
                            // A containing scene in walk mode gets distance 2, but only after its
                            // rank was computed from the weighted distance.
                            tdDist = 2;
                        }
                        newPointTag.setDist(tdDist);
                        pointTagListTmp.add(newPointTag);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Tags gathered before any exception are still sorted and returned, because the catch only
        // prints the stack trace.
        Collections.sort(pointTagListTmp);
        saveLog("pointTagListTmp.size()1 = " + pointTagListTmp.size(), "Logsort.log");
        return pointTagListTmp;
    }

    public synchronized void addPlayTag(PointTag pt) {
        // Null and already-queued tag ids are ignored, so the first tag queued for an id stays.
        if (pt != null) {
            for (int i = 0; i < pointTagList.size(); i++) {
                PointTag mPt = pointTagList.get(i);
                if (mPt.getTagId() == pt.getTagId()) {
                    return;
                }
            }
            pointTagList.add(pt);
        }
    }

    public void changeTagList(ArrayList<PointTag> list) {
        // Replaces the contents in place, so anyone holding the same list object sees the new
        // entries. A null argument leaves the queue unchanged.
        if (list != null) {
            pointTagList.clear();
            pointTagList.addAll(list);
        }
    }

    public static int checkNetworkStatus() {
        // Needs mInstance to be set, because it takes the context from getInstance().
        return checkNetworkStatus(getInstance().getApplicationContext());
    }

    // 0：无网络，1：WIFI，2：移动网络
    public static int checkNetworkStatus(Context context) {
        // Wifi is checked first, so a device with both wifi and mobile up reports 1. CONNECTING
        // counts as connected. Any exception, such as null info for a network type the device
        // lacks, is printed and gives 0.
        int status = 0;
        if (context != null) {
            try {
                ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                    status = 1;
                } else {
                    NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
                    if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
                        status = 2;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return status;
    }

    @Override
    public void onTerminate() {
        quitApplication();
        super.onTerminate();
    }

    public static void startWifiLocation(Context context) {
        // One AmapWifiLocation is reused across calls and started with true and 30 × 1000 = 30000
        // ms. stopWifiLocation stops it and drops the reference, so the next start builds a new
        // one.
        if (mAmapWifiLocation == null) {
            mAmapWifiLocation = new AmapWifiLocation(context);
        }
        mAmapWifiLocation.startLocation(true, 30 * 1000);
    }

    public static void stopWifiLocation() {
        if (mAmapWifiLocation != null) {
            mAmapWifiLocation.stopLocation();
            mAmapWifiLocation = null;
        }
    }

    public static void checkCityInfo(AMapLocation amapLocation) {
        AmapWifiInfo mAmapWifiInfo = GlobalParam.getInstance().getAmapWifiInfo();
        long tmpTimerNow = System.currentTimeMillis();
        // Only a fix with error code 0 updates the shared AmapWifiInfo. Any other code leaves
        // every field, including the last timer, as it was.
        if (amapLocation.getErrorCode() == 0) {
            mAmapWifiInfo.setAddress(amapLocation.getAddress());
            mAmapWifiInfo.setCountry(amapLocation.getCountry());
            mAmapWifiInfo.setCityCode(amapLocation.getCityCode());
            mAmapWifiInfo.setCityName(amapLocation.getCity());
            mAmapWifiInfo.setCountyCode(amapLocation.getAdCode());
            mAmapWifiInfo.setCountyName(amapLocation.getDistrict());

            mAmapWifiInfo.setLocation(true);
            mAmapWifiInfo.resetLastMap();

            // The raw coordinate goes through LocalLocationService.autoConvertCoord before it is
            // stored, so stored lat/lng are the converted values. The accuracy is truncated to
            // whole units.
            GeoCoordinate newCoord = LocalLocationService.autoConvertCoord(amapLocation.getLatitude(),
                    amapLocation.getLongitude(), (int)amapLocation.getAccuracy(), false);

            mAmapWifiInfo.setLng(newCoord.getLongitude());
            mAmapWifiInfo.setLat(newCoord.getLatitude());

            mAmapWifiInfo.setAccuracy((int)amapLocation.getAccuracy());
            mAmapWifiInfo.setLastTimer(tmpTimerNow);

        }
    }


    private static AmapWifiLocation mAmapWifiLocation = null;

    @Override
    public void onCreate() {
        super.onCreate();
        initApplication();
    }


    /**
     * Method call after create application object, it should be called once
     * only.
     */
    public void initApplication() {
        // Assigned first, because the steps below, including the receiver and the background
        // updatedate thread, reach code that calls getInstance().
        mInstance = this;
        mTtsServcie = new TtsServcie();
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); //获取系统震动服务
        // Registering this object with both TTS and RingPlayer routes their callbacks to onSpeak*
        // and onOnlinePlayStop below. quitApplication removes both registrations.
        mTtsServcie.addListener(this);
        RingPlayer.getShareRingPlayer().addListener(this);
        initButtonReceiver();
        initService();
        isInitBaiduLocation = false;

        mGenLocation = new GenLocation(this);

        updatedate();

        // The previous default handler is saved before it is replaced, so restartHandler can chain
        // to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(restartHandler);
    }

    public void restartApp() {
        // Writes the restart marker through GlobalParam, launches ModeSelectActivity in a new
        // cleared task and then ends this process with killProcess.
        GlobalParam.createTourFilterMarker(DefinitionAdv.getRestartMarkerPath());
        Intent intent = new Intent(mInstance, ModeSelectActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mInstance.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    //IMEI
    public String getDeviceIdOrMac() {

        // Falls back to the wifi MAC address when the telephony id is null. Without the
        // phone-state permission, getDeviceId throws a SecurityException, which the catch in
        // updatedate absorbs.
        TelephonyManager tm = (TelephonyManager) getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String id = tm.getDeviceId();
        if (id == null){
            WifiManager wifi = (WifiManager) getInstance().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            id = info.getMacAddress();
        }

        return id;
    }

    //获取友盟渠道名
    public String getUMengId() {
        return getResources().getString(R.string.umengstorename);
    }

    public void updatedate() {

        // Runs on a background thread. It increments the launch counter in the apkinformation
        // preferences and, when a network is up, sends a hand-built JSON string to the URL from
        // NetWorkTools.getShareUrl() through ShareClient.SetIndex. The JSON holds the count, app
        // key, package name, model, version name and open time.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    SharedPreferences preferences = getSharedPreferences("apkinformation", 0);
                    int time = preferences.getInt("logintime", 0);
                    time++;
                    String imei = getDeviceIdOrMac();
                    String model = Build.MODEL;
                    String versionName = "";

                    PackageManager manager = MyApp.this.getPackageManager();

                    PackageInfo info;
                    try {
                        info = manager.getPackageInfo(MyApp.this.getPackageName(), 0);
                        versionName = info.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // The counter is committed before the network step, so it advances even when
                    // the upload fails or there is no network.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("logintime", time);
                    editor.commit();

                    if (getNetworkStatus()) {
                        String json = "{\"logintime\":\""
                                + time
                                + "\",\"youmengsdk\":\""
                                + getResources().getString(R.string.umengappkey)
                                + "\",\"packagename\":\""
                                + MyApp.this.getPackageName()
                                + "\",\"model\":\"" + model
                                + "\",\"version\":\"" + versionName
                                + "\",\"opentime\":\""
                                + DateUtil.getdetail() + "\"}";

                        String setusrurl = NetWorkTools.getShareUrl() + "datewh?id="
                                + imei + "&packagename="
                                + MyApp.this.getPackageName() + "&storename="
                                + getResources().getString(R.string.umengstorename)
                                + "&time=" + DateUtil.gettime()
                                + "&detailtime=" + DateUtil.getdetail();
                        ShareClient.SetIndex(setusrurl, json);
                    }

                } catch (Exception e) {

                }

            }
        }).start();
    }

    public void restartBaiduLocation() {
        // Stops and then starts, so the isInitBaiduLocation guard lets the start run again.
        Log.v("mylocation1","MyApp restartBaiduLocation restartLocation ");
        stopBaiduLocation();
        startBaiduLocation();
    }

    public void restartGaoDeLocation() {
        Log.v("mylocation1","MyApp restartGaoDeLocation restartLocation ");
        // Unlike the guarded pair below, this calls mGenLocation.startLocation() directly, without
        // stopping first or touching the flag.
        mGenLocation.startLocation();

    }

    public void startGaoDeLocation() {
        Log.v("mylocation1","MyApp startGaoDeLocation restartLocation ");
        mGenLocation.startLocation();
    }

    public void stopGaoDeLocation() {
        Log.v("mylocation1","MyApp stopGaoDeLocation restartLocation ");
        mGenLocation.stopLocation();
    }

    public void startBaiduLocation() {
        Log.v("mylocation1","MyApp startBaiduLocation restartLocation ");
        // The flag makes repeated starts do nothing until a stop clears it. Both start paths drive
        // the same mGenLocation.
        if (!isInitBaiduLocation) {
            isInitBaiduLocation = true;
            mGenLocation.startLocation();
        }
    }

    public void stopBaiduLocation() {
        if (isInitBaiduLocation) {
            isInitBaiduLocation = false;
            mGenLocation.stopLocation();
        }
    }

    /**
     * This method should init receiver first
     */
    public void initButtonReceiver() {
        // Must run before any notification with a play button or any upload broadcast is used, and
        // initApplication calls it for that reason. The receiver stays registered on the
        // Application context.
        bReceiver = new ButtonBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_BUTTON);
        intentFilter.addAction(Upload_Broadcast);
        registerReceiver(bReceiver, intentFilter);
    }

    public boolean checkPackage(String packageName) {
        // Null or empty names return false. GET_UNINSTALLED_PACKAGES also matches packages that
        // were removed but kept their data directory.
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            getInstance().getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public NotificationManager mNotificationManager = null;

    private void initService() {
        // Fetched once and reused. getNotificationManager runs this again so callers always get a
        // non-null manager.
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
    }

    public NotificationManager getNotificationManager() {
        initService();
        return mNotificationManager;
    }

    /**
     * cancels the notification by id
     *
     * @param notifyId
     */
    public void clearNotify(final int notifyId) {
        // Uses the field directly, so initService must have run before this is called.
        mNotificationManager.cancel(notifyId);
    }

    /**
     * Clear the notification. Including status bar icons.
     */
    public void clearAllNotify() {
        // With no network, every notification of the app is cancelled, the upload bar included.
        // With a network, only the playback entry is removed, so an upload bar stays.
        if(checkNetworkStatus() == 0) {
            mNotificationManager.cancelAll();
        } else {
            clearNotify(autoPlayNotifyId);
        }
    }

    /***
     * @param flags
     *            (PendingIntent.FLAG_CANCEL_CURRENT or
     *            PendingIntent.FLAG_UPDATE_CURRENT...)
     * @return the default PendingIntent Object
     */
    public PendingIntent getDefalutIntent(int flags) {
        // Request code 1 with an Intent that has no action or component. It serves as the content
        // intent of the upload notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, new Intent(), flags);
        return pendingIntent;
    }

    public static MyApp getInstance() {
        // Null until initApplication has run.
        return mInstance;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    public void quitApplication() {
        // Releases in this order: notifications; the TTS service (destroyed, unregistered and
        // nulled, so getTtsServcie would build a new one); the float window and location services;
        // RingPlayer playback and listener; the shake listener; both location paths; and wifi
        // location. Last, the sb buffer is appended to log.txt when debugging.
        clearAllNotify();
        MobclickAgent.updateOnlineConfig(this);
        if (mTtsServcie != null) {
            mTtsServcie.SpeechDestroy();
            mTtsServcie.removeListener(this);
            mTtsServcie = null;
        }
        stopFloatWindowService();
        stopLocationService();
        RingPlayer.getShareRingPlayer().pausePlayback();
        RingPlayer.getShareRingPlayer().removeListener(this);
        stopShakeListener();
        stopBaiduLocation();
        mGenLocation.clear();//停止定位
        stopWifiLocation();
        saveLog();//调试日志
    }

    public void startShakeListener() {
    }

    public void stopShakeListener() {
        // Detaches the callback before dropping the reference, so the listener no longer calls
        // back into this object.
        if (mShakeListener != null) {
            mShakeListener.stop();
            mShakeListener.setOnShakeListener(null);
            mShakeListener = null;
        }
    }

    /**
     * Pattern values alternate off and on, starting with off: wait 200 ms, vibrate 100, wait 200,
     * vibrate 100, wait 200. mVibrator comes from initApplication.
     */
    public void startVibrato() {
        //振动
        mVibrator.vibrate( new long[]{200,100,200,100,200}, -1);           //第二个参数表示重复的起始位置，-1为不重复
    }

    public void startFloatWindowService() {
        MyApp.saveLog("startFloatWindowService ... ",  "Logzzy1.txt");
        // Both calls target the same FloatWindowService through an explicit Intent. Stopping when
        // the service is not running is allowed.
        Intent i = new Intent(getApplicationContext(), FloatWindowService.class);
        this.startService(i);
    }

    public void stopFloatWindowService() {
        MyApp.saveLog("stopFloatWindowService ... ",  "Logzzy1.txt");
        Intent i = new Intent(getApplicationContext(), FloatWindowService.class);
        this.stopService(i);
    }

    public void restartLocationService() {
    }

    public void startLocationService() {
    }

    public void stopLocationService() {
        stopService(new Intent(getApplicationContext(),
                LocalLocationService.class));

    }

    @Override
    public void onStateChanged(int state) {
    }

    @Override
    public void onPauseEvent(String url, float percentage) {
    }

    @Override
    public void onStartOnlinePlay(String url) {
        Log.e("test", "MyApp onStartOnlinePlay " + url);
        // Only in play mode 1 is the notification shown, and only when the TTS service's current
        // item is a SpotPlace.
        if (RingPlayer.getShareRingPlayer().getPlayMode() == 1) {
            if (getTtsServcie().getTourData() instanceof SpotPlace) showButtonNotify((SpotPlace) getTtsServcie().getTourData());
        }
    }

    @Override
    public void onOnlinePlayStop() {
        // Notifications are always cleared first. The follow-up steps are skipped during a phone
        // call or while recording.
        clearAllNotify();

        if(!GlobalParam.isCallPhoneStatus && !getInstance().recordingMode) {
            // Mode 1 reports the finish through appPlayFinish and clears the first-play flag.
            // Other modes check whether welcome.mp3 just ended. If so, and the auto-play
            // preference is on and auto_open.mp3 exists, that file plays next.
            if (RingPlayer.getShareRingPlayer().getPlayMode() == 1) {
                appPlayFinish();
                if (GlobalParam.isFirstPlayInfo) {
                    GlobalParam.isFirstPlayInfo = false;
                }
            } else {
                String strAudio = DefinitionAdv.getResourcefolder() + File.separator + "raw/welcome.mp3";
                if (RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase( strAudio)) {
                    String strAudioAuto = DefinitionAdv.getResourcefolder() + File.separator + "raw/auto_open.mp3";
                    if (getAutoPlayMarker()) {
                        File f = new File(strAudioAuto);
                        if (f.exists()) {
                            RingPlayer.getShareRingPlayer().onlinePlay(strAudioAuto, DefinitionAdv.sScenicName, 0);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onError(int error) {
    }

    private void playListEmpty() {
        // Default delay of 1000 ms before the no_player prompt.
        playListEmpty(1000);
    }

    private void playListEmpty(int timer) {
        syncCurrentTag();
        // Nothing is scheduled outside a scene area, during a call or while recording. Otherwise
        // no_player.mp3 plays in play mode 0 after the delay.
        if(!LocalLocationService.getSceneArea() || GlobalParam.isCallPhoneStatus || getInstance().recordingMode) {
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RingPlayer rp = RingPlayer.getShareRingPlayer();
                    String path = DefinitionAdv.getResourcefolder() + File.separator + "raw/no_player.mp3";
                    rp.setPlayMode(0);
                    rp.startPlayback(path, DefinitionAdv.sScenicName, 0.0f);
                }
            }, timer);
        }
    }

    private void playEnd() {
        // Default delay of 1000 ms before the end-of-list prompt.
        playEnd(1000);
    }

    private void playEnd(int timer) {
        syncCurrentTag();
        // Same guards as playListEmpty, but plays info.mp3. startPlay takes this path when the
        // index is outside a non-empty queue.
        if(LocalLocationService.getSceneArea() && !GlobalParam.isCallPhoneStatus && !getInstance().recordingMode ) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RingPlayer rp = RingPlayer.getShareRingPlayer();
                    String path = DefinitionAdv.getResourcefolder() + File.separator + "raw/info.mp3";
                    rp.setPlayMode(0);
                    rp.startPlayback(path, DefinitionAdv.sScenicName, 0.0f);
                 }
            }, timer);
        }
    }

    public synchronized void syncCurrentTag() {
    }

    public synchronized int getPlayIndex() {
        return getPlayIndex(currnetPointTag);
    }

    public synchronized int getPlayIndex(PointTag pt) {
        // Linear search by tag id. A null tag, or one that is not queued, gives -1.
        int nextIndex = -1;
        if (pt != null) {
            for (int i = 0; i < pointTagList.size(); i++) {
                PointTag mPt = pointTagList.get(i);
                if (mPt.getTagId() == pt.getTagId()) {
                    nextIndex = i;
                    break;
                }
            }
        }
        return nextIndex;
    }

    public boolean updatePlayList() {
        boolean started = false;

        // Starts only when the queue is non-empty, the auto-play preference is on and nothing is
        // playing. The return value says whether startPlay(0) was called, not whether audio really
        // began.
        if (pointTagList.size() < 1 || !getAutoPlayMarker()) {
            MyApp.saveLog("-----》updatePlayList pointTagList.size() " + pointTagList.size(),  "autoTourControl.log");
            MyApp.saveLog("-----》updatePlayList getAutoPlayMarker() " + getAutoPlayMarker(),  "autoTourControl.log");

        } else {
            //开始播放判断TTS服务是否正在播放
            int status =  getInstance().getTtsServcie().getState();
            saveLog("updatePlayList() called 启动 ", "Logsort.txt");
            saveLog("updatePlayList() called 2  真人播放 没有进行  status = " + status, "Logsort.txt");
            saveLog(getTimeShort() + "  updatePlayList：" + status, "2015-10-19.log");
            if (!isMediaPlaying()) {
                saveLog("updatePlayList() called 2  TtsServcie 可以播放", "Logsort.txt");
                startPlay(0);
                started = true;
            }
        }

        return started;
    }

    public boolean isMediaPlaying() {
        // Same busy test as the auto*PlayMode methods: TTS or RingPlayer in state 1, or the play
        // lock in state 1 or 4.
        return (getInstance().getTtsServcie().getState() == 1)
                    || (RingPlayer.getShareRingPlayer().state() == 1)
                    || (GlobalParam.playLock.getState() == 4)
                    || (GlobalParam.playLock.getState() == 1)
                    ;

    }

    public synchronized void updateFloatWindow() {

    }

    public synchronized void startPlay(int index) {
        // An index outside the queue schedules a prompt instead: no_player for an empty queue,
        // info for any other out-of-range index, negative ones included.
        if (index < 0 || index >= pointTagList.size()) {
            if (pointTagList.size() == 0) {
                playListEmpty();
            } else {
                playEnd();
            }
        } else {

            MyApp.saveLog("startPlay called index= " + index, "Logsort.txt");

            PointTag mPointTag = pointTagList.get(index);
            int playModeSetting = PreferencesUtils.getInt(getInstance().getApplicationContext(), ApkXFInstaller.PlayModeKey);

            MyApp.saveLog("key=" + playModeSetting + " ApkXFInstaller.XFONLINE=3", "Logsort.txt");

            // With play mode ApkXFInstaller.XFONLINE and no network, the tag is skipped and
            // currnetPointTag is left unchanged.
            if(playModeSetting == ApkXFInstaller.XFONLINE && !getInstance().getNetworkStatus()) //在线播报但没有网络，跳过
            {
                MyApp.saveLog("讯飞在线播报，但是没有网络，****跳过播放 " + mPointTag.getPlayName(), "Logsort.txt");
                MyApp.saveLog("讯飞在线播报，但是没有网络，****跳过播放 " + mPointTag.getPlayName(), "Logzzy.txt");
            } else {
                currnetPointTag = mPointTag;

                // The lookup uses only the combined tag id, through the single-argument cache
                // lookup.
                ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, mPointTag.getTagId());

                boolean status;
                //非加载过的，读取子对象的TourData
                if(td == null) {
                    // Data not yet in the cache comes from the sub object table. Once it loads,
                    // the cache is asked again.
                    ITourData subObj = TourDataTool.getSubObjectForId(mPointTag.getTagId());
                    if(subObj == null) {
                        saveLog(getTimeShort() + " 开始播报获取数据错误：subObj is null ", "newMapLog.txt");
                    } else {
                        saveLog(getTimeShort() + " 开始播报获取数据：  " + subObj.getTourName(), "newMapLog.txt");
                    }
                    // loadData(null) returns true, so a tag with no sub object reaches the status
                    // branch with td still null and is only logged.
                    status = loadData(subObj);
                    if(status) {
                        td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, mPointTag.getTagId());
                    }
                } else {
                    status = loadData(td);
                }

                //判断是否可以播放
                if(status) {
                    if(td == null) {
                        saveLog(getTimeShort() + " 开始播报获取数据错误：" + mPointTag.getPlayName() + "  " + mPointTag.getTagId(), "newMapLog.txt");
                    } else if(td.getTourType() == 3 && !DataLoad.startDataLoad(td.getId(), td.getTourType(), 0)) {
                        //start data to download
                        if (checkNetworkStatus() != 0) {
                            new Thread(new DataDownloadRunnable(td.getId(), td.getTourType(), DataDownTool.data_type_all_zip)).start();
                        }
                    } else {
                        if (td != null) {
                            // The activity flag is raised before chooseStartPlay. The broadcast,
                            // vibration and play statistics then follow the narration request.
                            NewGuidMapActivity_SdkMapNew.bIsAutoPlay = true;
                            MyApp.appendLogContext("startPlay setAutoPlay bIsAutoPlay true ");
                            saveLog("startPlay setAutoPlay bIsAutoPlay true ", "Logsort.txt");
                            saveLog("开始播报：" + td.getTourName(), "Logsort.txt");
                            getInstance().getTtsServcie().chooseStartPlay(td, 0f, 1);
                            autoPlayChange(mPointTag.getTagId());
                            startVibrato();
                        }
                        //播放就统计
                        GlobalParam.getInstance().addPointTag(mPointTag);
                    }
                }
            }
        }
   }

    public void showButtonNotify(SpotPlace mSpotPlace) {
        // Builds the ongoing playback notification for a spot. It is not posted here:
        // upDataSeekBar posts it and keeps refreshing it every 200 ms until mStopUiUpdate is set.
        // A null spot only clears notifications.
        getInstance().clearAllNotify();
        curSpotPlace = mSpotPlace;
        if (curSpotPlace != null) {
            mStopUiUpdate = false;
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getInstance());
            mRemoteViews = new RemoteViews(getInstance().getPackageName(), R.layout.view_custom_button_small);

            String strImagePath = curSpotPlace.getSpotIconPath();
            // Tries the icon path as given and then with ".jpg" appended. If neither file exists,
            // bmpNotify keeps the bitmap of the previous spot.
            if(!FileUtil.fileExist(strImagePath)) {
                strImagePath = strImagePath + ".jpg";
            }
            if(FileUtil.fileExist(strImagePath)) {
                bmpNotify = ImageDownLoader.getShareImageDownLoader().showCacheBitmap(strImagePath);
            }

            mRemoteViews.setImageViewBitmap(R.id.custom_song_icon, bmpNotify);
            // The distance text shows the value read before updateDistance() runs. upDataSeekBar
            // shows the updated value on its first tick.
            int dis = curSpotPlace.getToDist();
            curSpotPlace.updateDistance();
            mRemoteViews.setTextViewText(R.id.tv_space, OtherUtil.FormatDistanceNew(dis));
            mRemoteViews.setTextViewText(R.id.playingname, curSpotPlace.getName());

            if (BaseTools.getSystemVersion() <= 9) {
                mRemoteViews.setViewVisibility(R.id.ll_custom_button, View.GONE);
            } else {
                mRemoteViews.setViewVisibility(R.id.ll_custom_button, View.VISIBLE);
                mRemoteViews.setImageViewResource(R.id.btn_custom_play, R.drawable.stop_notify);
            }

            Intent buttonIntent = new Intent(ACTION_BUTTON);

            buttonIntent.putExtra(INTENT_BUTTONID_TAG, BUTTON_PALY_ID);
            // Request code BUTTON_PALY_ID with FLAG_UPDATE_CURRENT reuses one PendingIntent across
            // rebuilds. ButtonBroadcastReceiver recognises it by the ButtonId extra.
            PendingIntent intent_paly = PendingIntent.getBroadcast(getInstance(), BUTTON_PALY_ID, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mRemoteViews.setOnClickPendingIntent(R.id.btn_custom_play, intent_paly);

            //Click
            Intent backintent = new Intent(getApplicationContext(), NewGuidMapActivity_SdkMapNew.class);
            backintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            //Noti show Action
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,backintent, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContent(mRemoteViews)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_HIGH).setOngoing(true)
                    .setSmallIcon(R.drawable.icon).setContentIntent(pendingIntent);

            notify = mBuilder.build();
            notify.flags = Notification.FLAG_ONGOING_EVENT;
            notify.contentView = mRemoteViews;
            upDataSeekBar();
        }
    }

    /**
     * True stops the refresh loop. showButtonNotify clears it, and the stop button and
     * appPlayFinish set it.
     */
    public boolean mStopUiUpdate = true;

    protected final Handler nHandler = new Handler();
    protected final Runnable mUpdateSeekBar = new Runnable() {
        public void run() {
            // The refresh is skipped once mStopUiUpdate is true, which ends the 200 ms chain.
            if (!mStopUiUpdate) {
                upDataSeekBar();
            }
        }
    };

    private void upDataSeekBar() {

        // Play-mode setting 2 shows RingPlayer's progress text. Every other setting shows the TTS
        // elapsed time, followed by "/" and the total when the total string is not empty.
        switch (PreferencesUtils.getInt(getApplicationContext(), ApkXFInstaller.PlayModeKey)) {
            case 2:
                mRemoteViews.setTextViewText(R.id.tv_alltime, RingPlayer.getShareRingPlayer().getPlayProgress());
                break;
            default:
                String strDuration = getInstance().getTtsServcie().getDisplaySumPlayTimer();
                String timer = getInstance().getTtsServcie().getDisplayPlayTimer();
                if(strDuration.length() > 0) {
                    timer += "/" + strDuration;
                }
                mRemoteViews.setTextViewText(R.id.tv_alltime, timer);
                break;
        }

        if(curSpotPlace != null) {
            mRemoteViews.setTextViewText(R.id.tv_space,
                    OtherUtil.FormatDistanceNew(curSpotPlace.getToDist()));
        }

        // Each call schedules the next one 200 ms later, so only mStopUiUpdate ends the loop. The
        // post reuses the notification built by showButtonNotify, which must have run first.
        nHandler.postDelayed(mUpdateSeekBar, 200);

        mNotificationManager.notify(autoPlayNotifyId, notify);
    }

    private void initNotify() {
        // Builds the upload builder once. showProgressNotify creates it on first use.
        uploadBuilder = new NotificationCompat.Builder(this);
        uploadBuilder.setWhen(System.currentTimeMillis())
                .setContentIntent(getDefalutIntent(0))
                .setPriority(Notification.PRIORITY_DEFAULT).setOngoing(false)
                .setSmallIcon(R.drawable.icon);
    }

    public void showProgressNotify() {

        if (uploadBuilder == null) {
            initNotify();
        }
        uploadBuilder.setContentTitle("Upload ...").setContentText("").setTicker("Start Upload...");
        // An indeterminate bar is shown until the first percentage update arrives.
        uploadBuilder.setProgress(0, 0, true);
        mNotificationManager.notify(autoUploadNotifyId, uploadBuilder.build());
    }

    NotificationCompat.Builder uploadBuilder = null;

    private void uploadNotifyUpdate(int progress) {
        // Needs showProgressNotify to have built uploadBuilder first. For example, 42 shows a bar
        // at 42 of 100 with the text "42%".
        uploadBuilder.setProgress(100, progress, false);
        uploadBuilder.setContentText(progress + "%");
        mNotificationManager.notify(autoUploadNotifyId, uploadBuilder.build());
    }

    public synchronized PointTag getPlayPointTag() {
        return currnetPointTag;
    }

    public synchronized void autoPlayChange(int id) {
        // Event 1006 carries the tag id in APP_AUTO_PLAY_TAG, or -1 when recording interrupted
        // playback.
        Intent mIntent = new Intent(WEB_INTERFACE_EVNET);
        mIntent.putExtra("WEBINFTERFACE_TYPE", 1006);
        mIntent.putExtra("APP_AUTO_PLAY_TAG", id);
        getInstance().sendBroadcast(mIntent);
    }

    public synchronized void autoPlayNextChange() {
        // Event 1011 carries no extra data.
        Intent mIntent = new Intent(WEB_INTERFACE_EVNET);
        mIntent.putExtra("WEBINFTERFACE_TYPE", 1011);
        getInstance().sendBroadcast(mIntent);
    }

    public synchronized void appPlayFinish() {
        // Event 1007 reports the end of playback. The method also releases the play lock, stops
        // notification refreshes and clears notifications.
        Intent mIntent = new Intent(WEB_INTERFACE_EVNET);
        mIntent.putExtra("WEBINFTERFACE_TYPE", 1007);
        getInstance().sendBroadcast(mIntent);
        // A finished play releases the manual-play lock (4) that a detail page set.
        GlobalParam.playLock.setState(0);
        mStopUiUpdate = true;
        clearAllNotify();
    }

    public boolean getAutoPlayMarker() {
        // The remind_radio flag in the ifremind preferences. It is true when never set.
        return getInstance().getSharedPreferences("ifremind", 0)
                .getBoolean("remind_radio", true);
    }



     public boolean getSceneAutoDialog() {
        // These ifremind flags default to false and are saved with commit, which writes
        // synchronously.
        return getInstance().getSharedPreferences("ifremind", 0).getBoolean("scene_auto_dialot", false);
    }

    public void setSceneAutoDialot(boolean status) {
        SharedPreferences preferences = getInstance().getSharedPreferences("ifremind", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("scene_auto_dialot", status);
        editor.commit();
    }

    public boolean getAutoPlayMarkerCenterSwitch() {
        return getInstance().getSharedPreferences("ifremind", 0)
                .getBoolean("AutoPlayMarkerCenterSwitch", false);
    }

    public void setAutoPlayMarkerCenterSwitch(boolean status) {
        SharedPreferences preferences = getInstance().getSharedPreferences("ifremind", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("AutoPlayMarkerCenterSwitch", status);
        editor.commit();
    }

    public boolean getGuideDialog() {
        return getInstance().getSharedPreferences("ifremind", 0).getBoolean("guide_dialot", false);
    }
    public void setGuideDialog(boolean status) {
        SharedPreferences preferences = getInstance().getSharedPreferences("ifremind", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("guide_dialot", status);
        editor.commit();
    }


    /**
     * 从assets读取图片，并复制为可修改的位图
     * @param imagePath
     * @return
     */
    public static Bitmap getAssetImage(String imagePath) {

        // Returns a mutable ARGB_8888 copy of the asset image, or null when the asset is missing
        // or cannot be decoded. If decodeStream returns null, the copy call throws, and the empty
        // catch turns that into null.
        AssetManager asm = getInstance().getAssets();
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            is = asm.open(imagePath);
            if (is != null){
                bitmap = BitmapFactory.decodeStream(is).copy(Bitmap.Config.ARGB_8888, true);
            }
        } catch (Exception e) {

        }finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {}
            }
        }

        return bitmap;
    }

    public static void resourceUnzip() {

        // Unpacks assets/resource.zip into the resource folder from DefinitionAdv on the caller's
        // thread. A missing asset is printed and skipped.
        AssetManager asm = getInstance().getAssets();
        InputStream is = null;
        try {
            is = asm.open("resource.zip");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (is != null) {

            ZipUtil.unzip(is, DefinitionAdv.getResourcefolder());

        }
        if (is != null) {
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static void thumbUnzip() {
        // Same pattern as resourceUnzip, but unpacks thumb.zip into DefinitionAdv.AUDIOTOUR_PATH.
        AssetManager asm = getInstance().getAssets();
        InputStream is = null;
        try {
            is = asm.open("thumb.zip");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (is != null) {
            ZipUtil.unzip(is, DefinitionAdv.AUDIOTOUR_PATH);
        }
        if (is != null) {
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * 注释：返回当前栈顶的Activity的名称
     *
     * @return String
     */
    public String getRunningActivityName() {
        // Reads the top activity of the first task that ActivityManager.getRunningTasks(1)
        // reports.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        String runningActivity = am.getRunningTasks(1).get(0).topActivity.getClassName();
        return runningActivity;
    }

    /**
     * Bearing in degrees, clockwise from the +y axis: dx 1, dy 1 gives 45; dx 1, dy -1 gives 135;
     * dx -1, dy -1 gives 225; dx -1, dy 1 gives 315; straight up, right, down and left give 0, 90,
     * 180 and 270, and the same point 0.
     */
    public static double azimuthAngle(double x1, double y1, double x2, double y2) {
        double angle = 0.0D;
        double dx = x2 - x1;
        double dy = y2 - y1;
        if (x2 == x1) {
            angle = 0.0d;
            if (y2 < y1) {
                angle = Math.PI;
            }
        } else if (y2 == y1) {
            angle = x2 > x1 ? Math.PI / 2.0d : 3.0d * Math.PI / 2.0d;
        } else if ((x2 > x1) && (y2 > y1)) {
            // Each quadrant adds the atan of the side ratio to the quadrant's starting angle. For
            // example, dx 1 and dy −√3 gives 90° + atan(√3) = 90° + 60° = 150°.
            angle = Math.atan(dx / dy);
        } else if ((x2 > x1) && (y2 < y1)) {
            angle = Math.PI / 2 + Math.atan(-dy / dx);
        } else if ((x2 < x1) && (y2 < y1)) {
            angle = Math.PI + Math.atan(dx / dy);
        } else if ((x2 < x1) && (y2 > y1)) {
            angle = 3.0d * Math.PI / 2.0d + Math.atan(dy / -dx);
        }
        return (angle * 180.0d / Math.PI);
    }

    /******************************************** logServer **********************************************/
    static SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");

    /**
     * Time of day only, in HH:mm:ss form, for example 14:05:09.
     */
    public static String getTimeShort() {
        Date currentTime = new Date();
        String dateString = formatter.format(currentTime);
        return dateString;
    }

    public static void appendLogContext(String content, String strLogfile) {
        // Prefixes the time and DateUtil.getMillis() and appends CRLF. saveLog then prefixes them
        // again and adds another CRLF, so each entry carries its timestamp twice.
        saveLog(getTimeShort() + "  " + DateUtil.getMillis() + " " + content + "\r\n", strLogfile);
    }
    public static void appendLogContext(String content) {
        saveLog(getTimeShort() + "  " + DateUtil.getMillis() + " " + content + "\r\n");
    }

    /**
     * Buffer appended to log.txt by saveLog() when the app quits. No method in this class appends
     * to it.
     */
    public static StringBuffer sb = new StringBuffer();

    public static void saveGPSLog(String info) {
        // The debug loggers append to files in DefinitionAdv.getFootfolder() and do nothing while
        // the debug status is off. Write errors are only printed.
        if (DefinitionAdv.getDebugStatus()) {
            FileWriter writer;
            try {
                String fileName = DefinitionAdv.getFootfolder() + "gps_log.txt";
                writer = new FileWriter(fileName, true);
                writer.write(getTimeShort() + "  " + info + "\r\n");
                writer.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    public static void saveOtherLog(String info) {
        if (DefinitionAdv.getDebugStatus()) {
            Log.v("test", info);
            FileWriter writer;
            try {
                String fileName = DefinitionAdv.getFootfolder() + "other_log.txt";
                writer = new FileWriter(fileName, true);
                writer.write(getTimeShort() + "  " + info + "\r\n");
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    public static void saveLog() {
        // Appends the whole sb buffer without clearing it.
        if (DefinitionAdv.getDebugStatus()) {

            String fileName = DefinitionAdv.getFootfolder() + "log.txt";
            FileWriter writer;
            try {
                writer = new FileWriter(fileName, true);
                writer.write(sb.toString());
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }



    public static void saveLog(String log) {
        saveLog(log,  "log.txt");
    }


    public static void saveLog(String log, String strLogfile) {
        // Writes the dated line both to Logcat, tagged with the file name, and to the file.
        if (DefinitionAdv.getDebugStatus()) {
            String strLog = LogWithDate(log);
            Log.v(strLogfile, strLog);
            FileWriter writer;
            try {
                String fileName = DefinitionAdv.getFootfolder() + strLogfile;
                writer = new FileWriter(fileName, true);
                writer.write(strLog + "\r\n");
                writer.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String LogWithDate(String log) {

        return (getTimeShort() + "  " + DateUtil.getMillis() + " " + log);
    }

    public static void saveLogAbsolute(String log, String strLogfile) {
            // Ignores the debug switch. The Logcat line has no date, while the file line is dated.
            Log.v(strLogfile, log);
            FileWriter writer;
            try {
                String fileName = DefinitionAdv.getFootfolder() + strLogfile;
                writer = new FileWriter(fileName, true);
                writer.write(LogWithDate(log) + "\r\n");
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }




    public static void testSaveLog(String log, String strLogfile) {
        // Also ignores the debug switch, and writes the line without any timestamp.
        Log.v("test", log);
        FileWriter writer;
        try {
            String fileName = DefinitionAdv.getFootfolder() + strLogfile;
            writer = new FileWriter(fileName, true);
            writer.write(log + "\r\n");
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /********************************************
     * 声明:TTS播报状态监听***********************
     * ****************************************/
    @Override
    public void onSpeakStop() {

        // Play type 2 is excluded. For every other type the finish is reported and notifications
        // are cleared. When tags are queued and the last GPS fix is less than 30000 ms old, a
        // broadcast whose action is the package name is sent.
        if (getInstance().getTtsServcie().getCurrentPlayType() != 2) {
            //播放结束
            appPlayFinish();
            clearAllNotify();

            if (pointTagList.size() > 0 && (System.currentTimeMillis() - GlobalParam.getInstance().getLastGpsTimer()) < 30000L) {
                Intent mIntent = new Intent(getInstance().getPackageName());
                getInstance().sendBroadcast(mIntent);
            }
        }

    }

    @Override
    public void onSpeakStart() {

        // Shows the notification only for a SpotPlace in TTS play mode 1.
        if(getInstance().getTtsServcie().getTourData() != null && getInstance().mTtsServcie.getPlayMode() == 1) {
            if (getTtsServcie().getTourData() instanceof SpotPlace) showButtonNotify((SpotPlace) getTtsServcie().getTourData());
        }
    }

    @Override
    public void onSpeakPause() {
    }

    @Override
    public void onSpeakResumed() {
    }

    @Override
    public void onSpeakProgress(int percent) {
    }

    public static String GetMainPath() {

        // /sdcard plus MAIN is used when external storage is mounted, otherwise /data plus MAIN.
        // Both paths end with "/".
        String mainPath = "/sdcard" + MAIN + "/";
        if (!(Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))) {
            mainPath = "/data" + MAIN + "/";
        }
        return mainPath;
    }

    public static String MAIN = "/baiduditutest";

    /**
     * Cache file holding the serialized list of "type_id" keys written by addWOQUGUO.
     */
    private static String woquguo_file = "woquguo.cfg";

    /*
     * 注释：保存访客信息，各项以|||分隔
     */
    public static void SaveGuestInfo(String[] strInfo) {
        // Joins the fields with "|||", so {name, phone} becomes "name|||phone". The old file is
        // deleted and the new one written as UTF-8. A null array writes an empty file.
        String strPath = DefinitionAdv.getUserInfoPath();
        String strTmp = "";
        if(strInfo != null) {
            for (int i = 0; i < strInfo.length; i++) {
                if (i > 0) {
                    strTmp = strTmp + "|||";
                }
                strTmp = strTmp + strInfo[i];
            }
        }

        FileUtil.delFile(strPath);
        try {
            FileUtil.createFile(strPath, strTmp, "utf8");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //读取用户名、手机號
    public static String[] ReadGuestInfo() {
        // App type 2 returns the logged-in user's name and phone, or the email when the phone is
        // empty. A user who is not logged in gets two empty strings.
        String[] guestInfo = {"", ""};
        if (GlobalParam.getCurrentAppType() == 2) {
            if(getInstance().isLogin()) {
                UserObject UO = getInstance().getUserObject();
                String strName = UO.getUser_name();
                String strPhone = UO.getUser_phone();
                String strEmail = UO.getUser_email();
                guestInfo[0] = strName;
                guestInfo[1] = strPhone;
                if(strPhone.equals("")){
                    guestInfo[1] = strEmail;
                }
            }
        } else {

            String strPath = DefinitionAdv.getUserInfoPath();
            String strContent = "";
            try {
                strContent = FileUtil.readTxt(strPath, "utf8", 1);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The pattern escapes each "|", because split takes a regular expression. Fewer than
            // two fields leave both results empty, and fields beyond the second are ignored.
            String[] guestInfoTmp = strContent.split("\\|\\|\\|");
            if (guestInfoTmp.length >= 2) {
                guestInfo[0] = guestInfoTmp[0];
                guestInfo[1] = guestInfoTmp[1];
            }
        }

        return guestInfo;
    }




    public boolean withCompass() {
        // Probes once for an orientation sensor and caches the answer in the static flags for
        // every later call.
        if (!bCompassSet) {
            SensorManager mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            List<Sensor> sensors = mSensorManager
                    .getSensorList(Sensor.TYPE_ORIENTATION);
            if (sensors != null && sensors.size() > 0) {
                bCompass = true;
            } else {
                bCompass = false;
            }
            bCompassSet = true;
        }
        return bCompass;
    }

    /**
     * check the application whether is background.
     *
     * @param context
     * @return true if app in background, otherwise return false.
     */
    public static boolean isBackground(Context context) {
        // Finds this package's process in the running list. Any importance other than foreground
        // counts as background, and a missing process counts as foreground.
        boolean result = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    result = true;
                }
                break;
            }
        }
        return result;
    }
    //shiftToMyLocation
    public void shiftToMyLocation(Context context) {
        // With a ready location, the original location is set to the centre of the main object's
        // bounds. For example, latitude bounds 30.0 and 30.4 give 30.2. A main object of another
        // type stores (0, 0).
        if (GlobalParam.getInstance().locationReady()) {
            Toast.makeText(context, getResources().getString(R.string.txt_practice_success), Toast.LENGTH_LONG).show();

            ITourData td = getInstance().getMainTourData();
            if (td != null) {
                double lat = 0d;
                double lng = 0d;
                if (objectCompare(td, 0)) {
                    CityObject obj = (CityObject) td;
                    lat = (obj.getMinLat() + obj.getMaxLat()) / 2;
                    lng = (obj.getMinLng() + obj.getMaxLng()) / 2;
                } else if (objectCompare(td, 2)) {
                    SceneObject obj = (SceneObject) td;
                    lat = (obj.getMinLat() + obj.getMaxLat()) / 2;
                    lng = (obj.getMinLng() + obj.getMaxLng()) / 2;
                }
                DefinitionAdv.setlocationOriginal(lat, lng);
            }
        } else {
            Toast.makeText(context, getResources().getString(R.string.txt_practice_not_success), Toast.LENGTH_LONG).show();
        }
    }

    public void getDownloadScene() {
    }

    public boolean isMainActivityBannerShow(){
        // Defaults to true. Saved with apply, which writes asynchronously, unlike the ifremind
        // setters that use commit.
        SharedPreferences sharedPreferences = getSharedPreferences("isMainActivityBannerShow", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("isMainActivityBannerShow",true);
    }

    public void setMainActivityBannerShow(boolean newValue){
        SharedPreferences sharedPreferences = getSharedPreferences("isMainActivityBannerShow", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isMainActivityBannerShow",newValue);
        editor.apply();
    }

    public boolean isTrueAudio(){
        // Only app type 1 can return false: always for a type-2 main scene, and otherwise when the
        // main data exists and reports false. Every other app type returns true.
        if (GlobalParam.getCurrentAppType() == 1) {
            if (GlobalParam.getInstance().getAppMainSceneType() == 2) {
                return false;
            }
            ITourData td = getInstance().getMainTourData();
            if (td != null && !td.isTrueAudio()) {
                return false;
            }
        }
        return true;
    }

    public boolean isTrueAudio(int id,int object_type_id){
        // Requires the object to be in the cache with non-negative arguments, because getTourData
        // returns null otherwise.
        ITourData td = getTourData(object_type_id, id);
        return td.isTrueAudio();
    }

    public String getResourceString(int id){
        return getString(id);
    }

    public String getCachePath(){
        // The cache directory comes from the platform, and an empty string is used in its place
        // only if its text form is null.
        String path = getCacheDir().toString();
        if (path == null) {
            path = "";
        }
        return path;
    }


    public boolean isNetworkConnected() {
        // Reports the active network's isAvailable state. checkNetWorkConnected below tests
        // isConnectedOrConnecting instead.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        }
        return false;

    }

    public void loadBigImage(int file_id, ImageView imageView){
        ImageDownloader.getInstance().download(file_id, imageView, ImageDownloaderClass.big);
    }

    public void loadBigImage(int file_id, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn){
        ImageDownloader.getInstance().download(file_id, imageView, ImageDownloaderClass.big, onImageDownloadedReturn);
    }

    public void loadBigImage(String md5, ImageView imageView){
        ImageDownloader.getInstance().download(md5, imageView, ImageDownloaderClass.big);
    }

    public void loadBigImage(String md5, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn){
        ImageDownloader.getInstance().download(md5, imageView, ImageDownloaderClass.big, onImageDownloadedReturn);
    }

    public void loadMidImage(int file_id, ImageView imageView){
        ImageDownloader.getInstance().download(file_id, imageView, ImageDownloaderClass.mid);
    }

    public void loadMidImage(int file_id, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn){
        ImageDownloader.getInstance().download(file_id, imageView, ImageDownloaderClass.mid, onImageDownloadedReturn);
    }

    public void loadMidImage(String md5, ImageView imageView){
        ImageDownloader.getInstance().download(md5, imageView, ImageDownloaderClass.mid);
    }

    public void loadMidImage(String md5, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn){
        ImageDownloader.getInstance().download(md5, imageView, ImageDownloaderClass.mid, onImageDownloadedReturn);
    }

    public void loadMidImageUnlimted(String any, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn, boolean isUseCache){
        loadMidImageUnlimted(any, imageView, onImageDownloadedReturn, isUseCache, false);
    }

    public void loadMidImageUnlimted(String any, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn, boolean isUseCache, boolean onlyReadLocalCache){
        if(any == null){
            any = "";
        }
        if(any.startsWith("http://")){
            int indexOf = any.indexOf("md5=");
            if(indexOf != -1){
                String md5 = null;
                int start = indexOf + 4;
                int end = indexOf+4+32;
                try{
                    // If fewer than 32 characters follow "md5=", substring throws, the exception
                    // is printed, and md5 stays null for the download call.
                    md5 = any.substring(start, end);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                 ImageDownloader.getInstance().download(md5, imageView, ImageDownloaderClass.mid, onImageDownloadedReturn, isUseCache, onlyReadLocalCache);
            }else{
                ImageDownloader.getInstance().downloadUseUrl(any, imageView, ImageDownloaderClass.mid, onImageDownloadedReturn, isUseCache, onlyReadLocalCache);
            }

        }else{
            if(any.length() == 32){
                ImageDownloader.getInstance().download(any, imageView, ImageDownloaderClass.mid, onImageDownloadedReturn, isUseCache, onlyReadLocalCache);
            }else{
                if(any.trim().isEmpty()){
                    any = "-1";
                }
                ImageDownloader.getInstance().download(Integer.parseInt(any), imageView, ImageDownloaderClass.mid, onImageDownloadedReturn, isUseCache, onlyReadLocalCache);
            }
        }
    }

    public void loadMidImageUnlimted(String any, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn){
        loadMidImageUnlimted(any, imageView,onImageDownloadedReturn, true, false);
    }
    public void loadMidImageUnlimted(String any, ImageView imageView, boolean onlyReadLocalCache, OnImageDownloadedReturn onImageDownloadedReturn){
        loadMidImageUnlimted(any, imageView,onImageDownloadedReturn, true, onlyReadLocalCache);
    }



    public void saveUserObject(UserObject userObject) {
        if (userObject != null) {
            // Stored with Java serialization in the cache folder under the name "u". A null user
            // is not written.
            saveObject(getCacheDir().toString(),user_data_name, userObject);
        }
    }

    public UserObject getUserObject() {
        // readObject turns every read error into null, so a corrupt or missing file reads as
        // logged out.
        UserObject userObject = (UserObject) readObject(getCacheDir().toString(),user_data_name);
        return userObject;
    }

    public boolean isLogin() {
        return getUserObject() != null;
    }

    public boolean checkNetWorkConnected(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return  (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }
    public void deleteUserData(){
        // Removes the user and favourites files. A missing file is skipped by deleteFile's exists
        // check.
        String filePath = getCacheDir().toString();
        deleteFile(filePath, user_data_name);
        deleteFile(filePath, collectListName);
    }

    private void deleteFile(String filePath, String fileName){
        File file = new File(filePath+"/"+fileName);
        if(file.exists()&&file.isFile()){
            file.delete();
        }
    }

    public Drawable getRoundedDrawable(Bitmap bitmap){
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        // A corner radius of half the intrinsic height turns a square bitmap into a circle. For
        // example, 120 px high gives radius 60 in integer division.
        roundedBitmapDrawable.setCornerRadius(roundedBitmapDrawable.getIntrinsicHeight()/2);
        roundedBitmapDrawable.setAntiAlias(true);
        return  roundedBitmapDrawable;
    }
    public void downloadHeadImage(int user_id,ImageView imageView,OnImageDownloadedReturn onImageDownloadedReturn){
        // The user id fills the %d in the path appended to BASE_URL. The image is loaded with
        // caching turned off.
        String url = ConnectServerObject.BASE_URL+"tour/user/%d/head.jpg";
        url = String.format(url, user_id);
        loadMidImageUnlimted(url, imageView, onImageDownloadedReturn ,false);
    }
    public void saveObject(String filePath, String fileName, Object o) {
        // Overwrites the file using Java serialization. Null arguments skip the write, and IO
        // errors are only printed. An object that is not Serializable makes writeObject throw
        // NotSerializableException, an IOException that is caught here too.
        if(filePath != null&&fileName!=null&&o!=null) {
            File file = getFile(filePath,fileName);
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                objectOutputStream.writeObject(o);
                objectOutputStream.flush();
                objectOutputStream.close();
                fileOutputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    public Object readObject(String filePath,String fileName){
        // Returns null for a missing, corrupt or unreadable file or an unknown class.
        // try-with-resources closes the file stream in every case.
        Object object = null;
        File file = getFile(filePath,fileName);
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            object = objectInputStream.readObject();
            objectInputStream.close();
        }catch (FileNotFoundException fe){
            Log.e("readObject","FileNotFoundException");
        }catch (StreamCorruptedException se){
            Log.e("readObject","StreamCorruptedException");
        }catch (IOException ie){
            Log.e("readObject","IOException");
        }catch (ClassNotFoundException ce){
            Log.e("readObject","ClassNotFoundException");
        }
        return object;
    }

    private File getFile(String filePath, String fileName){
        File path = new File(filePath);
        // mkdir creates only the last folder level. If the parent is missing, the later stream
        // open fails and the caller's catch handles it.
        if(!path.exists()){
            path.mkdir();
        }
        File file = new File(path.toString()+"/"+fileName);
        return file;
    }

    public void saveCollectList(Map<String, CollectReturnObject> collectList){
        if(collectList!=null) {
            saveObject(getCacheDir().toString(),collectListName,collectList);
        }
    }
    public Map<String, CollectReturnObject> getCollectList(){
        // The cast requires the stored object to be a HashMap or null.
        return (HashMap<String, CollectReturnObject>)readObject(getCacheDir().toString(),collectListName);
    }
    public void addCollectToCollectList(CollectReturnObject collectReturnObject){
        // Reads, updates and rewrites the whole map on each call. The key is "typeId,complexId",
        // so type 2 with complex 15 gives "2,15", and a later entry with the same key replaces the
        // earlier one.
        Map<String, CollectReturnObject> collectList = getCollectList();
        if(collectList == null){
            collectList = new HashMap<String, CollectReturnObject>();
        }
        collectList.put(collectReturnObject.getObject_type_id()+","+collectReturnObject.getComplex_id(), collectReturnObject);
        saveCollectList(collectList);
    }
    public void removeCollectFromCollectList(int object_type_id,int complex_id){
        // Uses the same key format as addCollectToCollectList. Without a stored map nothing is
        // written.
        Map<String, CollectReturnObject> collectList = getCollectList();
        if(collectList != null) {
            collectList.remove(object_type_id+","+complex_id);
            saveCollectList(collectList);
        }
    }


    public String getStorageAudioTourPathString() {
        return Environment.getExternalStorageDirectory().toString()+"/AudioTour";
    }

    /**
     * @return true 移动网络, false WIFI或没网
     */

    public boolean isMobileNetwork() {
        boolean isMobileNetwork = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                int type = networkInfo.getType();
                if (type == ConnectivityManager.TYPE_MOBILE) {
                    isMobileNetwork = true;
                }
            }
        }
        return isMobileNetwork;
    }
    /**
     * 我去过了的
     */
    private List<String> getWOQUGUOList(){
        // Returns a fresh list copied from the cache file, or an empty list when the file is
        // missing or unreadable.
        List<String> list = new ArrayList<>();
        List<String> old = (List<String>) readObject(getCachePath(),woquguo_file);
        if(old != null && old.size() > 0){
            list.clear();
            list.addAll(old);
        }
        return list;
    }
    public void addWOQUGUO(int type,int id){
        // The key is "type_id", so 2 and 15 give "2_15". A repeated call appends the same key
        // again, and checkIsWOQUGUO still finds it because it stops at the first match.
        String key = String.format("%d_%d",type, id);
        List<String> list = getWOQUGUOList();
        list.add(key);
        saveObject(getCachePath(), woquguo_file, list);
    }

    public boolean checkIsWOQUGUO(int type,int id){
        boolean isExist = false;
        String key = String.format("%d_%d",type, id);
        List<String> list = getWOQUGUOList();
        for(int i = 0;list != null && list.size() > 0 && i < list.size() && !isExist; i++){
            String existString = list.get(i);
            if(existString.equals(key)){
                isExist = true;
            }
        }
        return isExist;
    }

    public int getMonth(){
        // The "M" pattern gives the month as 1 to 12 without a leading zero, which
        // Integer.parseInt accepts.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M", Locale.getDefault());
        int nowMonth = Integer.parseInt(simpleDateFormat.format(new Date(System.currentTimeMillis())));
        return nowMonth;
    }


    /** 获取当前城市ID */

    public int getLastKnownLocationCityId() {
        // Returns -1 when no city has been saved. getMainTourData and getWorldTourData look that
        // id up as type 0.
        return   getInstance().getSharedPreferences("last_location_id", 0).getInt("last_location_id",-1);
    }

    public void saveLastKnownLocationCityId(int cityId){
        // Ids of 0 or less are ignored, so a failed lookup cannot overwrite a stored city.
        if(cityId > 0){
            SharedPreferences sharedPreferences = getInstance().getSharedPreferences("last_location_id",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("last_location_id", cityId);
            editor.apply();
        }
    }

    public void initSystemParam() {
        // Resource unzipping and InitTask run in the background. The resets below run
        // synchronously, so the background jobs may still be running when this method returns.
        new Thread(new ResourceUnzipRunnable()).start();

        FloatWindowService.stopSpeakService();

        new InitTask().execute(null, null, null);

        GlobalParam mGlobalParam = GlobalParam.getInstance();
        // Zeroing lat/lng makes every non-zero check in this class treat the position as unknown
        // until a new fix arrives. An accuracy of -1 marks the last accuracy as unknown.
        mGlobalParam.setLastLat(0);
        mGlobalParam.setLastLng(0);
        mGlobalParam.setLastAccuracy(-1);
        mGlobalParam.setLastTimer(0);

        AmapWifiInfo mAmapWifiInfo = GlobalParam.getInstance().getAmapWifiInfo();
        mAmapWifiInfo.setLastTimer(0);
        mAmapWifiInfo.setLat(0);
        mAmapWifiInfo.setLng(0);
        mAmapWifiInfo.setAccuracy(-1);

        GlobalParam.getInstance().getAppMainSceneType();

        // The TTS service is fetched through getTtsServcie, so one is created if quitApplication
        // had cleared it.
        MyApp.getInstance().getTtsServcie().appRestartConfig();
        MyApp.getInstance().getTtsServcie().changePlayMode();
    }

    public class InitTask extends AsyncTask<Object, Object, Object> {

        /**
         * In the background, this creates the TourAutoPlayMarker.c path if missing, seeds
         * range_play when it is 0 or unset, runs AssetsUtil.checkAssetFileCopy, and copies the
         * mainresourse asset tree only when the main resource folder does not exist yet.
         */
        @Override
        protected Object doInBackground(Object[] arrParams) {

            String assentmaindir="mainresourse";

            Log.e("zzy", "in InitTask().execute begin");
            if (!new File(DefinitionAdv.getFootfolder() + "TourAutoPlayMarker.c").exists()) {
                try {
                       FileUtil.createFolders(DefinitionAdv.getFootfolder() + "TourAutoPlayMarker.c");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            SharedPreferences preferences = getSharedPreferences("ifremind", 0);
            int autoPlayTimer = preferences.getInt("range_play", 0);
            if (autoPlayTimer == 0) {
                SharedPreferences.Editor editor = preferences.edit();
                // The default is iTickCount × iTickValue / 2 in integer arithmetic. If those were
                // 10 and 100, range_play would become 500.
                editor.putInt("range_play", AudioTourSetActivity.iTickCount * AudioTourSetActivity.iTickValue / 2);
                editor.commit();
            }

            AssetsUtil.checkAssetFileCopy();

            if(!FileUtil.fileExist(DefinitionAdv.getMainResourcefolder())) {

                CopyAssets(assentmaindir, DefinitionAdv.getMainResourcefolder());
            }
            Log.e("zzy", "in InitTask().execute end");
            return null;
        }

    }

    private void CopyAssets(String assetDir, String dir) {

        // Names without '.' are treated as folders and recursed into. Existing files are skipped,
        // so a rerun only fills gaps. The destination folder is created first. A listing error
        // ends the call silently.
        String[] files;
        try {
            // A listing error ends the call without copying anything.
            files = getResources().getAssets().list(assetDir);
        } catch (IOException e1) {
            return;
        }
        File mWorkingPath = new File(dir);
        mWorkingPath.mkdirs();

        for (int i = 0; i < files.length; i++) {
            try {
                String fileName = files[i];
                // we make sure file name not contains '.' to be a folder.
                if (!fileName.contains(".")) {
                    // At the root, assetDir is empty, so child paths are built without a leading
                    // "/".
                    if (0 == assetDir.length()) {
                        CopyAssets(fileName, dir + fileName + "/");
                    } else {
                        CopyAssets(assetDir + "/" + fileName, dir + "/"
                                + fileName + "/");
                    }
                    continue;
                }
                File outFile = new File(mWorkingPath, fileName);
                if (outFile.exists())
                    continue;
                InputStream in = null;
                if (0 != assetDir.length())
                    in = getAssets().open(assetDir + "/" + fileName);
                else
                    in = getAssets().open(fileName);
                OutputStream out = null;
                try {
                    out = new FileOutputStream(outFile);

                    // Transfer bytes from in to out
                    byte[] buf =new byte[1024];
                    int len;
                    // Copies in 1024-byte chunks until read returns 0 or -1.
                    while ((len = (in.read(buf))) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    // The input stream is closed even when creating the output file fails. The
                    // output stream is closed only if it was opened.
                    in.close();
                    if (out != null) out.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

}
