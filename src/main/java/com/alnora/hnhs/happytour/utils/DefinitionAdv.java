package com.alnora.hnhs.happytour.utils;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.R;
import com.alnora.hnhs.total.imagedownloader.ImageDownloaderClass;

import java.io.File;

/**
 * Paths and fixed settings. Every folder lies under MyApp's AudioTour storage folder; the
 * folder getters create the folder and return it with a trailing separator.
 */
public class DefinitionAdv {
    public static final String SUMMERPALACE_SPOT_BRIEF_FILE = "1.txt";
    public static final String SUMMERPALACE_SPOT_TTS_BRIEF_FILE = "2.txt";
    public static final String SUMMERPALACE_SPOT_IMAGES_FILE = "images.xml";
    public static final String SUMMERPALACE_GUIDE_FILE = "guide.xml";
    public static final String SUMMERPALACE_SPOT_BRIEF_AUDIO = ".mp3";
    public static String AUDIOTOUR_PATH = getRoot();
    public static String SUMMERPALACE_ONSITE_PATH = AUDIOTOUR_PATH + "onsite/";
    /** Name of the destination for the prompt recordings. */
    public static String sScenicName = MyApp.getInstance().getString(R.string.app_name);
    /** Pixel width of a picture in the staggered grid (two columns). */
    public static int spotshowimgwidth = MyApp.getInstance().getResources().getDisplayMetrics().widthPixels / 2;
    /** The practice position set by MyApp.shiftToMyLocation. */
    public static double locationOriginalLat = 0;
    public static double locationOriginalLng = 0;

    private static String getRoot() {
        return MyApp.getInstance().getStorageAudioTourPathString() + File.separator;
    }

    private static String dir(String name) {
        String path = getRoot() + name + File.separator;
        new File(path).mkdirs();
        return path;
    }

    public static String getCityPath(int id) {
        return dir("city" + File.separator + id);
    }

    public static String getScenePath(int id) {
        return dir("scene" + File.separator + id);
    }

    public static String getCountryPath(int id) {
        return dir("country" + File.separator + id);
    }

    public static String getContinentPath(int id) {
        return dir("region" + File.separator + id);
    }

    public static String getSpotPath(String id) {
        return dir("spot" + File.separator + id);
    }

    public static String getThumbPath() {
        return dir("thumb");
    }

    public static String getSmPath() {
        return dir("sm");
    }

    public static String getSSmPath() {
        return dir("ssm");
    }

    public static String getSSm2Path() {
        return dir("ssm2");
    }

    public static String getImageTempPath() {
        return dir("temp");
    }

    public static String getAudioPath() {
        return dir("audio");
    }

    public static String getCityMapTextIconPath() {
        return dir("label" + File.separator + "city");
    }

    public static String getCountryMapTextIconPath() {
        return dir("label" + File.separator + "country");
    }

    public static String getSceneMapTextIconPath() {
        return dir("label" + File.separator + "scene");
    }

    public static String getSpotMapTextIconPath() {
        return dir("label" + File.separator + "spot");
    }

    /** Default marker icon ("scene", "scene_select", "spot_good", "spot_good_select"), copied from assets img/. */
    public static String getSpotCoodDefPath(String name) {
        return dir("marker") + name;
    }

    /** The unpacked resource.zip; no trailing separator. */
    public static String getResourcefolder() {
        return getRoot() + "resource";
    }

    public static String getMainResourcefolder() {
        return getRoot() + "mainresource";
    }

    /** Log and marker folder. */
    public static String getFootfolder() {
        return dir("foot");
    }

    public static String getRestartMarkerPath() {
        return getFootfolder() + "restart.marker";
    }

    public static String getUserInfoPath() {
        return getRoot() + "userinfo.txt";
    }

    public static boolean getDebugStatus() {
        return MyApp.getInstance().getResources().getBoolean(R.bool.debug_log_files);
    }

    /** Text template of the key from the string resources. */
    public static String getStringLang(String key) {
        MyApp app = MyApp.getInstance();
        return app.getString(app.getResources().getIdentifier(key, "string", app.getPackageName()));
    }

    public static void setlocationOriginal(double lat, double lng) {
        locationOriginalLat = lat;
        locationOriginalLng = lng;
    }

    /** Server URL of the image with this md5; size 2 = thumbnail. */
    public static String getImageDownloadUrl(String md5, int size) {
        return ImageDownloaderClass.getImageUrl(md5, size);
    }
}
