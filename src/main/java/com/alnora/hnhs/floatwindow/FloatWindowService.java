/*
 * Android service that decides, on each matching broadcast, whether to speak a border announcement
 * or run spot narration. autoTourControlInit debounces broadcasts. autoTourControl then checks the
 * speak flag, location accuracy, the auto-play setting, call, recording and analog-play states,
 * and media playback before trying a border announcement for the current app mode. When no border
 * is played, AutoTourTask builds play points from all tour data off the main thread and updates
 * the playlist. Static helpers keep the last six location fixes to judge fix quality, and a list
 * of scene tips that tracks which sub-scenes the position is inside.
 */
package com.alnora.hnhs.floatwindow;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.NewGuidMapActivity_SdkMapNew;
import com.alnora.hnhs.data.CityObject;
import com.alnora.hnhs.data.ITourData;
import com.alnora.hnhs.data.SceneObject;
import com.alnora.hnhs.data.SceneTipObject;
import com.alnora.hnhs.data.SubObject;
import com.alnora.hnhs.happytour.utils.DefinitionAdv;
import com.alnora.hnhs.happytour.utils.GenUtil;
import com.alnora.hnhs.rangeaudio.PointTag;
import com.alnora.hnhs.service.GeoCoordinate;
import com.alnora.hnhs.service.GlobalParam;
import com.alnora.hnhs.service.LocalLocationService;
import com.alnora.hnhs.trace.DateUtil;
import com.alnora.hnhs.trace.TracePointFilter;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FloatWindowService extends Service {
    private String TAG = "FloatWindowService";

    /**
     * Capacity of lastLocationList. isBadLocation needs exactly this many inaccurate entries, so
     * with fewer than six cached fixes a location is never judged bad.
     */
    static final int maxCacheNum = 6;

    /**
     * Gate for all narration in autoTourControl; only startSpeakService and stopSpeakService
     * change it.
     */
    private static boolean bSpeakServiceStart = false;

    /**
     * 以下是播报参数
     */
    //播报半径,米
    public static int setplayRadio = 20;
    // 触发自动播报的精度
    public static int maxAutoPlayDist = -1;
    /**
     * Recent fixes ordered oldest first, newest last, capped at maxCacheNum by addLocationData.
     */
    private static List<GeoCoordinate> lastLocationList = new ArrayList<GeoCoordinate>();
    /**
     * Entries are added by checkSceneTipList with status 100 when the position enters a sub-scene,
     * and removed when it leaves.
     */
    public static List<SceneTipObject> sceneTipList = new ArrayList<SceneTipObject>(); // 景区提示语列表

    /**
     * 以下是记录数值
     */
    // 边界事件历史记录
    private static int iBorderPlayCnt = 0;
    // 景点事件历史记录
    private static int iSpotPlayCnt = 0;
    /**
     * Overwritten with GlobalParam's last timer on each autoTourControl pass that gets past the
     * speech check.
     */
    private static long lLastTimer = 0;
    private static double dLastLat = 0;
    private static double dLastLng = 0;

    private static String strPackageName = "";

    private BroadcastReceiver mBroadcastReceiver; // 广播接收者
    /**
     * Time of the last broadcast that was let through; autoTourControlInit drops any broadcast
     * within 500 ms of it.
     */
    public static long lastTimerAction = 0; // 开始事件的延迟

    // 上一次是否为边界播报
    private static boolean isLastBorderPlay = false;

    /**
     * Counts AutoTourTask runs; it only appears in log lines.
     */
    private static int iTestCount = 0;

    public static void startSpeakService() {
        bSpeakServiceStart = true;
        MyApp.saveLog("startSpeakService()=" + bSpeakServiceStart, "bSpeakServiceStart.log");
    }

    public static void stopSpeakService() {
        bSpeakServiceStart = false;
        MyApp.saveLog("stopSpeakService()=" + bSpeakServiceStart, "bSpeakServiceStart.log");
    }

    public static void clearLocationData() {
        lastLocationList.clear();
    }

    /**
     * Acts as a sliding window: with six fixes cached, adding a seventh drops index 0. A null
     * coordinate is ignored.
     */
    public static void addLocationData(GeoCoordinate coord) {
        if (coord != null) {
            if (lastLocationList.size() >= maxCacheNum) {
                lastLocationList.remove(0);
            }
            lastLocationList.add(coord);
        }
    }

    /**
     * Scans newest to oldest and returns false as soon as a GPS fix is younger than
     * LocalLocationService.getMinTimer. Non-GPS fixes are skipped, and an empty list returns true.
     */
    public static boolean isBadGps() {
        for (int j = lastLocationList.size() - 1; j >= 0; j--) {
            GeoCoordinate coord = lastLocationList.get(j);
            if (coord.isGps()) {
                if (DateUtil.getMillis() - coord.getTimer() < LocalLocationService.getMinTimer()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * True only once maxAutoPlayDist is resolved (above 0) and all six cached fixes are worse than
     * it. For example, with a limit of 60, six fixes at accuracy 80 give true, but five such fixes
     * give false.
     */
    public static boolean isBadLocation() {
        if (maxAutoPlayDist > 0) {
            int badLocationNum = 0;
            for (int j = 0; j < lastLocationList.size(); j++) {
                if (maxAutoPlayDist < lastLocationList.get(j).getAccuracy()) {
                    badLocationNum++;
                }
            }
            if (badLocationNum == maxCacheNum) {
                return true;
            }
        }

        return false;
    }

    /**
     * Accuracy of the newest cached fix, or 0 when nothing is cached.
     */
    public static int getBadAccuracy() {
        if (lastLocationList.size() < 1) {
            return 0;
        }
        return lastLocationList.get(lastLocationList.size() - 1).getAccuracy();
    }

    /**
     * After the first call the resolved value is returned directly. Otherwise the foot folder is
     * scanned for a directory named ap_ followed by a number, and the first such directory ends
     * the scan. "ap_45" gives 45, while "ap_x", "ap_0" or no match fall back to 60. listFiles
     * order is unspecified, so with several ap_ folders the winner is not fixed.
     */
    public static int getAutoPlayDist() {
        if (maxAutoPlayDist > 0) {
            return maxAutoPlayDist;
        }

        String footPath = DefinitionAdv.getFootfolder();
        File dir = new File(footPath);
        File[] file = dir.listFiles();
        if (file != null) {
            for (int i = 0; i < file.length; i++) {
                if (file[i].isDirectory() && file[i].getName().startsWith("ap_")) {
                    String s = file[i].getName().substring(3);
                    try {
                        maxAutoPlayDist = Integer.parseInt(s);
                        break;
                    } catch (Exception e) {
                        break;
                    }
                }
            }
        }
        if (maxAutoPlayDist < 1) {
            maxAutoPlayDist = 60;
        }
        return maxAutoPlayDist;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered once per service instance; onDestroy unregisters it.
        registerBoradcastReceiver(); // 绑定广播接收者
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command re-reads the global play radius from the "ifremind" preferences, key
        // range_play, defaulting to 20 metres.
        GenUtil.print(TAG, "FloatWindowService onStartCommand");

        // 保存全局播报范围
        setplayRadio = this.getSharedPreferences("ifremind", 0).getInt("range_play", 20);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Unregistering is wrapped in a try block because unregisterReceiver throws for a receiver
        // that is not registered, and that must not stop the timer cancel and super.onDestroy
        // below.
        if(mBroadcastReceiver != null)
        {
            try {
                unregisterReceiver(mBroadcastReceiver);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    /**
     * 定时器
     */
    private Timer timer;


    /**
     * Starts the shake listener on every tick and records whether the app is on top. In the
     * foreground, lastTimer advances to GlobalParam's time when that is later. The first
     * foreground tick after a background period resets the location success count. Holds the class
     * lock while doing this.
     */
    class RefreshTask extends TimerTask {
        @Override
        public void run() {
            synchronized (FloatWindowService.class) {
                MyApp.getInstance().startShakeListener();
                if (isHome()) { // 判断是否运行在后台
                    lastHomeMode = true;
                } else {
                    GlobalParam gp = GlobalParam.getInstance();
                    if (lastTimer < gp.getLastTimer())
                        lastTimer = gp.getLastTimer();
                    long timer = DateUtil.getMillis();
                    // Math.abs also catches a lastTimer ahead of the clock. For example, lastTimer
                    // 100000 with a clock of 115000 differs by 15000, which is over 10000, so
                    // lastTimer becomes 115000.
                    if (Math.abs(timer - lastTimer) > 10 * 1000) {
                        lastTimer = timer;
                    }
                    if (lastHomeMode) {
                        // 切换到前台后重置定位成功计数
                        TracePointFilter.locationSuccessNum = 0;
                    }
                    lastHomeMode = false;
                }
            }
        }
    }

    /**
     * Both fields are per instance and touched only by RefreshTask under the class lock.
     */
    private long lastTimer = 0;
    private boolean lastHomeMode = false;

    /**
     * Uses the full MyApp tour data list, not FenceSpot's cache. changeTagList must receive the
     * new points before updatePlayList decides whether to play, and a successful play bumps the
     * spot counter.
     */
    class AutoTourTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... arg0) {
            MyApp app = MyApp.getInstance();

            iTestCount++;
            List<ITourData> iTourDataList = MyApp.getITourDataList();

            Log.e("listtag", "-----》 AutoTourTask iTourDataList.size() " + iTourDataList.size());
            MyApp.saveLogAbsolute("-----》 AutoTourTask iTourDataList.size() " + iTourDataList.size() + " " + iTestCount, "autoTourControl.log");

            ArrayList<PointTag> pointPlayList = app.getPointPlayList(iTourDataList);

            Log.e("listtag", "-----》 AutoTourTask pointPlayList.size() " + pointPlayList.size());
            MyApp.saveLogAbsolute("-----》 AutoTourTask pointPlayList.size() " + pointPlayList.size() + " " + iTestCount, "autoTourControl.log");

            app.changeTagList(pointPlayList);

            boolean bPlayed = app.updatePlayList();
            if (bPlayed) {
                iSpotPlayCnt++;
            }

            return true;
        }
    }

    /**
     * Linear search of sceneTipList by id.
     */
    public static boolean containsSceneTip(int id) {
        for (int i = 0; i < sceneTipList.size(); i++) {
            if (sceneTipList.get(i).getId() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks backwards and removes only the first match found, which is enough because
     * checkSceneTipList never adds an id that is already present.
     */
    public static void removeSceneTip(int id) {
        for (int i = sceneTipList.size() - 1; i >= 0; i--) {
            if (sceneTipList.get(i).getId() == id) {
                sceneTipList.remove(i);
                break;
            }
        }
    }

    /**
     * Synchronized on this instance. The tip list is updated from the fix only when the location
     * is ready and non-zero, but the first entry still at status 100 is returned in every case, or
     * null if there is none.
     */
    public synchronized SceneTipObject checkSceneTipList() {
        if (GlobalParam.getInstance().locationReady()) {
            //获取当前坐标点
            GlobalParam mGlobalParam = GlobalParam.getInstance();
            double lat1 = mGlobalParam.getLastLat();
            double lng1 = mGlobalParam.getLastLng();

            if (lat1 != 0 && lng1 != 0) {

                GeoCoordinate coord = new GeoCoordinate(lat1, lng1);
                List<SubObject> sceneList = null;

                ITourData td = MyApp.getInstance().getMainTourData();
                if (td != null) {
                    if (td instanceof CityObject) {
                        sceneList = ((CityObject) td).subObjectList;
                    } else if (td instanceof SceneObject) {
                        sceneList = ((SceneObject) td).subObjectList;
                    }
                }

                // A missing main tour, or one that is neither city nor scene data, gives size 0,
                // so the loop is skipped and existing tips are kept.
                int size = sceneList == null ? 0 : sceneList.size();
                for (int i = 0; i < size; i++) {
                    if (MyApp.inScene(sceneList.get(i), coord)) {
                        if (!containsSceneTip(sceneList.get(i).getTourId())) {
                            SceneTipObject sto = new SceneTipObject();
                            sto.setId(sceneList.get(i).getTourId());
                            sto.setName(sceneList.get(i).getTourName());
                            sto.setLatitude(sceneList.get(i).getTourLat());
                            sto.setLongitude(sceneList.get(i).getTourLng());
                            // Status 100 is what the final loop looks for, so a new tip is
                            // returned until something changes its status.
                            sto.setPlayStatus(100);

                            sceneTipList.add(sto);
                        }
                    } else {
                        removeSceneTip(sceneList.get(i).getTourId());
                    }
                }
            }
        }

        for (int i = 0; i < sceneTipList.size(); i++) {
            if (sceneTipList.get(i).getPlayStatus() == 100) {
                return sceneTipList.get(i);
            }
        }

        return null;
    }

    // 绑定广播接收者
    public void registerBoradcastReceiver() {
        // 定义Intent过滤器
        IntentFilter myIntentFilter = new IntentFilter();
        // The receiver reacts the same way to both actions; the action is only logged.
        myIntentFilter.addAction(MyApp.getInstance().getPackageName());
        myIntentFilter.addAction(MyApp.strBorderPlayCast);//边界播报广播

        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    // 触发自动播报控制的广播
    {
        // The instance initializer runs before onCreate, so the receiver already exists when
        // registerBoradcastReceiver registers it.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                MyApp.saveLog("mBroadcastReceiver called", "autoTourControl.log");
                // Broadcasts are ignored unless the guide UI flag is set.
                if (NewGuidMapActivity_SdkMapNew.getEnterGuideUI()) {
                    String action = intent.getAction();
                    MyApp.saveLog("触发 action = " + action, "autoTourControl.log");

                    autoTourControlInit();
                }
            }
        };
    }

    /**
     * Debounces broadcasts. Accepted at t=1000, a broadcast at 1300 is dropped (300 is not over
     * 500), but one at 1600 runs (600 over 500). The timestamp moves only when a broadcast is
     * accepted, and only after autoTourControl returns.
     */
    private void autoTourControlInit() {
        // 开始进入景区触发半径的测算
        long thisTimer = DateUtil.getMillis();

        if (thisTimer - lastTimerAction > 500) {
            autoTourControl();

            lastTimerAction = thisTimer;
        } else {
            MyApp.saveLog(" AutoTourTimeDelay之内，不要有两次进入 ", "autoTourControl.log");
        }
    }

    /**
     * 自动播报控制
     *
     */
    private void autoTourControl() {
        // Nothing runs until the speech utility exists, since checkServiceInstalled is called on
        // it further down.
        if (SpeechUtility.getUtility() == null) {
            return;
        } else {
            MyApp.saveLog("SpeechUtility.getUtility() passed ", "autoTourControl.log");

            GlobalParam mGlobalParam = GlobalParam.getInstance();
            lLastTimer = mGlobalParam.getLastTimer();
            MyApp.saveLog("--------------------------  播报控制开始 bSpeakServiceStart=" + bSpeakServiceStart, "autoTourControl.log");
            // 处理播报逻辑
            if (bSpeakServiceStart) {
                MyApp.saveLog("检查进入景区提示播报列表  getLastAccuracy()=" + GlobalParam.getInstance().getLastAccuracy(), "bSpeakServiceStart.log");
                MyApp.saveLog("getAutoPlayDist()=" + getAutoPlayDist(), "autoTourControl.log");
                // Accuracy must lie in [1, getAutoPlayDist()). With the default 60, accuracies of
                // 0 and 60 are skipped and 59 proceeds. The first call here also resolves and
                // caches the threshold.
                if (GlobalParam.getInstance().getLastAccuracy() >= 1
                        && GlobalParam.getInstance().getLastAccuracy() < getAutoPlayDist()) {
                    // 判断全局设置
                    MyApp.saveLog("bSpeakServiceStart=" + bSpeakServiceStart, "autoTourControl.log");
                    boolean isAutoPlay = GlobalParam.getAppAutoPlay();
                    MyApp.saveLog("景区密度大于一定值，自动播报停止 isAutoPlay=" + isAutoPlay, "autoTourControl.log");
                    if (isAutoPlay) {
                        MyApp.saveLog("是否启动模拟播报 isAnalogPlay=" + NewGuidMapActivity_SdkMapNew.isAnalogPlay, "autoTourControl.log");
                        // Narration is skipped during analog play, a phone call, or recording
                        // mode.
                        if (!NewGuidMapActivity_SdkMapNew.isAnalogPlay && !GlobalParam.isCallPhoneStatus && !MyApp.getInstance().recordingMode) {
                            if (MyApp.getInstance().isMediaPlaying()){
                                MyApp.saveLog(" 正在进行播报，直接跳过自动播报 ", "autoTourControl.log");
                            } else{
                                //TTS可用或有网络时
                                if (SpeechUtility.getUtility().checkServiceInstalled()
                                        || MyApp.checkNetworkStatus() != 0) {
                                    boolean isBorderPlay = false;
                                    // App type 1 picks city mode for main scene type 0 and scene
                                    // mode for type 2; any other scene type leaves isBorderPlay
                                    // false. Every other app type uses world mode, with the city
                                    // radius set first.
                                    if (GlobalParam.getCurrentAppType() == 1){
                                        if (GlobalParam.getInstance().getAppMainSceneType() == 0) {
                                            MyApp.setCityModeRadius();
                                            isBorderPlay = MyApp.autoCityPlayMode();
                                            MyApp.saveLog("播报边界控制   city mode called", "autoTourControl.log");
                                        } else if (GlobalParam.getInstance().getAppMainSceneType() == 2) {
                                            isBorderPlay = MyApp.autoScenePlayMode();
                                        }
                                    }else{
                                        MyApp.setCityModeRadius();
                                        isBorderPlay = MyApp.autoWorldPlayMode();
                                    }


                                    MyApp.saveLog("播报边界控制  isBorderPlay=" + isBorderPlay, "autoTourControl.log");
                                    isLastBorderPlay = isBorderPlay;
                                    MyApp.saveLog("isBorderPlay=" + isBorderPlay, "bSpeakServiceStart.log");
                                    // A border announcement ends this pass, so spot narration is
                                    // not started for the same broadcast.
                                    if (isBorderPlay) {
                                        MyApp.setBorderPlayTts(true);
                                        MyApp.saveLog("播报边界而已", "autoTourControl.log");
                                        iBorderPlayCnt++;
                                        return;
                                    } else {
                                        MyApp.saveLog("不是播报边界，继续", "autoTourControl.log");
                                    }
                                }
                                // An AsyncTask instance can execute only once, so a new one is
                                // made per pass; with plain execute, tasks run one after another
                                // on a single background thread.
                                AutoTourTask autoTourTask = new AutoTourTask();
                                autoTourTask.execute(new Object[1]);
                            }
                        }
                    }
                } else {
                    MyApp.saveLog("位置数据没有好，跳过去", "autoTourControl.log");
                }
            }
        }
    }

    /**
     * Returns true when the top task's package differs from this app's package, ignoring case,
     * i.e. the app is not in the foreground.
     */
    public static boolean isHome() {
        ActivityManager mActivityManager = (ActivityManager) MyApp
                .getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
        String pkgName = MyApp.getInstance().getPackageName();

        if (pkgName.equalsIgnoreCase(rti.get(0).topActivity.getPackageName()))
            return false;
        else
            return true;
    }
}
