/*
 * Splash screen that loads home-page data, prefetches its thumbnails, renews the stored login and
 * then opens MainActivity. Loading starts on the first of two triggers: a location broadcast, or a
 * 4000 ms fallback. startLoadHomePage uses a cache file younger than two hours, or else asks the
 * server; either path feeds initIndexPagePictures, which queues missing images in downList and
 * starts one download thread per image. Completion broadcasts drain downList through
 * downImageFinish, and a 6000 ms timer covers downloads that never report; the isDownFinish flag
 * lets only the first of these two paths call tryToLogin. Every login outcome ends in
 * gotoMainActivity, which passes on isGetNewData and isNeedReLogin.
 */
package com.alnora.hnhs.total;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.NewGuidMapActivity_SdkMapNew;
import com.alnora.hnhs.R;
import com.alnora.hnhs.happytour.utils.DebugTool;
import com.alnora.hnhs.runnable.DownImageObject;
import com.alnora.hnhs.runnable.NewImageDownloadRunnable;
import com.alnora.hnhs.service.GlobalParam;
import com.alnora.hnhs.total.fragment.MainActivityDataReturn;
import com.alnora.hnhs.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.hnhs.total.model.CityObject;
import com.alnora.hnhs.total.model.RecommendObject;
import com.alnora.hnhs.total.model.RouteObject;
import com.alnora.hnhs.total.model.SceneObject;
import com.alnora.hnhs.total.model.ThemePlayObject;
import com.alnora.hnhs.total.model.TopRecommendObject;
import com.alnora.hnhs.total.model.UserObject;
import com.alnora.hnhs.total.network.GetAllDataAsyncTask;
import com.alnora.hnhs.total.network.LoginAsyncTask;
import com.alnora.hnhs.total.network.ServerConnectionReturn2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WorldVersionSplashActivity extends MyActivity {

    /**
     * File name under MyApp's cache path; startLoadHomePage, loadCache, the server callback and
     * the retry click handler all build the same location from it.
     */
    public static final String cacheName = "index_data";
    private LinearLayout ll_no_network;
    /**
     * True once usable data came from the server or the cache; forwarded to MainActivity. If it is
     * still false after the server reply, the no-network panel is shown.
     */
    private boolean isGetNewData = false;
    /**
     * Set only when the stored credentials are rejected at login; forwarded to MainActivity.
     */
    private boolean isNeedReLogin = false;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver stays registered until onDestroy, so a broadcast can arrive after
            // finish(); returning here keeps a finishing screen from starting loads or logins.
            if (isFinishing())
                return;
            String action = intent.getAction();
            DebugTool.getElapseTime("收到 广播。。。" + action);
            if (action.equals("AmapWifiLocationAction")) {
                DebugTool.getElapseTime("收到 定位成功广播。。。");
                Log.e("zzy", "收到 定位成功广播。。。");
                // isLoadData is shared with the 4000 ms fallback in initData, so whichever trigger
                // comes first loads the data and the other is ignored.
                if (!isLoadData) {
                    isLoadData = true;
                    startLoadHomePage();
                }
            } else if (action.equals("NewImageDownAction")) {
                // URL of the finished download; it is matched against the downUrl of the entries
                // in downList.
                String downUrl = intent.getStringExtra("NewImageDownActionUrl");
                DebugTool.getElapseTime("downUrl=" + downUrl);
                downImageFinish(downUrl);
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugTool.StartTime();
        MyApp.getInstance().initSystemParam();
        // Registering before startWifiLocation means a location broadcast sent after that call
        // already finds the receiver in place.
        registerBoradcastReceiver();
        MyApp.startWifiLocation(this);
        setContentView(R.layout.activity_worldversionsplash);
        ((ProgressBar) findViewById(R.id.progressBar)).setVisibility(View.VISIBLE);
        ll_no_network = (LinearLayout) findViewById(R.id.ll_no_network);
        ll_no_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry happens only when the network check reports a positive value. Deleting
                // the cache file makes startLoadHomePage go to the server instead of retrying a
                // cache that gave no pictures.
                if (MyApp.checkNetworkStatus() > 0) {
                    String cachePath = MyApp.getInstance().getCachePath() + File.separator + cacheName;
                    File file = new File(cachePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    ll_no_network.setVisibility(View.GONE);
                    startLoadHomePage();
                }
            }
        });
        GlobalParam.initialShowSpots(WorldVersionSplashActivity.this);
        // Arms the 4000 ms fallback that starts loading if no location broadcast has done so.
        initData();
    }

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("NewImageDownAction");
        myIntentFilter.addAction("AmapWifiLocationAction");
