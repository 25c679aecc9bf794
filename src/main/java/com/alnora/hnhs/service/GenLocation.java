/*
 * Keeps one AMap client whose options are fixed when it is built: stopLocation only pauses it,
 * while clear destroys it so the next start builds a new one. Each successful fix is stamped and
 * converted by LocalLocationService, then written into GlobalParam's last position and fed to
 * TracePointFilter before the broadcast goes out.
 */
package com.alnora.hnhs.service;

import android.content.Context;
import android.content.Intent;

import com.alnora.hnhs.trace.TracePointFilter;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * The tour's continuous locator (AMap): each good fix becomes GlobalParam's last position, and a
 * broadcast named after the package wakes the auto tour (FloatWindowService).
 */
public class GenLocation implements AMapLocationListener {
    /**
     * Milliseconds between fixes; it stays fixed for the client's lifetime because options are set
     * only when the client is built.
     */
    private static final long INTERVAL = 2000;
    private Context mContext;
    private AMapLocationClient mClient;

    public GenLocation(Context context) {
        mContext = context.getApplicationContext();
    }

    public void startLocation() {
        // After stopLocation the same client restarts with its old options; after clear a new
        // client is built here.
        if (mClient == null) {
            mClient = new AMapLocationClient(mContext);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            option.setNeedAddress(false);
            option.setInterval(INTERVAL);
            mClient.setLocationOption(option);
            mClient.setLocationListener(this);
        }
        mClient.startLocation();
    }

    /**
     * Pauses without destroying, so the client and its options survive until the next
     * startLocation.
     */
    public void stopLocation() {
        if (mClient != null) {
            mClient.stopLocation();
        }
    }

    public void clear() {
        if (mClient != null) {
            mClient.stopLocation();
            mClient.onDestroy();
            mClient = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation loc) {
        // A failed fix touches neither GlobalParam, the trace filter nor the broadcast, so the
        // last good position stays in place.
        if (loc.getErrorCode() != 0) {
            return;
        }
        // The time comes from DateUtil.getMillis at conversion, not from the fix; the accuracy is
        // truncated, for example 12.7 m becomes 12.
        GeoCoordinate coord = LocalLocationService.autoConvertCoord(loc.getLatitude(), loc.getLongitude(),
                (int) loc.getAccuracy(), loc.getLocationType() == AMapLocation.LOCATION_TYPE_GPS);
        GlobalParam gp = GlobalParam.getInstance();
        gp.setLastLat(coord.getLatitude());
        gp.setLastLng(coord.getLongitude());
        gp.setLastAccuracy(coord.getAccuracy());
        gp.setLastTimer(coord.getTimer());
        // lastGpsTimer moves only on fixes sourced from GPS, so it can fall behind lastTimer.
        if (coord.isGps()) {
            gp.setLastGpsTimer(coord.getTimer());
        }
        TracePointFilter.addPoint(coord);
        // The broadcast's action is the package name itself.
        mContext.sendBroadcast(new Intent(mContext.getPackageName()));
    }
}
