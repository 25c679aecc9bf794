/*
 * Loads the home screen data for the current location in the background and hands it to a callback
 * on the UI thread. doInBackground sends the month, the county and city names and the coordinates
 * from GlobalParam's AmapWifiInfo to ConnectServerObject.rmHome. It parses five JSON arrays from
 * the reply into model lists and stores them, or a STATUS_FAIL result, in mainActivityDataReturn,
 * taking the first scene entry's id as TourDataTool.Local_City_Id on the way. onPostExecute passes
 * the stored result to the ServerConnectionReturn2 and hides the optional progress bar shown in
 * onPreExecute.
 */
package com.alnora.hnhs.total.network;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.data.DataDownTool;
import com.alnora.hnhs.data.DataLoad;
import com.alnora.hnhs.data.TourDataTool;
import com.alnora.hnhs.runnable.DataDownloadRunnable;
import com.alnora.hnhs.service.AmapWifiInfo;
import com.alnora.hnhs.service.GlobalParam;
import com.alnora.hnhs.total.fragment.MainActivityDataReturn;
import com.alnora.hnhs.total.model.CityObject;
import com.alnora.hnhs.total.model.DecodeJSONObject;
import com.alnora.hnhs.total.model.RecommendObject;
import com.alnora.hnhs.total.model.RouteObject;
import com.alnora.hnhs.total.model.ThemePlayObject;
import com.alnora.hnhs.total.model.TopRecommendObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllDataAsyncTask extends AsyncTask<Void, Integer, Integer> {

    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order, so
     * the callback sees the finished value.
     */
    private MainActivityDataReturn mainActivityDataReturn;
    private int month;
    private ServerConnectionReturn2 serverConnectionReturn;
    private ProgressBar progressBar;

    /**
     * Passed through to rmHome; only the four-argument constructor can set it to false.
     */
    private boolean useCache = true;

    public GetAllDataAsyncTask(int month, ServerConnectionReturn2 serverConnectionReturn, ProgressBar progressBar) {
        this.month = month;
        this.serverConnectionReturn = serverConnectionReturn;
        this.progressBar = progressBar;
    }

    public GetAllDataAsyncTask(int month, ServerConnectionReturn2 serverConnectionReturn, ProgressBar progressBar, boolean useCache) {
        this.month = month;
        this.serverConnectionReturn = serverConnectionReturn;
        this.progressBar = progressBar;
        this.useCache = useCache;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The progress bar may be null; the task then runs with no visible indicator.
        if (!isCancelled())
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Integer doInBackground(Void... params) {

        if (!isCancelled()) {
            AmapWifiInfo amapWifiInfo = GlobalParam.getInstance().getAmapWifiInfo();
            long timer = System.currentTimeMillis();
            // The place argument is county and city joined by a bar, so county A and city B give
            // "A|B"; lat and lng are turned into strings by concatenation.
            IOStatusObject ioStatusObject = new ConnectServerObject().rmHome(month, amapWifiInfo.getCountyName() + "|" + amapWifiInfo.getCityName(), amapWifiInfo.getLat() + "", amapWifiInfo.getLng() + "", useCache);
            Log.e("zzy", "GetAllDataAsyncTask rmHome=" + (System.currentTimeMillis() - timer));
            MyApp.saveLog(" county and city 1 =  " + amapWifiInfo.getCountyName() + "|" + amapWifiInfo.getCityName(), "zzyout.log");
            // Any non-OK status here, like a JSONException below, ends in fail(), so the callback
            // gets a STATUS_FAIL result instead of null.
            if (ioStatusObject.getStatus() == IOStatusObject.STATUS_OK) {
                String raw = ioStatusObject.getRaw();
                try {
                    JSONObject jsonObject = new JSONObject(raw);
                    // All five arrays are required; a missing key throws JSONException before any
                    // list is built.
                    JSONArray home = jsonObject.getJSONArray("home");
                    JSONArray scene = jsonObject.getJSONArray("scene");
                    JSONArray city = jsonObject.getJSONArray("city");
                    MyApp.saveLog(" county and city 2 =  " + jsonObject.getJSONArray("city"), "zzyout.log");
                    JSONArray subject = jsonObject.getJSONArray("subject");
                    JSONArray routeline = jsonObject.getJSONArray("routeline");

                    List<TopRecommendObject> topRecommendObjectList = DecodeJSONObject.decodeTopRecommendObject(home);
                    List<RecommendObject> recommendObjects = DecodeJSONObject.decodeRecommendObject(scene);
                    //现在拿到recommendObjects之后立即开始定城市新数据并下载
                    // 1.首先拿到城市id
                    //2.判断城市索引是否是最新的，如果不是再下
                    if (recommendObjects.size() > 0) {
                        Log.e("zzy", "****recommendObjects  " + recommendObjects.get(0).id + " " + recommendObjects.get(0).type);
                        // Only the first scene entry is used; its id becomes the local city id
                        // even when zero or negative, but only a positive id is saved as the last
                        // known city.
                        TourDataTool.Local_City_Id = recommendObjects.get(0).id;
                        if (TourDataTool.Local_City_Id > 0) {
                            MyApp.getInstance().saveLastKnownLocationCityId(TourDataTool.Local_City_Id);
                        }
                        boolean status = DataLoad.startDataLoad(TourDataTool.Local_City_Id, 0, DataDownTool.data_type_city_index);
                        // A zip download starts only when startDataLoad returns false and
                        // checkNetworkStatus reports a nonzero value; it runs on its own thread,
                        // so this task does not wait for it.
                        if (!status && MyApp.checkNetworkStatus() != 0) {
                            /**
                             * 下载新的数据zip包
                             */
                            new Thread(new DataDownloadRunnable(TourDataTool.Local_City_Id, 0, DataDownTool.data_type_all_zip)).start();
                        }
                    }

                    List<CityObject> cityObjectList = DecodeJSONObject.decodeCityObject(city);
                    List<ThemePlayObject> themePlayObjectList = DecodeJSONObject.decodeThemePlayObejct(subject);
                    List<RouteObject> routeObjectList = DecodeJSONObject.decodeRouteObejct(routeline);

                    // The three empty lists fill slots of MainActivityDataReturn that this request
                    // does not supply.
                    mainActivityDataReturn = new MainActivityDataReturn(MainActivityDataReturn.STATUS_OK, topRecommendObjectList, recommendObjects, cityObjectList, themePlayObjectList, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), routeObjectList);

                } catch (JSONException e) {
                    e.printStackTrace();
                    fail();
                }

            } else {
                fail();
            }

        }

        // The return value is unused; results travel through mainActivityDataReturn.
        return null;
    }

    private void fail() {
        mainActivityDataReturn = new MainActivityDataReturn(MainActivityDataReturn.STATUS_FAIL);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        // The callback runs before the progress bar is hidden, and neither happens for a cancelled
        // task.
        if (!isCancelled()) {
            if (serverConnectionReturn != null)
                serverConnectionReturn.ServerConnectionReturn2(mainActivityDataReturn);
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    }
}
