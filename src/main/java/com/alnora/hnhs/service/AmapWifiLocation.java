/*
 * Wraps one AMap client for the splash's location requests. startLocation builds the client on
 * first use and applies fresh options on every call, so a later call can change the interval or
 * the address lookup. stopLocation destroys the client, and the next start builds a new one.
 */
package com.alnora.hnhs.service;

import android.content.Context;
import android.content.Intent;

import com.alnora.hnhs.MyApp;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * AMap location for the splash: each fix fills AmapWifiInfo (MyApp.checkCityInfo), and a good one
 * is announced with the broadcast AmapWifiLocationAction.
 */
public class AmapWifiLocation implements AMapLocationListener {
    public static final String ACTION = "AmapWifiLocationAction";
    private Context mContext;
    private AMapLocationClient mClient;

    public AmapWifiLocation(Context ctx) {
        mContext = ctx.getApplicationContext();
    }

    public void startLocation(boolean needAddress, int intervalMs) {
        if (mClient == null) {
            mClient = new AMapLocationClient(mContext);
            mClient.setLocationListener(this);
        }
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(needAddress);
        option.setInterval(intervalMs);
        // The new option replaces the previous one even on a client that is already running, and
        // then startLocation resumes it.
        mClient.setLocationOption(option);
        mClient.startLocation();
    }

    public void stopLocation() {
        if (mClient != null) {
            mClient.stopLocation();
            // onDestroy releases the client, so the field is set to null to force a new client on
            // the next start.
            mClient.onDestroy();
            mClient = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Each fix goes here first, failed ones included, before the error code is checked.
        MyApp.checkCityInfo(amapLocation);
        // Error code 0 is AMap's success; a failed fix is not broadcast.
        if (amapLocation.getErrorCode() == 0) {
            mContext.sendBroadcast(new Intent(ACTION));
        }
    }
}