// 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * Removes the first downList entry whose downUrl matches ignoring case, then loads that image
     * locally. When the list is empty, it logs in unless the timer already has. Example: three
     * queued URLs give sizes 2, 1, 0 after three broadcasts, and the third one triggers
     * tryToLogin. A null URL does nothing.
     */
    private void downImageFinish(String url) {
        Log.e("newTest3", "downImageFinish " + url);
        if (url != null) {
            for (int i = 0; i < downList.size(); i++) {
                if (downList.get(i).downUrl.equalsIgnoreCase(url)) {
                    Log.e("newTest3", "downImageFinish 删除索引：" + i);
                    // The break is needed because removing shifts the later indices; addDownTask
                    // already keeps URLs unique, so one match is enough.
                    downList.remove(i);
                    break;
                }
            }
            // This runs even when the URL matched no entry.
            MyApp.getInstance().loadMidImageUnlimted(url, null, true, null);

            Log.e("newTest3", "downImageFinish  www：" + downList.size());
            if (downList.size() < 1 && !isDownFinish) {
                isDownFinish = true;
                Log.e("newTest3", "downImageFinish 所有下载完成：");
                tryToLogin();
            }
        }
    }

    /**
     * unregisterReceiver can throw if the receiver is not registered, so the error is caught. The
     * timer is cancelled so its task cannot log in and start MainActivity after the screen is
     * destroyed.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            try {
                unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    private int backPressCount = 0;

    /**
     * The first back press shows a toast and consumes the event. Any later press calls
     * quitApplication and then falls through to the default handling. The counter is never reset,
     * so the second press quits no matter how much later it comes.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backPressCount == 0) {
                backPressCount++;

                Toast.makeText(WorldVersionSplashActivity.this, getString(R.string.app_exit_info), Toast.LENGTH_SHORT).show();
                return true;
            } else {
                MyApp.getInstance().quitApplication();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void gotoMainActivity() {
        // After finish() this does nothing, so a late login callback cannot start MainActivity a
        // second time.
        if (!isFinishing()) {
            Intent intent = new Intent(WorldVersionSplashActivity.this, MainActivity.class);
            intent.putExtra("isGetNewData", isGetNewData);
            intent.putExtra("isNeedReLogin", isNeedReLogin);
            startActivity(intent);
            // Empty animations replace the default transition between the two screens.
            overridePendingTransition(R.anim.empty, R.anim.empty);
            finish();
        }
    }

    /**
     * Created only in startDownImage and cancelled in onDestroy.
     */
    Timer timer;
    /**
     * Whichever of downImageFinish or the timer task first finds the downloads done sets this
     * flag, and the other then skips tryToLogin.
     */
    boolean isDownFinish = false;
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Log.e("newTest3", "TimerTask .. " + isDownFinish);
            // Timer threads are not the UI thread, so the check and the login are moved to the
            // main thread, where the broadcast receiver also runs. This keeps every read and write
            // of isDownFinish on one thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (!isDownFinish) {
                        isDownFinish = true;
                        tryToLogin();
                    }
                }
            });
        }
    };

    /**
     * Resets two static flags on NewGuidMapActivity_SdkMapNew, then posts the fallback.
     */
    private void initData() {
        NewGuidMapActivity_SdkMapNew.setEnterGuideUI(false);
        NewGuidMapActivity_SdkMapNew.runGuideGPSCheckStatus = false;

        // The Handler is created on the main thread in onCreate, so the delayed runnable runs
        // there too.
        new Handler().postDelayed(new Runnable() {
            //运行在主线程
            public void run() {
                if (!isLoadData) {
                    startLoadHomePage();
                }
            }
        }, 4000);
    }

    boolean isLoadData = false;
    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms.
     */
    long ExpiredTimer = 2 * 60 * 60 * 1000;//2小时过期

    /**
     * The cache is used only when the file exists, is younger than ExpiredTimer, and loadCache
     * accepts it; otherwise the server is asked. Example: a file written 90 minutes ago has age
     * 5,400,000 < 7,200,000, so the cache is tried; a file three hours old sends the request to
     * the server.
     */
    public void startLoadHomePage() {
        // Set here as well, so the retry click path also blocks a later fallback or location
        // trigger.
        isLoadData = true;

        Log.e("zzy", "****startLoadHomePage ...");
        DebugTool.getElapseTime("****startLoadHomePage ...");

        String cachePath = MyApp.getInstance().getCachePath() + File.separator + cacheName;
        File file = new File(cachePath);
        if (file.exists()) {
            long cacheAge = System.currentTimeMillis() - file.lastModified();
            if (cacheAge < ExpiredTimer) {
                if (loadCache())
                    return;
            }
        }

        GetAllDataAsyncTask getAllDataAsyncTask = new GetAllDataAsyncTask(MyApp
                .getInstance().getMonth(), new ServerConnectionReturn2() {
            @Override
            public void ServerConnectionReturn2(Object object) {
                MainActivityDataReturn mainActivityDataReturn = (MainActivityDataReturn) object;
                int status = mainActivityDataReturn.getStatus();
                MyApp.saveLogAbsolute("status=" + status + " " + MainActivityDataReturn.STATUS_OK, "amapwifi.log");

                DebugTool.getElapseTime("****ServerConnectionReturn2 called ...");
                // On success the lists are saved, which gives the cache a fresh modification time,
                // and thumbnails are prefetched. On failure the cache is read whatever its age.
                if (status == MainActivityDataReturn.STATUS_OK) {
                    List<Object> lists = mainActivityDataReturn.getLists();
                    File file = new File(MyApp.getInstance().getCachePath());
                    file.delete();

                    saveObject(lists, MyApp.getInstance().getCachePath(), cacheName);
                    isGetNewData = true;
                    DebugTool.getElapseTime("****ServerConnectionReturn2 called 1 ...");
                    initIndexPagePictures(lists);
                } else {
                    // The return value overrides the flag loadCache sets on its own: a cached list
                    // without recommendations counts as no data.
                    isGetNewData = loadCache();
                }
                DebugTool.getElapseTime("****ServerConnectionReturn2 called 2...");

                // On this path no login or navigation follows, so the splash stays until the user
                // taps the retry panel.
                if (!isGetNewData) {
                    Log.e("zhouxi", "5555554");
                    ll_no_network.setVisibility(View.VISIBLE);
                }
            }
        }, null);
        getAllDataAsyncTask.execute();
    }

    /**
     * getObject reads the saved list. The cache is accepted only if it has more than two entries
     * and entry 1, the recommendations, is non-empty; acceptance also starts the image prefetch.
     */
    private boolean loadCache() {
        List<Object> lists = (List<Object>) getObject(MyApp
                .getInstance().getCachePath(), cacheName);
        if (lists != null) {
            isGetNewData = true;
            if (lists.size() > 2) {
                List<RecommendObject> recommendObjectList = (List<RecommendObject>) lists
                        .get(1);
                if (recommendObjectList != null && recommendObjectList.size() > 0) {
                    initIndexPagePictures(lists);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Expects entry 0 to hold top recommendations, 1 recommendations, 2 cities and 3 theme plays,
     * trimmed to 2, 5, 6 and 6 items. Theme-play images are only loaded from local storage; the
     * other three kinds are queued for download. A null or empty list goes straight to login.
     */
    private void initIndexPagePictures(List<Object> lists) {
        if (lists != null && lists.size() > 0) {
            List<TopRecommendObject> topRecommendObjectList = (List<TopRecommendObject>) lists
                    .get(0);
            List<RecommendObject> recommendObjectList = (List<RecommendObject>) lists
                    .get(1);
            List<CityObject> cityObjectList = (List<CityObject>) lists.get(2);
            List<ThemePlayObject> themePlayObjectList = (List<ThemePlayObject>) lists
                    .get(3);

            // getSomeList empties each original list, so after this call the sublists inside lists
            // are empty and the trimmed copies live only in these locals.
            topRecommendObjectList = (List<TopRecommendObject>) getSomeList(
                    topRecommendObjectList, 2);
            recommendObjectList = (List<RecommendObject>) getSomeList(
                    recommendObjectList, 5);
            cityObjectList = (List<CityObject>) getSomeList(cityObjectList, 6);
            themePlayObjectList = (List<ThemePlayObject>) getSomeList(
                    themePlayObjectList, 6);

            List<String> imgList = new ArrayList<String>();

            getImageNameString(imgList,
                    themePlayObjectList);
            for (String string : imgList) {
                MyApp.getInstance().loadMidImageUnlimted(string, null, true, null);
            }

            // Cleared before refilling, so a retry starts with an empty queue.
            downList.clear();

            Log.e("newTest3", "topRecommendObjectList\t");
            getImageDownObject(topRecommendObjectList);
            Log.e("newTest3", "recommendObjectList\t");
            getImageDownObject(recommendObjectList);
            Log.e("newTest3", "cityObjectList\t");
            getImageDownObject(cityObjectList);

            startDownImage();
        } else {
            tryToLogin();
        }

    }

    /**
     * With nothing to download, the stored login is renewed and MainActivity opens. Otherwise a 6000 ms timer opens it
     * even if some downloads never report back. Each download runs on its own thread, and its
     * completion arrives as the NewImageDownAction broadcast with the URL.
     */
    private void startDownImage() {
        // With nothing to download, the login runs at once and no timer is started.
        if (downList.size() < 1) {
            Log.e("newTest3", "无图片下载异常\t");
            tryToLogin();
        } else {
            timer = new Timer();
            // Scheduled before the threads start, so the fallback is in place even if every
            // download fails.
            timer.schedule(task, 6000);

            for (int i = 0; i < downList.size(); i++) {
                Log.e("newTest3", downList.get(i).downUrl + "  path " + downList.get(i).savePath);
                DebugTool.getElapseTime(downList.get(i).downUrl + "  path " + downList.get(i).savePath);
                new Thread(new NewImageDownloadRunnable(downList.get(i).downUrl, downList.get(i).savePath)).start();
            }
        }
    }

    /**
     * Loads images one at a time by recursion: each callback, success or failure, drops the head
     * and continues, and an empty list leads to tryToLogin. Unless the network check returns
     * exactly 1, only local copies are used.
     */
    private void getImage(final List<String> list) {
        boolean onlyUseLocal = false;
        if (MyApp.checkNetworkStatus() != 1) {
            onlyUseLocal = true;
        }

        if (list.size() > 0) {
            MyApp.getInstance().loadMidImageUnlimted(list.get(0), null, onlyUseLocal, new OnImageDownloadedReturn() {
                @Override
                public void onSuccess(Bitmap bmp, ImageView iv, boolean isFromMemory) {
                    DebugTool.getElapseTime("****dwnloaded..." + list.get(0));
                    list.remove(0);
                    getImage(list);
                }

                @Override
                public void onFailed() {
                    list.remove(0);
                    getImage(list);
                }
            });
        } else
            tryToLogin();
    }

    /**
     * Returns a new list with the first count items, or with all items if there are fewer, then
     * clears old. Example: size 8 with count 5 returns items 0–4; size 3 with count 6 returns all
     * 3. In both cases old ends up empty.
     */
    private List<? extends Object> getSomeList(
            List<? extends Object> old, int count) {
        List<Object> list = new ArrayList<Object>();
        if (count <= old.size()) {
            for (int i = 0; i < count; i++)
                list.add(old.get(i));
        } else {
            list.addAll(old);
        }
        old.clear();
        return list;
    }

    /**
     * Picks the image value for each known model type; objects of other types and null values are
     * skipped.
     */
    private void getImageNameString(List<String> toList,
                                    List<? extends Object> source) {
        if (toList != null && source != null)
            for (int i = 0; i < source.size(); i++) {
                Object object = source.get(i);
                String img = null;
                if (object instanceof TopRecommendObject) {
                    TopRecommendObject topRecommendObject = (TopRecommendObject) object;
                    img = topRecommendObject.image;
                } else if (object instanceof SceneObject) {
                    SceneObject sceneObject = (SceneObject) object;
                    img = sceneObject.getThumb_file_md5();
                } else if (object instanceof CityObject) {
                    CityObject cityObject = (CityObject) object;
                    img = cityObject.getThumb_file_md5();
                } else if (object instanceof ThemePlayObject) {
                    ThemePlayObject themePlayObject = (ThemePlayObject) object;
                    img = themePlayObject.thumb_file_md5;
                } else if (object instanceof RouteObject) {
                    RouteObject routeObject = (RouteObject) object;
                    img = routeObject.getThumb_file_md5();
                } else if (object instanceof RecommendObject) {
                    img = ((RecommendObject) object).thumb_file_md5;
                }
                if (img != null)
                    toList.add(img);
            }

    }


    /**
     * Downloads still pending: filled by addDownTask, drained by downImageFinish, and cleared on
     * each picture pass.
     */
    public List<DownImageObject> downList = new ArrayList<DownImageObject>();

    /**
     * A URL already queued (ignoring case) is dropped. If a file already exists at savePath,
     * nothing is downloaded and the image is loaded locally by its md5 instead, so only missing
     * files reach the download threads.
     */
    private void addDownTask(DownImageObject mDownImageObject) {
        if (mDownImageObject != null) {
            for (int i = 0; i < downList.size(); i++) {
                if (downList.get(i).downUrl.equalsIgnoreCase(mDownImageObject.downUrl)) {
                    Log.e("newTest3", "");
                    return;
                }
            }
            String path = mDownImageObject.savePath;

            if (!new File(path).exists()) {
                downList.add(mDownImageObject);
            } else {
                MyApp.getInstance().loadMidImageUnlimted(mDownImageObject.md5, null, true, null);
            }
        }
    }

    private List<String> md5s = new ArrayList<String>();

    /**
     * Builds a download entry from each item's image value through
     * GlobalParam.createDownImageObject. A null result is skipped; every non-null entry records
     * its md5 in md5s and is passed to addDownTask.
     */
    private void getImageDownObject(List<? extends Object> source) {
        if (source != null)
            for (int i = 0; i < source.size(); i++) {
                DownImageObject mDownImageObject = new DownImageObject();
                Object object = source.get(i);
                if (object instanceof TopRecommendObject) {
                    TopRecommendObject topRecommendObject = (TopRecommendObject) object;
                    mDownImageObject = GlobalParam.createDownImageObject(topRecommendObject.image);
                } else if (object instanceof SceneObject) {
                    SceneObject sceneObject = (SceneObject) object;
                    mDownImageObject = GlobalParam.createDownImageObject(sceneObject.getThumb_file_md5());
                } else if (object instanceof CityObject) {
                    CityObject cityObject = (CityObject) object;
                    mDownImageObject = GlobalParam.createDownImageObject(cityObject.getThumb_file_md5());
                } else if (object instanceof ThemePlayObject) {
                    ThemePlayObject themePlayObject = (ThemePlayObject) object;
                    mDownImageObject = GlobalParam.createDownImageObject(themePlayObject.thumb_file_md5);
                } else if (object instanceof RouteObject) {
                    RouteObject routeObject = (RouteObject) object;
                    mDownImageObject = GlobalParam.createDownImageObject(routeObject.getThumb_file_md5());
                } else if (object instanceof RecommendObject) {
                    mDownImageObject = GlobalParam.createDownImageObject(((RecommendObject) object).thumb_file_md5);
                }
                if (mDownImageObject != null) {
                    md5s.add(mDownImageObject.md5);
                    addDownTask(mDownImageObject);
                }
            }
    }


    /**
     * For a logged-in user, the stored type, phone, password and device id are sent again. Every
     * outcome opens MainActivity: success caches the returned user, a network error goes on
     * unchanged, and a rejection sets isNeedReLogin. Without a login, MainActivity opens directly.
     */
    private void tryToLogin() {
        boolean isLogin = MyApp.getInstance().isLogin();
        if (isLogin) {
            UserObject userObject = MyApp.getInstance().getUserObject();
            int u_type = userObject.getU_type();
            String name = userObject.getUser_phone();
            String pw = userObject.getPw();
            LoginAsyncTask loginAsyncTask = new LoginAsyncTask(u_type, name,
                    pw, MyApp.getInstance().getDeviceIdOrMac());
            loginAsyncTask.setLoginInterface(new LoginAsyncTask.LoginInterface() {

                @Override
                public void netWorkError(int errorCode) {
                    gotoMainActivity();
                }

                @Override
                public void loginSuccess(UserObject userObject) {
                    // 缓存UserObject
                    MyApp.getInstance().saveUserObject(userObject);
                    gotoMainActivity();
                }

                @Override
                public void loginFailed(int errorCode) {
                    isNeedReLogin = true;
                    gotoMainActivity();
                }
            });
            loginAsyncTask.execute();
        } else
            gotoMainActivity();
    }
}
