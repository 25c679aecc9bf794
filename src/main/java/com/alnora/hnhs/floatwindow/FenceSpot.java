/*
 * Keeps a cached list of tour data for building spot play points, and refreshes it only when the
 * set of scenes around the current position changes. getPointPlayList calls compScene. compScene
 * works out which tour ids contain the last known fix and compares them with lastSceneIds. On a
 * change the cache is refilled from MyApp.getITourDataList before MyApp builds the PointTag list.
 * All state is static and shared across callers. compScene can also start a background download
 * for a sub-scene whose data is not yet loaded.
 */
package com.alnora.hnhs.floatwindow;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.data.CityObject;
import com.alnora.hnhs.data.DataDownTool;
import com.alnora.hnhs.data.DataLoad;
import com.alnora.hnhs.data.ITourData;
import com.alnora.hnhs.data.SceneObject;
import com.alnora.hnhs.data.SubObject;
import com.alnora.hnhs.rangeaudio.PointTag;
import com.alnora.hnhs.runnable.DataDownloadRunnable;
import com.alnora.hnhs.service.GeoCoordinate;
import com.alnora.hnhs.service.GlobalParam;

import java.util.ArrayList;
import java.util.List;

public class FenceSpot {
    /**
     * False until the first getPointPlayList call; after that every call takes the branch that
     * asks compScene whether the scene set changed.
     */
    public static boolean isInit = false;
    /**
     * Cached tour data handed to MyApp.getPointPlayList; it is cleared and refilled only when
     * compScene reports a change, so between changes the same entries are reused.
     */
    public static ArrayList<ITourData> spotList = new ArrayList<ITourData>();
    /**
     * Tour ids found around the position at the last detected change; compScene replaces its
     * contents only when the new set differs.
     */
    static List<Integer> lastSceneIds = new ArrayList<Integer>();

    /**
     * Always returns a freshly built PointTag list, but its source is the cached spotList. That
     * cache is rebuilt on the first call and on each scene change, otherwise reused.
     */
    public static ArrayList<PointTag> getPointPlayList() {
        ArrayList<PointTag> pintTagList;
        if (!isInit) {
            // On the first call this only seeds lastSceneIds. Its result is ignored because the
            // list is filled either way.
            compScene();
            spotList.clear();
            spotList.addAll(MyApp.getITourDataList());
            isInit = true;
            pintTagList = MyApp.getInstance().getPointPlayList(spotList);
        } else {
            if (compScene()) {
                spotList.clear();
                spotList.addAll(MyApp.getITourDataList());
                pintTagList = MyApp.getInstance().getPointPlayList(spotList);
            } else {
                // No scene change but the cache is empty, for example because MyApp had no tour
                // data at start-up, so it is filled again. This means an empty cache is retried on
                // every call.
                if (spotList.size() < 1) {
                    spotList.addAll(MyApp.getITourDataList());
                }
                pintTagList = MyApp.getInstance().getPointPlayList(spotList);
            }
        }

        return pintTagList;
    }

    /**
     * Returns true when the set of tour ids containing the current location differs from
     * lastSceneIds, and stores the new set. Returns false without touching lastSceneIds when
     * location is not ready, either coordinate is exactly 0, or there is no main tour data.
     */
    public static boolean compScene() {
        boolean isChange = false;

        if (GlobalParam.getInstance().locationReady()) {
            // 比较新老list，有差则刷新列表
            List<Integer> sceneIds = new ArrayList<Integer>();

            GlobalParam mGlobalParam = GlobalParam.getInstance();
            double lat1 = mGlobalParam.getLastLat();
            double lng1 = mGlobalParam.getLastLng();

            // A coordinate of exactly 0 on either axis is treated as having no fix, so nothing is
            // compared and the method reports no change.
            if (lat1 != 0 && lng1 != 0) {
                ITourData td = MyApp.getInstance().getMainTourData(); // 获取主场景基地
                if(td == null){
                    return false;
                }
                GeoCoordinate coord = new GeoCoordinate(lat1, lng1);
                // The main tour's own id counts only when the fix lies inside it; its sub-scenes
                // are still checked either way.
                if (MyApp.inScene(td, coord)) {
                    sceneIds.add(td.getTourId());
                }
                // Starts empty so that main tour data of any other type simply skips the sub-scene
                // loop.
                List<SubObject> subObjList = new ArrayList<SubObject>();
                if (td instanceof CityObject) {
                    subObjList = ((CityObject) td).subObjectList;
                } else if (td instanceof SceneObject) {
                    subObjList = ((SceneObject) td).subObjectList;
                }

                for (int i = 0; i < subObjList.size(); i++) {
                    SubObject mSubObj = subObjList.get(i);
                    if (MyApp.inScene(mSubObj, coord)) {

                        // A sub-scene the fix is inside counts toward the set only when
                        // DataLoad.startDataLoad returns true. Otherwise, with a network, a
                        // full-zip download thread is started for it and it is left out of this
                        // comparison. Without a network it is just left out.
                        if (!DataLoad.startDataLoad(mSubObj.complex_id,
                                mSubObj.object_type_id, 0)) { // 没有下载说明景区数据
                            if (MyApp.checkNetworkStatus() != 0) {
                                Thread thread_zip = new Thread(
                                        new DataDownloadRunnable(mSubObj.complex_id, mSubObj.object_type_id,
                                                DataDownTool.data_type_all_zip));
                                thread_zip.start();
                                continue;
                            }
                        } else {
                            sceneIds.add(subObjList.get(i).getTourId());
                        }
                    }
                }

                // Same size plus containment treats the lists as sets, so order is ignored:
                // lastSceneIds [3,5] and sceneIds [5,3] give no change.
                if (lastSceneIds.size() == sceneIds.size()) {
                    for (int i = 0; i < sceneIds.size(); i++) {
                        int sceneId = sceneIds.get(i);
                        if (!lastSceneIds.contains(sceneId)) {
                            isChange = true;
                            break;
                        }
                    }
                } else {
                    isChange = true;
                }

                // Storing the new set makes the next call compare against it. The logged text
                // lists the ids with a trailing comma, e.g. ids 3 and 5 give "3,5,".
                if (isChange) {
                    lastSceneIds.clear();
                    lastSceneIds.addAll(sceneIds);

                    String txt = "";
                    for (int i = 0; i < sceneIds.size(); i++) {
                        txt += sceneIds.get(i) + ",";
                    }
                    MyApp.appendLogContext("景区不同列表进行刷新！  lastSceneId " + txt);
                }
            }
        }

        return isChange;
    }
}
