/*
 * Runs a started Android service that queues tour data and audio package downloads, hands them one
 * at a time to a SharedDownloader, unzips each finished file and records every entry's state in a
 * SQLite table. Other components talk to it by broadcasts. Static helpers send add, pause and
 * delete requests, one receiver turns these into queue and table changes, and a second receiver
 * reacts to the downloader's progress, success and pause reports. The static waitingList is shared
 * by both receivers, and its head is the entry the current downloader is fetching. Results go back
 * out as progress, success, pause and delete broadcasts, while the static getDownloadList and
 * isThisItemDownload read the table directly.
 */
package com.alnora.hnhs.total.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.total.model.DownloadDataPackageObject;
import com.alnora.hnhs.total.network.ConnectServerObject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

//下载Service
/**
 *
 *下载数据包规则：
 * 页面只相应广播
 * 增加一个下载项目的方式是发送一条广播，写入数据库
 * 数据库状态为等待中
 * 暂停或者删除一个下载的时候发送一条广播
 * 暂停时数据库状态变成暂停，删除时从数据库中删除记录
 * <p>
 *     广播：准备停止一个数据项目的下载需要发送广播DELETE_OBJECT_ACTION  PAUSE_OBJECT_ACTION
 *     状态：DATABASE_STATUS_SUCCESS 下载完成  DATABASE_STATUS_WAITING 等待中  DATABASE_STATUS_PAUSE 暂停中
 */
public class DownloadService extends Service {
    /**
     * Shared by the static query helpers and the instance methods. getSQLiteDatabase opens it
     * lazily and it is not closed anywhere in this class, so it outlives any one service instance.
     */
    private static SQLiteDatabase sqliteDataBase = null;// 数据库对象
    public static final int DOWNLOAD_TYPE_DATA = 0x01;// 下载数据包
    public static final int DOWNLOAD_TYPE_AUDIO = 0x02;// 下载音频包
    /**
     * Queue entries are {tour id, tour type, name, download type} as strings, and index 0 is the
     * entry being downloaded. A tour with both packages has two entries, with the data entry
     * queued before the audio one.
     */
    private static List<String[]> waitingList;// 排队的项目
    private static List<String[]> pauseList;// 被停止的项目
    /**
     * Set true in onStartCommand and false in onDestroy, so it tracks whether the request and
     * downloader receivers are registered.
     */
    public static boolean isServiceStart = false;// Service是否启动的布尔

    /**
     * Values of the status column. The table writers below put the literals 1, 0 and 2 straight
     * into SQL, so these numbers must stay in step with that SQL.
     */
    public static final int DATABASE_STATUS_SUCCESS = 0;// Database 数据库标记传输状态成功
    public static final int DATABASE_STATUS_WAITING = 1;// Database 数据库标记传输状态等待
    public static final int DATABASE_STATUS_PAUSE = 2;// Database 数据库标记传输状态暂停

    /**
     * Sent by the service itself when it starts and when it is destroyed.
     */
    public static final String START_SERVICE_BROADCAST_ACTION = "START_SERVICE_BROADCAST_ACTION";// 开启Service的广播
    public static final String STOP_SERVICE_BROADCAST_ACTION = "STOP_SERVICE_BROADCAST_ACTION";// 关闭Service的广播
    public static final String ADD_OBJECT_DOWNLOAD_ACTION = "ADD_OBJECT_DOWNLOAD_ACTION";// 添加一个下载的广播

    /**
     * The service is only started, never bound, so no binder is returned.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 启动Service
     *
     * @param context
     */
    public static void startDownloadService(Context context) {
        // Starting a service that is already running calls onStartCommand again on the same
        // instance.
        Intent service = new Intent(context, DownloadService.class);
        context.startService(service);
    }

