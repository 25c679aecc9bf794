/*
 * Drives the whole app under Robolectric and prints what came up on screen. The test method starts
 * the local tour server, sends the app's network calls to it and enables GPS, then launches the
 * launcher intent through start, which builds and records each activity. A polling loop advances
 * the main looper in 100 ms steps and injects one GPS fix on the thirtieth step. On each step it
 * also builds any activity or service the app asked for. The loop ends after 600 steps, or once no
 * new activity has appeared for 8 s of wall time. Finally each recorded activity's visible texts
 * are printed, followed by each started service's class name.
 */
package com.alnora.hnhs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnora.hnhs.server.TourServerStub;
import com.alnora.hnhs.total.network.ConnectServerObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: runs the app in Robolectric, its host here. Starts the tour-server stand-in, points the app at it,
 * gives the device a GPS fix, launches the manifest's launcher activity, drives the main looper until the app
 * settles and prints each activity that came up with its visible texts, and each service it started.
 * Services the app starts are created and started here as Android would (Robolectric.buildService).
 * Not part of the test suite; run it with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TourServerStub server = TourServerStub.start();
        // BASE_URL is assigned on the class, so the app's later network calls go to the local
        // server; it is set before the launch so the first requests already use it.
        ConnectServerObject.BASE_URL = server.getBaseUrl();
        // Granting both location permissions up front makes the app's permission checks pass
        // without any runtime prompt.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        ShadowLocationManager slm = Shadows.shadowOf(lm);
        // Enabling the GPS provider lets the app see GPS as available and register for it before
        // the fix is simulated.
        slm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<Activity> seen = new ArrayList<>();
        // Keyed by service class name in first-start order; the LinkedHashMap keeps that order for
        // the printout and lets startService create each service only once.
        Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
        Activity current = start(launch, seen);

        boolean located = false;
        // Wall-clock time of the last change in the activity count; the loop stops after 8000 ms
        // without a new activity.
        long quietSince = System.currentTimeMillis();
        int lastCount = 0;
        // Each round idles 100 ms of looper time and sleeps 100 ms of real time, so work on other
        // threads, such as network calls, can finish between rounds.
        for (int i = 0; i < 600 && System.currentTimeMillis() - quietSince < 8000; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            // The fix is sent once, on round 30, after about 3 s of looper time. Its coordinates
            // can be overridden with the system properties start.lat and start.lng.
            if (!located && i == 30) {
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(System.getProperty("start.lat", "30.2741")));
                fix.setLongitude(Double.parseDouble(System.getProperty("start.lng", "120.1551")));
                fix.setAccuracy(10);
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                slm.simulateLocation(fix);
                located = true;
                // the device's clock waits (up to 3 s) for the fix to reach the app, as it would on a device
                for (int w = 0; w < 30 && !broadcast(app, "AmapWifiLocationAction"); w++) {
                    // idle() runs only tasks already due, without moving the looper clock on.
                    Shadows.shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(100);
                }
            }
            // Robolectric only records startActivity calls, so the next recorded one is built here
            // for real. At most one activity is taken per round, and intents whose class is not an
            // Activity are skipped.
            Intent next = Shadows.shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && Activity.class.isAssignableFrom(Class.forName(next.getComponent().getClassName()))) {
                current = start(next, seen);
            }
            // Every queued service start is drained each round.
            for (Intent svc = Shadows.shadowOf(app).getNextStartedService(); svc != null;
                    svc = Shadows.shadowOf(app).getNextStartedService()) {
                if (svc.getComponent() != null) {
                    startService(svc, services);
                }
            }
            if (seen.size() != lastCount) {
                lastCount = seen.size();
                quietSince = System.currentTimeMillis();
            }
        }
        // isFinishing marks activities that called finish(); their views are still printed.
        for (Activity a : seen) {
            System.out.println("== " + a.getClass().getName() + (a.isFinishing() ? " (finished)" : ""));
            printTexts(a.getWindow().getDecorView(), "   ");
        }
        for (String name : services.keySet()) {
            System.out.println("== service " + name);
        }
        server.stop();
    }

    /** Plays the host's part for a started service: creates it once, then hands it each start. */
    @SuppressWarnings("unchecked")
    private static void startService(Intent intent, Map<String, ServiceController<? extends Service>> services)
            throws Exception {
        String name = intent.getComponent().getClassName();
        // A repeat start of the same class reuses its controller, so onCreate runs once and only
        // onStartCommand repeats. Every start is passed flags 0 and start id 1.
        if (!services.containsKey(name)) {
            Class<? extends Service> c = (Class<? extends Service>) Class.forName(name);
            services.put(name, Robolectric.buildService(c, intent).create());
        }
        services.get(name).withIntent(intent).startCommand(0, 1);
    }

    /**
     * Runs the activity through create, start, resume and visible via setup(), records it in seen
     * and returns it. The intent must name an Activity class, or the cast or Class.forName throws.
     */
    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent, List<Activity> seen) throws Exception {
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(c, intent).setup().get();
        seen.add(a);
        return a;
    }

    /**
     * True once any broadcast recorded since the app began carries the action; earlier sends count
     * too, so the answer never turns back to false.
     */
    private static boolean broadcast(Application app, String action) {
        for (Intent i : Shadows.shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first walk printing the non-empty text of visible views. An invisible or gone group
     * hides its whole subtree, because the return comes before the recursion. The indent is the
     * same at every depth.
     */
    private static void printTexts(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                printTexts(g.getChildAt(i), indent);
            }
        }
    }
}
