/*
 * End-to-end test of a single GPS fix. It grants the location permissions, enables the GPS
 * provider in ShadowLocationManager and starts the app's two location clients. It waits until they
 * have registered their requests, then feeds one simulated Location and waits for two broadcasts.
 * The fix is expected to end up in GlobalParam, both as the last position and as the wifi info.
 * The shared last latitude and longitude are set back to 0 at the end.
 */
package com.alnora.hnhs.service;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.alnora.hnhs.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationFixTest {

    @Test
    public void gpsFixReachesGlobalParamAndAmapWifiInfo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted because the platform requires them before location updates
        // can be requested.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager slm = shadowOf(lm);
        slm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final List<String> actions = new ArrayList<String>();
        // Listens for the AmapWifiLocationAction action and for an action equal to the package
        // name, recording each action received.
        IntentFilter filter = new IntentFilter("AmapWifiLocationAction");
        filter.addAction(app.getPackageName());
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, filter);

        MyApp.startWifiLocation(app);
        MyApp.getInstance().startBaiduLocation();
        // AMap registers its GPS requests on its own thread.
        for (int i = 0; i < 100 && slm.getLocationRequests(LocationManager.GPS_PROVIDER).size() < 2; i++) {
            Thread.sleep(50);
        }
        // Runs the main looper tasks that fall due within the next 3 s before the fix is sent.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.2741);
        fix.setLongitude(120.1551);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        slm.simulateLocation(fix);
        // Up to 100 rounds that run pending main looper tasks and sleep 50 ms, stopping once both
        // expected broadcasts have arrived.
        for (int i = 0; i < 100 && actions.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Both clients are stopped before the assertions, so later tests get no further fixes.
        MyApp.stopWifiLocation();
        MyApp.getInstance().stopBaiduLocation();

        GlobalParam gp = GlobalParam.getInstance();
        assertTrue(gp.locationReady());
        assertEquals(30.2741, gp.getLastLat(), 0.01);   // GCJ-02 shifts a few hundred metres
        assertEquals(120.1551, gp.getLastLng(), 0.01);
        assertEquals(10, gp.getLastAccuracy());
        assertTrue(gp.getLastGpsTimer() > 0);
        // The wifi info must hold the very same coordinates as the last position, to within 1e-9.
        assertEquals(gp.getLastLat(), gp.getAmapWifiInfo().getLat(), 1e-9);
        assertEquals(gp.getLastLng(), gp.getAmapWifiInfo().getLng(), 1e-9);
        assertTrue(actions.contains("AmapWifiLocationAction"));
        assertTrue(actions.contains(app.getPackageName()));
        gp.setLastLat(0);
        gp.setLastLng(0);
    }
}