    /**
     * Runs on every startService call. It opens the database first, which creates the download
     * table before any request can arrive. It then makes sure both lists exist, announces the
     * start, and registers the request, downloader and network receivers that onDestroy
     * unregisters.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        isServiceStart = true;
        // 初始化SQL数据库
        getSQLiteDatabase();
        Log.e("DownloadService", "onStartCommand");
        // The lists are static, so queued entries survive a restart of the service for as long as
        // the process lives.
        if (waitingList == null) {
            waitingList = new ArrayList<>();
        }
        if (pauseList == null) {
            pauseList = new ArrayList<>();
        }

        // The start broadcast goes out before the receivers below are registered.
        sendDownloadServiceStartBroadcast();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ADD_OBJECT_DOWNLOAD_ACTION);
        intentFilter.addAction(PAUSE_OBJECT_ACTION);
        intentFilter.addAction(DELETE_OBJECT_ACTION);
        registerReceiver(broadcastReceiver, intentFilter);

        IntentFilter downloaderIntentFilter = new IntentFilter();
        // The downloader's reports arrive under this action, with their kind in the int extra
        // "action" read by downloadBroadcastReceiver.
        downloaderIntentFilter.addAction("SharedDownloader");
        registerReceiver(downloadBroadcastReceiver, downloaderIntentFilter);

        IntentFilter networkChangeIntentFilter = new IntentFilter();
        networkChangeIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkBroadcastReceiver, networkChangeIntentFilter);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The stop is announced first, then the receivers are dropped so that no request or
        // downloader report reaches a destroyed service.
        sendDownloadServiceStopBroadcast();

        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(downloadBroadcastReceiver);
        if (networkBroadcastReceiver != null) {
            unregisterReceiver(networkBroadcastReceiver);
        }
        isServiceStart = false;
        super.onDestroy();
    }

    /**
     * 监听网络状态
     */

