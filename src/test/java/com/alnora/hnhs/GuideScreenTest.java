/*
 * Exercises the guide map screen and the automatic spot narration against the local tour server.
 * setUp starts the server, points the app at it and grants and enables GPS; tearDown stops the
 * server and resets the shared ring player so its playback does not reach the next test. mainCity
 * downloads and loads city data plus one audio package. walk then feeds repeated GPS fixes while
 * advancing the main looper, until the speaking service or the ring player reports the expected
 * spot playing. Notifications are checked by inflating their remote views, and web events by
 * filtering the recorded broadcasts.
 */
package com.alnora.hnhs;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alnora.hnhs.data.DataDownTool;
import com.alnora.hnhs.data.DataLoad;
import com.alnora.hnhs.data.ITourData;
import com.alnora.hnhs.floatwindow.FenceSpot;
import com.alnora.hnhs.floatwindow.FloatWindowService;
import com.alnora.hnhs.happytour.utils.DefinitionAdv;
import com.alnora.hnhs.happytour.utils.RingPlayer;
import com.alnora.hnhs.rangeaudio.PointTag;
import com.alnora.hnhs.runnable.DataDownloadRunnable;
import com.alnora.hnhs.server.TourServerStub;
import com.alnora.hnhs.service.GlobalParam;
import com.alnora.hnhs.service.ZipUtil;
import com.alnora.hnhs.total.network.ConnectServerObject;
import com.alnora.hnhs.tts.TtsServcie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideScreenTest {

    /**
     * The cast holds only because the application object is a MyApp.
     */
    private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();
    private TourServerStub server;
    private ShadowLocationManager slm;

    @Before
    public void setUp() throws Exception {
        server = TourServerStub.start();
        ConnectServerObject.BASE_URL = server.getBaseUrl();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        slm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        slm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        server.stop();
        // RingPlayer hands out one shared instance, so it is stopped and unhooked from the app
        // after each test.
        RingPlayer.getShareRingPlayer().stopPlayback();
        RingPlayer.getShareRingPlayer().removeListener(app);
    }

    @Test
    public void guideScreenTurnsGuideModeAndTheAutoTourOnWhileOpen() {
        ActivityController<NewGuidMapActivity_SdkMapNew> c =
                Robolectric.buildActivity(NewGuidMapActivity_SdkMapNew.class).setup();
        // The static flag is true while the guide screen is open; setup() has taken it through
        // onResume.
        assertTrue(NewGuidMapActivity_SdkMapNew.getEnterGuideUI());
        assertTrue(services(shadowOf(app).getAllStartedServices()).contains(FloatWindowService.class.getName()));

        // destroy() runs onDestroy, which the test requires to clear the flag and stop the float
        // window service.
        c.destroy();
        assertFalse(NewGuidMapActivity_SdkMapNew.getEnterGuideUI());
        List<Intent> stopped = new ArrayList<Intent>();
        // Stopped-service intents are drained from the shadow's queue so services() can read their
        // class names.
        for (Intent i = shadowOf(app).getNextStoppedService(); i != null; i = shadowOf(app).getNextStoppedService()) {
            stopped.add(i);
        }
        assertTrue(services(stopped).contains(FloatWindowService.class.getName()));
    }

    @Test
    public void autoTourSpeaksTheNearestSpotOnceAndPlaysRecordedAudio() throws Exception {
        mainCity();
        // Every media source reports a 60000 ms length and 0 ms preparation delay, so recorded
        // audio prepares at once and is still playing during the checks.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        Robolectric.buildActivity(NewGuidMapActivity_SdkMapNew.class).setup();
        // The host creates and starts the service that the guide screen started.
        Robolectric.buildService(FloatWindowService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        TtsServcie tts = app.getTtsServcie();
        RingPlayer rp = RingPlayer.getShareRingPlayer();

        // Fixes are WGS-84; AMap shifts them onto the map: inside West Lake, 100 m west of Su Causeway.
        walk(30.2483, 120.1343, "Su Causeway", tts);
        // walk returned only once a player had state 1, the value this test treats as playing.
        assertEquals(1, tts.getState());
        assertNotNull(GlobalParam.getInstance().getPointTag(200502));
        assertEquals("Su Causeway", notificationText(R.id.playingname));
        // The text is like "100m"; stripping the unit gives 100, and the delta of 30 accepts any
        // distance from 70 to 130.
        assertEquals(100, Integer.parseInt(notificationText(R.id.tv_space).replace("m", "")), 30); // 100 m from it
        // Exactly one web event has been broadcast so far, and its extra names the spot whose tag
        // was just read back.
        assertEquals(Arrays.asList(1006), webEvents());
        assertEquals(200502, lastWebEvent().getIntExtra("APP_AUTO_PLAY_TAG", 0));
        // The spot just played must have left the list of spots still to play.
        assertFalse(names(app.getPointPlayList(MyApp.getITourDataList())).contains("Su Causeway"));

        // Walking on to Broken Bridge, whose guide is recorded: it is played once the text has ended.
        walk(30.2628, 120.1453, "Broken Bridge", tts);
        assertEquals(1, rp.state());
        assertTrue(rp.currentPlayPath.endsWith("audio/501.mp3"));
        assertEquals("Broken Bridge", notificationText(R.id.playingname));
        assertEquals(1007, (int) webEvents().get(1)); // the end of Su Causeway, whatever played between
        assertEquals(200501, lastWebEvent().getIntExtra("APP_AUTO_PLAY_TAG", 0));
    }

    @Test
    public void outsideTheMainCityItsNameIsSpokenOnce() throws Exception {
        mainCity();
        at(30.6, 120.16); // north of Hangzhou; the city mode that a one-destination build's service runs
        TtsServcie tts = app.getTtsServcie();
        assertTrue(MyApp.autoCityPlayMode());
        assertEquals(2, tts.getCurrentPlayType());
        assertEquals(1, tts.getState());
        // Ten seconds of looper time are expected to cover the spoken city name, after which the
        // service state and the city mode are both back to off.
        idle(10000);
        assertEquals(0, tts.getState());
        assertFalse(MyApp.autoCityPlayMode());
        assertEquals(0, tts.getState());
        // GlobalParam is shared across tests, so the position is reset to 0,0 at the end.
        at(0, 0);
    }

    @Test
    public void fenceSpotRebuildsItsListOnlyWhenTheContainingScenesChange() throws Exception {
        mainCity();
        at(30.30, 120.25); // in Hangzhou, outside its scenes
        // The first call builds the list for the outside position; its content is then replaced by
        // the main tour data alone, so any rebuild would show.
        FenceSpot.getPointPlayList();
        List<ITourData> kept = Arrays.asList(app.getMainTourData());
        FenceSpot.spotList.clear();
        FenceSpot.spotList.addAll(kept);

        // A small move that stays outside every scene leaves the containing scenes unchanged, so
        // the list must stay as it was.
        at(30.31, 120.26);
        FenceSpot.getPointPlayList();
        assertEquals(kept, FenceSpot.spotList);

        // Entering a scene changes the containing set, so the list is rebuilt to the whole tour
        // data list, which has more than one entry.
        at(30.245, 120.145); // into West Lake
        FenceSpot.getPointPlayList();
        assertEquals(MyApp.getITourDataList().size(), FenceSpot.spotList.size());
        assertTrue(FenceSpot.spotList.size() > 1);
        at(0, 0);
    }

    /**
     * Sets only the position that GlobalParam hands to the app, with no location fix and no looper
     * turn.
     */
    private static void at(double lat, double lng) {
        GlobalParam.getInstance().setLastLat(lat);
        GlobalParam.getInstance().setLastLng(lng);
    }

    /**
     * Each download's run() is called directly, so it finishes on the test thread before the next
     * step. Recording the city and starting the load come after the downloads and the unzip, so
     * the data they read is already on disk.
     */
    private void mainCity() throws Exception {
        for (int[] p : new int[][]{{12, 0}, {42, 2}}) {
            new DataDownloadRunnable(p[0], p[1], DataDownTool.data_type_all_zip).run();
        }
        // West Lake's offline audio package, unpacked where spots look for recorded audio.
        File audio = new File(DefinitionAdv.getImageTempPath(), "42.zip");
        ConnectServerObject.downloadFile(ConnectServerObject.BASE_URL + "tour/down?id=42&type=2&datatype=2", audio.getPath());
        FileInputStream in = new FileInputStream(audio);
        ZipUtil.unzip(in, DefinitionAdv.getAudioPath());
        in.close();
        app.saveLastKnownLocationCityId(12);
        DataLoad.startDataLoad(12, 0, 0);
    }

    /** Gives a fix every two seconds of device time until the auto tour plays the spot. */
    private void walk(double lat, double lng, String spot, TtsServcie tts) throws Exception {
        // Waits up to 100 × 50 ms = 5 s of real time for the app to request GPS updates, because a
        // fix sent earlier would reach no listener.
        for (int i = 0; i < 100 && slm.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty(); i++) {
            Thread.sleep(50);
        }
        // Sends up to 60 fixes. After each fix come ten rounds of 200 ms looper time, 2 s of
        // device time per fix, with a 40 ms real sleep per round for background threads. It
        // returns once the speaking service holds the named spot, the spot's tag is registered,
        // and either player has state 1; otherwise it fails after the 60th fix.
        for (int i = 0; i < 60; i++) {
            fix(lat, lng);
            for (int k = 0; k < 10; k++) {
                idle(200);
                Thread.sleep(40);
                ITourData td = tts.getTourData();
                if (td != null && spot.equals(td.getTourName()) && GlobalParam.getInstance().getPointTag(td.getTourId()) != null
                        && (tts.getState() == 1 || RingPlayer.getShareRingPlayer().state() == 1)) {
                    // One more short idle runs tasks posted when the play started, before the
                    // caller's assertions.
                    idle(100);
                    return;
                }
            }
        }
        fail(spot + " was not played");
    }

    private String notificationText(int id) {
        // Inflates the custom view of the notification with the listed id into a throwaway parent
        // and returns the text of the given child; if no such notification exists, n is null and
        // this throws.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0x3e9);
        View v = n.contentView.apply(app, new FrameLayout(app));
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Types of all web-event broadcasts in send order; a missing extra reads as 0.
     */
    private List<Integer> webEvents() {
        List<Integer> types = new ArrayList<Integer>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (MyApp.WEB_INTERFACE_EVNET.equals(i.getAction())) {
                types.add(i.getIntExtra("WEBINFTERFACE_TYPE", 0));
            }
        }
        return types;
    }

    /**
     * The last web-event broadcast sent, or null if there was none.
     */
    private Intent lastWebEvent() {
        Intent last = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (MyApp.WEB_INTERFACE_EVNET.equals(i.getAction())) {
                last = i;
            }
        }
        return last;
    }

    private static List<String> names(List<PointTag> tags) {
        List<String> names = new ArrayList<String>();
        for (PointTag t : tags) {
            names.add(t.getPlayName());
        }
        return names;
    }

    private void fix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10);
        // Wall time and elapsed-realtime are both set to now, so the fix carries current
        // timestamps.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        slm.simulateLocation(fix);
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task that falls due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static List<String> services(List<Intent> intents) {
        List<String> names = new ArrayList<String>();
        for (Intent i : intents) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }
}