    private BroadcastReceiver networkBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only logs. A connectivity change neither restarts nor pauses downloads here; network
            // loss is handled when the downloader reports a pause.
            if (MyApp.checkNetworkStatus() == 1) {
                Log.e("DownloadService", "wifi");
            }
        }
    };

    /**
     * 添加、暂停、删除下载项目的Receive
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ADD_OBJECT_DOWNLOAD_ACTION)) {
                List<DownloadDataPackageObject> downloadDataObj = null;
                // Reads the list that sendAddDownloadBoradcast puts under key "list". A missing
                // bundle or a value of the wrong type throws, the exception is swallowed, and
                // downloadDataObj stays null, so nothing is queued.
                try {
                    Bundle bundle = intent.getExtras();
                    downloadDataObj = (List<DownloadDataPackageObject>) bundle.getSerializable("list");
                } catch (Exception e) {

                }
                if (downloadDataObj != null && downloadDataObj.size() > 0) {
                    // 得到目前下载的等待列表是不是0  如果是0，则立即开始下载
                    boolean startDownloadNow = false;
                    // Only an empty queue starts a download here. Otherwise the current download
                    // keeps running and the new entries wait behind it.
                    if (waitingList.size() == 0) {// 如果没有排队，证明要发起新的下载
                        startDownloadNow = true;
                    }
                    // 循环处理进排队队列
                    for (int i = 0; i < downloadDataObj.size(); i++) {
                        DownloadDataPackageObject object = downloadDataObj.get(i);
                        long audio_size = object.getAudiosize(); // 音频包的大小
                        long data_size = object.getDatasize(); // 数据包的大小
                        int id = object.getId(); // ID
                        String name = object.getName(); // 文件名
                        int type = object.getType(); // 文件类别

                        // A package whose size is zero or less is skipped, so a tour may queue
                        // data only, audio only, both, or nothing. Example: id 7, type 3, data
                        // size 500 and audio size 0 write one waiting row and queue {7, 3, name,
                        // 1}.
                        if (data_size > 0) {
                            // Adding a tour, type and package that already has a row resets that
                            // row to waiting instead of inserting a second one.
                            writeStartStatusTODataBase(id, type, DOWNLOAD_TYPE_DATA, DATABASE_STATUS_WAITING, name, data_size);
                            String[] downloadDataArray = getObjectStringArray(id, type, name, DOWNLOAD_TYPE_DATA);
                            waitingList.add(downloadDataArray);// 0 ID 1 Type 2 name 3DownloadType
                        }
                        if (audio_size > 0) {
                            writeStartStatusTODataBase(id, type, DOWNLOAD_TYPE_AUDIO, DATABASE_STATUS_WAITING, name, audio_size);
                            String[] downloadAudioArray = getObjectStringArray(id, type, name, DOWNLOAD_TYPE_AUDIO);
                            waitingList.add(downloadAudioArray);
                        }
                    }
                    if (startDownloadNow) {
                        prepareDownload();
                    }
                }
            } else if (action.equals(PAUSE_OBJECT_ACTION)) {// 停止下载项目
                Log.e("DownloadService", "暂停");
                // Missing extras give -1, which matches no queued entry. The table update and the
                // pause broadcast below still run.
                int id = intent.getIntExtra("id", -1);
                int type = intent.getIntExtra("type", -1);
                List<Integer> stopList = new ArrayList<>();
                // Entries are matched on id and type only, so the data and audio entries of a tour
                // are paused together.
                for (int i = 0; i < waitingList.size(); i++) {
                    String[] item = waitingList.get(i);
                    String _id = item[0];
                    String _type = item[1];
                    if (_id.equals("" + id) && _type.equals("" + type)) {
                        stopList.add(i);
                    }
                }
                // Indexes are removed from highest to lowest so each removal leaves the lower
                // indexes valid. Example: queue [7/3 data, 7/3 audio, 9/1 data] collects [0, 1],
                // reversed to [1, 0]. After both removals, 9/1 data is the head.
                Collections.reverse(stopList);
                for (Integer integer : stopList) {
                    // intValue() makes this a remove by index rather than a remove of the Integer
                    // object.
                    waitingList.remove(integer.intValue());
                    // Index 0 is the running entry, so its downloader is paused and dropped.
                    // Entries further back only leave the queue.
                    if (integer == 0) {
                        if (sharedDownloader != null) {
                            sharedDownloader.pauseThis();
                        }
                        sharedDownloader = null;
                    }
                }
                // 修改数据库状态
                updatePauseStatusToDataBase(id, type);
                // Starts the new head when the running entry was removed or nothing was running.
                // With an empty queue, prepareDownload just leaves the downloader null.
                if (sharedDownloader == null) prepareDownload();
            } else if (action.equals(DELETE_OBJECT_ACTION)) {// 删除下载项目
                // Same queue removal as a pause, but the tour's rows are deleted from the table
                // instead of being marked paused.
                Log.e("DownloadService", "删除一个");
                int id = intent.getIntExtra("id", -1);
                int type = intent.getIntExtra("type", -1);
                List<Integer> stopList = new ArrayList<>();
                for (int i = 0; i < waitingList.size(); i++) {
                    String[] item = waitingList.get(i);
                    String _id = item[0];
                    String _type = item[1];
                    if (_id.equals("" + id) && _type.equals("" + type)) {
                        stopList.add(i);
                    }
                }
                Collections.reverse(stopList);
                for (Integer integer : stopList) {
                    waitingList.remove(integer.intValue());
                    if (integer == 0) {
                        if (sharedDownloader != null) {
                            sharedDownloader.pauseThis();
                        }
                        sharedDownloader = null;
                    }
                }
                // 从数据库中删除
                removeItemFormDataBase(id, type);
                if (sharedDownloader == null) prepareDownload();
            }
        }
    };

    /**
     * 准备下一次的下载
     */
    private void prepareDownload() {
        // Starts the queue head without removing it. The success handler removes it later, and the
        // progress and success handlers read this same head to know which entry the downloader is
        // working on.
        if (waitingList.size() > 0) {
            String[] item = waitingList.get(0);
            int id = Integer.parseInt(item[0]);
            int type = Integer.parseInt(item[1]);
            String name = item[2];
            int downloadType = Integer.parseInt(item[3]);
            // A new SharedDownloader is made for every entry, and its reports come back through
            // downloadBroadcastReceiver.
            sharedDownloader = new SharedDownloader(this);
            // The URL, the tmp folder and the id_type_datatype.zip name all come from the head
            // entry. The success handler later parses the package type back out of this file name.
            sharedDownloader.download(getFullURL(type, id, downloadType), getTmpPath(), getFileName(id, type, downloadType));
            sharedDownloader.startDownload();
        } else {
            Log.e("DownloadService", "已经下载完了");
            sharedDownloader = null;
        }
    }

    /**
     * Zips are downloaded into a tmp folder under the app's tour storage path, which is where the
     * success handler looks for them.
     */
    private String getTmpPath() {
        return MyApp.getInstance().getStorageAudioTourPathString() + "/tmp";
    }

    /**
     * Example: id 7, type 3, datatype 2 gives 7_3_2.zip. The success handler reads the third
     * underscore-separated part back as the package type.
     */
    private String getFileName(int id, int type, int datatype) {
        return id + "_" + type + "_" + datatype + ".zip";
    }

    /**
     * 返回网址
     *
     * @param type
     * @param id
     * @param datatype
     * @return 返回网址
     */
    private String getFullURL(int type, int id, int datatype) {
        // Parameters arrive as type, id, datatype, but the query fills id first. Example:
        // getFullURL(3, 7, 1) gives BASE_URL + "tour/down?id=7&type=3&datatype=1".
        String method = ConnectServerObject.BASE_URL + "tour/down?id=%d&type=%d&datatype=%d";
        return String.format(method, id, type, datatype);
    }

    // 下载的文件对象
    private SharedDownloader sharedDownloader;
    // 下载的广播Receive
    private BroadcastReceiver downloadBroadcastReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            // The extra "action" is 1 for progress, 2 for success and 3 for pause. A missing extra
            // gives -1, which matches no branch.
            int action = intent.getIntExtra("action", -1);
            if (action == 1) {// 这里是进度
                long allLength = intent.getLongExtra("all", 0);
                long nowLength = intent.getLongExtra("now", 0);

                // Progress is labelled with the queue head. If the queue is empty or an entry does
                // not parse, an exception is thrown and that update is silently dropped.
                try {
                    String[] arr = waitingList.get(0);
                    if (arr != null) {
                        int id = Integer.parseInt(arr[0]);
                        int type = Integer.parseInt(arr[1]);
                        String name = arr[2];
                        int downloadType = Integer.parseInt(arr[3]);
                        sendFileDownloadProgressBroadcast(id, type, downloadType, name, allLength, nowLength);
                    }
                } catch (Exception e) {

                }
            } else if (action == 2) {// 这里是成功
                // Only the file name is taken, so the zip stays in the tmp folder.
                String name = new File(intent.getStringExtra("name")).getName();
                // Example: the name 7_3_2.zip becomes 7_3_2, which splits on "_" into [7, 3, 2],
                // so the archive is unzipped as package type 2. The name therefore needs at least
                // three underscore-separated parts.
                UnZipUtil.unZipFiles(new File(getTmpPath() + "/" + name), Integer.parseInt(name.replace(".zip", "").split("_")[2]));
                // The table update, the success broadcast and the removal all use the queue head,
                // not the reported name, so they rely on the finished file belonging to the head
                // entry.
                if (waitingList.size() > 0) {
                    String[] arr = waitingList.get(0);
                    if (arr != null) {
                        int id = Integer.parseInt(arr[0]);
                        int type = Integer.parseInt(arr[1]);
                        int downloadType = Integer.parseInt(arr[3]);
                        // 修改数据库状态
                        updateSuccessStatusTODataBase(id, type, downloadType);
                        // 发送下载成功广播
                        sendFileDownloadBroadcast(id, type, downloadType);

                        // 解压之后移除掉这个项目
                        waitingList.remove(0);
                    }
                }
                // Starts the next entry, or leaves the downloader null once the queue is empty.
                prepareDownload();
            } else if (action == 3) {// 这里是暂停
                String name = intent.getStringExtra("name");
                Log.e("DownloadService", "暂停" + name);
                // With no network, the whole queue is paused. With a network, prepareDownload
                // restarts the same head entry with a fresh downloader.
                if (MyApp.checkNetworkStatus() == 0) {// 如果没有网络
                    // 把它之前的下载文件暂停掉
                    if (sharedDownloader != null) {
                        sharedDownloader.pauseThis();
                        sharedDownloader = null;
                    }
                    // 清空等待列表，把他们全部暂停
                    Map<String, String> map = new ArrayMap<>();
                    for (int i = 0; i < waitingList.size(); i++) {
                        String[] down = waitingList.get(i);
                        int id = Integer.parseInt(down[0]);
                        int type = Integer.parseInt(down[1]);
                        map.put(id + "_" + type, "");
                    }
                    Iterator<String> iterator = map.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String[] strings = key.split("_");
                        int _id = Integer.parseInt(strings[0]);
                        int _type = Integer.parseInt(strings[1]);
                        updatePauseStatusToDataBase(_id, _type);
                    }
                    // After this the entries exist only as paused rows in the table. An add
                    // broadcast for a tour queues it again and resets its rows to waiting.
                    waitingList.clear();
                    map.clear();
                } else {
                    prepareDownload();
                }


            }
        }
    };

    /**
     * 返回数据组
     *
     * @param id
     * @param type
     * @param name
     * @param downloadType
     * @return 返回数据组
     */
    private String[] getObjectStringArray(int id, int type, String name, int downloadType) {
        // The order {id, type, name, downloadType} is read back by index in both receivers and in
        // prepareDownload.
        return new String[]{id + "", type + "", name, downloadType + ""};
    }

    /**
     * 传入的参数是一个DownloadDataPackageObject列表
     * 方法是把下载的列表加入一个下载队列
     * 如果下载队列正忙的话将下载列表放入等待队列
     * @param context
     * @param downloadDataPackageObjects
     */
    public static void sendAddDownloadBoradcast(Context context, List<DownloadDataPackageObject> downloadDataPackageObjects) {
        // A null or empty list sends nothing. The list is cast to Serializable, so the caller's
        // list type must be serializable at runtime, as ArrayList is.
        if (downloadDataPackageObjects != null && downloadDataPackageObjects.size() > 0) {
            Intent intent = new Intent();
            intent.setAction(ADD_OBJECT_DOWNLOAD_ACTION);
            Bundle bundle = new Bundle();
            bundle.putSerializable("list", (Serializable) downloadDataPackageObjects);
            intent.putExtras(bundle);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Wraps one object in a list so the receiver always gets the list form.
     */
    public static void sendAddDownloadBoradcast(Context context, DownloadDataPackageObject downloadDataPackageObject) {
        if (downloadDataPackageObject != null) {
            List<DownloadDataPackageObject> list = new ArrayList<>();
            list.add(downloadDataPackageObject);
            sendAddDownloadBoradcast(context, list);
        }
    }





    /**
     * Requests to the service. Both carry the int extras id and type, read with -1 as the default.
     */
    public static final String PAUSE_OBJECT_ACTION = "PAUSE_OBJECT_ACTION";// 停止下载项目的广播
    public static final String DELETE_OBJECT_ACTION = "DELETE_OBJECT_ACTION";// 删除下载项目的广播

    /**
     * Reports from the service. Progress and success carry id, type and downloadType; pause and
     * delete carry only id and type.
     */
    public static final String DOWNLOAD_ACTION_PROGRESS = "DOWNLOAD_ACTION_PROGRESS";// 下载中的广播
    public static final String DOWNLOAD_ACTION_SUCCESS = "DOWNLOAD_ACTION_SUCCESS";// 下载成功后的广播
    public static final String DOWNLOAD_ACTION_PAUSE = "DOWNLOAD_ACTION_PAUSE";// 下载暂停的广播
    public static final String DOWNLOAD_ACTION_DELETE = "DOWNLOAD_ACTION_DELETE";// 下载删除的广播

    /**
     * 停止某一个下载
     *
     * @param context
     * @param id   TourID
     * @param type Tour类型
     */
    public static void sendPauseDownloadBroadcast(Context context, int id, int type) {
        Intent intent = new Intent();
        intent.setAction(PAUSE_OBJECT_ACTION);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        context.sendBroadcast(intent);
    }

    /**
     * 删除某一个下载
     *
     * @param context
     * @param id   TourID
     * @param type Tour类型
     */
    public static void sendDeleteDownloadItemBroadcast(Context context, int id, int type) {
        Intent intent = new Intent();
        intent.setAction(DELETE_OBJECT_ACTION);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        context.sendBroadcast(intent);
    }

    /**
     * Service启动
     */
    private void sendDownloadServiceStartBroadcast() {
        Intent intent = new Intent();
        intent.setAction(START_SERVICE_BROADCAST_ACTION);
        sendBroadcast(intent);
    }

    /**
     * Service结束
     */
    private void sendDownloadServiceStopBroadcast() {
        Intent intent = new Intent();
        intent.setAction(STOP_SERVICE_BROADCAST_ACTION);
        sendBroadcast(intent);
    }

    /**
     * 下载进度
     *
     * @param id
     * @param type
     * @param downloadType
     * @param name
     * @param allLength
     * @param nowLength 返回下载进度
     *                  DownloadService.DOWNLOAD_ACTION_PROGRESS 是广播内容
     */
    private void sendFileDownloadProgressBroadcast(int id, int type, int downloadType, String name, long allLength, long nowLength) {
        // Both byte counts are passed on exactly as the downloader reported them, so any
        // percentage is left to the listener.
        Intent intent = new Intent();
        intent.setAction(DOWNLOAD_ACTION_PROGRESS);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("downloadType", downloadType);
        intent.putExtra("name", name);
        intent.putExtra("allLength", allLength);
        intent.putExtra("nowLength", nowLength);
        sendBroadcast(intent);
    }

    /**
     * 下载成功后
     *
     * @param id       id
     * @param type
     * @param datatype DOWNLOAD_TYPE_DATA/DOWNLOAD_TYPE_AUDIO
     *                 DownloadService.DOWNLOAD_ACTION_SUCCESS 是广播内容
     */
    private void sendFileDownloadBroadcast(int id, int type, int datatype) {
        Log.e("DownloadService", "发送下载成功广播");
        Intent intent = new Intent();
        intent.setAction(DOWNLOAD_ACTION_SUCCESS);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("downloadType", datatype);
        sendBroadcast(intent);
    }

    /**
     * 下载暂停
     *
     * @param id
     * @param type
     */
    private void sendFilePauseDownloadBroadcast(int id, int type) {
        Log.e("DownloadService", "发送下载暂停广播");
        Intent intent = new Intent();
        intent.setAction(DOWNLOAD_ACTION_PAUSE);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        sendBroadcast(intent);
    }

    /**
     * 删除文件
     *
     * @param id
     * @param type
     */
    private void sendFileDeleteDownloadBroadcast(int id, int type) {
        Log.e("DownloadService", "发送删除文件广播");
        Intent intent = new Intent();
        intent.setAction(DOWNLOAD_ACTION_DELETE);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        sendBroadcast(intent);
    }

    /**
     * 获取一个数据库
     *
     * @return
     */
    public static SQLiteDatabase getSQLiteDatabase() {
        // The first caller opens the file and creates the table, whether that caller is the
        // service or one of the static query helpers.
        if (sqliteDataBase == null) {
            initDataBase();
        }
        return sqliteDataBase;
    }

    private static void initDataBase() {
        if (sqliteDataBase == null) {
            // The db folder is created first so the database file can be opened at a full path
            // under tour storage.
            new File(MyApp.getInstance().getStorageAudioTourPathString() + "/db").mkdirs();
            sqliteDataBase = MyApp.getInstance().openOrCreateDatabase(MyApp.getInstance().getStorageAudioTourPathString() + "/db/download.db",
                    Context.MODE_PRIVATE, null);
            // This runs on every fresh open. When the table already exists, CREATE TABLE throws
            // and the empty catch ignores it. The column order _id, tour_id, tour_type, data_type,
            // tour_name, download_time, status, length is relied on by the index-based cursor
            // reads below.
            try {
                // 创建一个表
                // download 表
                // _id INTEGER PRIMARY KEY AUTOINCREMENT tour_id INTEGER
                // tour_type INTEGER data_type INTEGER tour_name TEXT
                // download_time INTEGER status INTEGER length INTEGER
                sqliteDataBase.execSQL("CREATE TABLE download "
                        + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "tour_id INTEGER "
                        + ","
                        + "tour_type INTEGER "
                        + ","
                        + "data_type INTEGER "
                        + ","
                        + "tour_name TEXT "
                        + ","
                        + "download_time INTEGER"
                        + ", " + "status INTEGER" + ", " + "length INTEGER" + ")");
            } catch (Exception e) {

            }
        }
    }

    /**
     * 增加一个数据库对象
     *
     * @param id
     * @param type
     * @param downloadType
     * @param status
     */
    private void writeStartStatusTODataBase(int id, int type, int downloadType, int status, String name, long length) {
        // An upsert done by hand. Every existing row for this tour, type and package is set back
        // to status 1 (waiting). Only when no such row exists is a new row inserted, carrying the
        // given status, name, current time and length.
        boolean writeToDataBase = true;// 是不是要插入一条新的数据在数据库中
        SQLiteDatabase sqlDB = DownloadService.getSQLiteDatabase(); // 得到数据库实例
        // 检测数据库中是不是有，如果有就直接update下
        String query = "SELECT * FROM download WHERE (tour_id=" + id + " AND tour_type=" + type + " AND data_type=" + downloadType + ")";
        // This is the same database as sqlDB, since the call above has opened the static field.
        Cursor cursor = sqliteDataBase.rawQuery(query, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                writeToDataBase = false;
                int _id = cursor.getInt(0);
                String modify = "UPDATE download SET status=1 WHERE _id=" + _id;
                sqlDB.execSQL(modify);
            }
            cursor.close();
        }
        if (writeToDataBase) {
            ContentValues content = new ContentValues();
            content.put("tour_id", id);
            content.put("tour_type", type);
            content.put("data_type", downloadType);
            content.put("tour_name", name);
            content.put("download_time", System.currentTimeMillis());
            content.put("status", status);
            content.put("length", length);
            sqlDB.insert("download", null, content);
        }
    }


    /**
     * 开始进入下载成功的状态
     *
     * @param id       数据ID
     * @param type     数据导游等类型
     * @param datatype 数据类型是数据包还是音频包 DOWNLOAD_TYPE_DATA/DOWNLOAD_TYPE_AUDIO
     */
    private void updateSuccessStatusTODataBase(int id, int type, int datatype) {
        SQLiteDatabase sqlDB = DownloadService.getSQLiteDatabase(); // 得到数据库实例
        // Only the row of this exact package type becomes 0 (success); the tour's other package
        // keeps its status.
        String query = "UPDATE download SET 'status'='0' WHERE (tour_id=" + id + " AND tour_type=" + type + " AND data_type=" + datatype + ")";
        sqlDB.execSQL(query);
    }

    /**
     * 修改暂停状态
     *
     * @param id
     * @param type
     */
    private void updatePauseStatusToDataBase(int id, int type) {
        SQLiteDatabase sqlDB = DownloadService.getSQLiteDatabase(); // 得到数据库实例
        // Matches every package of the tour, so the data and audio rows are both set to 2 and both
        // get a new download_time. The ids are collected and the cursor closed before the updates
        // run.
        String query = "SELECT _id FROM download WHERE (tour_id=" + id + " AND tour_type=" + type + ")";
        Cursor cursor = sqlDB.rawQuery(query, null);
        List<Integer> pauseList = new ArrayList<>();
        while (cursor.moveToNext()) {
            int _id = cursor.getInt(0);
            pauseList.add(_id);
        }
        cursor.close();
        for (Integer integer : pauseList) {
            String sql = "UPDATE download SET status=2 , download_time=" + System.currentTimeMillis() + " WHERE _id=" + integer;
            sqlDB.execSQL(sql);
        }
        // The pause broadcast goes out even when no row matched.
        sendFilePauseDownloadBroadcast(id, type);
    }

    /**
     * 删除
     *
     * @param id
     * @param type
     */
    private void removeItemFormDataBase(int id, int type) {
        SQLiteDatabase sqlDB = DownloadService.getSQLiteDatabase(); // 得到数据库实例
        // Removes every package row of the tour. The delete broadcast is sent even if no row
        // existed.
        String query = "SELECT _id FROM download WHERE (tour_id=" + id + " AND tour_type=" + type + ")";
        Cursor cursor = sqlDB.rawQuery(query, null);
        List<Integer> deleteList = new ArrayList<>();
        while (cursor.moveToNext()) {
            int _id = cursor.getInt(0);
            deleteList.add(_id);
        }
        cursor.close();
        for (Integer integer : deleteList) {
            String sql = "DELETE FROM download WHERE _id=" + integer;
            sqlDB.execSQL(sql);
        }
        sendFileDeleteDownloadBroadcast(id, type);
    }

    /**
     * 获取所有下载列表
     *
     * @return list
     */
    public static List<DownloadDataBaseObject> getDownloadList() {
        // Folds the table into one object per tour. Rows are grouped by tour_id_type, each group
        // fills a single DownloadDataBaseObject, and the list is then sorted by row id.
        List<DownloadDataBaseObject> list = new ArrayList<>();
        getSQLiteDatabase();
        String sql = "SELECT * FROM download";
        Cursor cursor = sqliteDataBase.rawQuery(sql, null);
        if (cursor != null) {
            Map<String, List<Map<String, Object>>> map = new ArrayMap<>();
            while (cursor.moveToNext()) {
                int _id = cursor.getInt(0);
                int tour_id = cursor.getInt(1);
                int tour_type = cursor.getInt(2);
                int data_type = cursor.getInt(3);
                String tour_name = cursor.getString(4);
                long download_time = cursor.getLong(5);
                int status = cursor.getInt(6);
                long length = cursor.getLong(7);

                Map<String, Object> data = new ArrayMap<>();
                data.put("tour_id", tour_id);
                data.put("tour_type", tour_type);
                data.put("data_type", data_type);
                data.put("tour_name", tour_name);
                data.put("download_time", download_time);
                data.put("status", status);
                data.put("length", length);
                data.put("id", _id);

                // Example: rows (7, 3, data) and (7, 3, audio) share key 7_3 and become one
                // object.
                String key = tour_id + "_" + tour_type;
                List<Map<String, Object>> elements = map.get(key);
                if (elements == null) {
                    elements = new ArrayList<>();
                }
                elements.add(data);
                map.put(key, elements);
            }
            cursor.close();
            Iterator<String> iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                List<Map<String, Object>> rows = map.get(key);
                DownloadDataBaseObject downloadDataBaseObject = new DownloadDataBaseObject();
                // Later rows in a group overwrite sort_id, name and time, so these come from the
                // last row in cursor order. The data and audio fields are filled by the row of
                // that type, and isPause turns true if any row is paused. Example: a data row with
                // status 0 and an audio row with status 2 give dataDownloadStatus 0,
                // audioDownloadStatus 2 and isPause true.
                for (Map<String, Object> m : rows) {
                    int tour_id = (int) m.get("tour_id");
                    int tour_type = (int) m.get("tour_type");
                    int data_type = (int) m.get("data_type");
                    String tour_name = (String) m.get("tour_name");
                    long download_time = (long) m.get("download_time");
                    int status = (int) m.get("status");
                    long length = (long) m.get("length");
                    int sort_id = (int) m.get("id");
                    downloadDataBaseObject.sort_id = sort_id;
                    downloadDataBaseObject.tour_id = tour_id;
                    downloadDataBaseObject.tour_type = tour_type;
                    downloadDataBaseObject.tour_name = tour_name;
                    downloadDataBaseObject.download_time = download_time;
                    if (data_type == DownloadService.DOWNLOAD_TYPE_AUDIO) {
                        downloadDataBaseObject.isDownloadAudio = true;
                        downloadDataBaseObject.audioDownloadStatus = status;
                        downloadDataBaseObject.audioDownloadLength = length;
                    } else if (data_type == DownloadService.DOWNLOAD_TYPE_DATA) {
                        downloadDataBaseObject.isDownloadData = true;
                        downloadDataBaseObject.dataDownloadStatus = status;
                        downloadDataBaseObject.dataDownloadLength = length;
                    }
                    if (status == DownloadService.DATABASE_STATUS_PAUSE) {
                        downloadDataBaseObject.isPause = true;
                    }
                }
                list.add(downloadDataBaseObject);
            }
            //按照id升序排列
            Collections.sort(list, new Comparator<DownloadDataBaseObject>() {
                @Override
                public int compare(DownloadDataBaseObject lhs, DownloadDataBaseObject rhs) {
                    Integer lSort = lhs.sort_id;
                    Integer rSort = rhs.sort_id;

                    // Ascending sort_id. The query has no ORDER BY and the grouping map does not
                    // keep table order, so this sort alone decides the returned order.
                    return lSort.compareTo(rSort);
                }
            });
        }
        return list;
    }

    /**
     * 如果这个项目是暂停的,返回值将是：DATABASE_STATUS_PAUSE
     * <p>
     * 如果这个项目是在下载中或者准备下载,返回值将是：DATABASE_STATUS_WAITING
     * <p>
     * 如果这个项目是下载完成的,返回值将是：DATABASE_STATUS_SUCCESS
     * <p>
     * 如果这个项目没有下载过,返回值将是：-1
     *
     * @param id
     * @param type
     * @return
     */
    public static int isThisItemDownload(int id, int type) {
        // Both package rows of a tour match, and the status of the last row the cursor returns
        // wins; with no rows the result stays -1. Example: a data row with status 0 followed by an
        // audio row with status 2 returns 2.
        SQLiteDatabase sqliteDatabase = DownloadService.getSQLiteDatabase();
        String sql = "SELECT * FROM download WHERE tour_id=" + id + " AND tour_type=" + type;

        Cursor cursor = sqliteDatabase.rawQuery(sql, null);
        int status = -1;
        while (cursor.moveToNext()) {
            status = cursor.getInt(6);
        }
        cursor.close();
        return status;
    }
}
