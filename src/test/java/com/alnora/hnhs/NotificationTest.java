/*
 * Checks the app's two notifications: the now-playing one for a spot, with its name, distance and
 * button, and the upload progress one driven by broadcasts. Each test calls the app directly or
 * sends a broadcast. It then advances the main looper so the posted work runs, and reads the
 * result through the shadow notification manager. tearDown removes the app as a listener of the
 * shared ring player, so later tests do not call back into it.
 */
package com.alnora.hnhs;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alnora.hnhs.data.SpotPlace;
import com.alnora.hnhs.happytour.utils.RingPlayer;
import com.alnora.hnhs.service.GlobalParam;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager nm =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @After
    public void tearDown() {
        RingPlayer.getShareRingPlayer().removeListener(app);
    }

    /**
     * Advances the paused main looper by ms, so handlers and receivers queued by the app run.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void nowPlayingNotificationShowsTheSpotAndEndsWithThePlay() {
        SpotPlace spot = new SpotPlace();
        spot.setName("Bell Tower");
        spot.setLat(30.0);
        spot.setLon(120.0);
        GlobalParam.getInstance().setLastLat(30.002708); // 300 m north
        GlobalParam.getInstance().setLastLng(120.0);
        app.showButtonNotify(spot);
        idle(400);

        Notification n = nm.getNotification(0x3e9);
        // The notification must be ongoing, so it cannot be swiped away while the spot plays.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        View v = n.contentView.apply(app, new FrameLayout(app));
        assertEquals("Bell Tower", ((TextView) v.findViewById(R.id.playingname)).getText().toString());
        assertEquals("300m", ((TextView) v.findViewById(R.id.tv_space)).getText().toString());
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_custom_button).getVisibility());

        // Ending the play must cancel the notification.
        app.appPlayFinish();
        idle(400);
        assertNull(nm.getNotification(0x3e9));
        // The shared position is reset so other tests start from 0,0.
        GlobalParam.getInstance().setLastLat(0);
        GlobalParam.getInstance().setLastLng(0);
    }

    @Test
    public void notificationButtonStopsTheRecordedPlayAndClearsTheNotification() throws Exception {
        // Every source reports a 60000 ms length with no preparation delay, so the recorded play
        // starts and lasts through the checks.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        SpotPlace spot = new SpotPlace();
        spot.setName("Bell Tower");
        spot.setFoldername(77);
        // An empty file is created at the spot's audio path so the file exists; the shadow media
        // player takes its length from the provider above.
        new File(spot.getAudioPath()).createNewFile();
        app.getTtsServcie().chooseStartPlay(spot, 0f, 1);
        idle(400);
        assertEquals(1, RingPlayer.getShareRingPlayer().state());
        View v = nm.getNotification(0x3e9).contentView.apply(app, new FrameLayout(app));
        assertEquals("Bell Tower", ((TextView) v.findViewById(R.id.playingname)).getText().toString());

        // Clicking the inflated button must stop the ring player and clear the notification.
        v.findViewById(R.id.btn_custom_play).performClick();
        idle(400);
        assertEquals(0, RingPlayer.getShareRingPlayer().state());
        assertNull(nm.getNotification(0x3e9));
    }

    @Test
    public void uploadBroadcastsShowUpdateAndCloseTheProgressNotification() {
        // All upload events share one action, and the event type extra chooses show, update or
        // close.
        app.sendBroadcast(new Intent(MyApp.Upload_Broadcast).putExtra(MyApp.Upload_Event_Type, MyApp.Upload_Nofity_Show));
        // A broadcast reaches its receiver only when the main looper runs, hence the short idle
        // after every send.
        idle(10);
        Notification n = nm.getNotification(0x1212);
        // On show no progress is known yet, so the bar is indeterminate.
        assertTrue(n.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));

        // The update carries an int percent that becomes both the bar value and the text; for
        // example, 40 gives progress 40 and the text "40%".
        app.sendBroadcast(new Intent(MyApp.Upload_Broadcast).putExtra(MyApp.Upload_Event_Type, MyApp.Upload_Nofity_Update)
                .putExtra(MyApp.Upload_Change_Event, 40));
        idle(10);
        n = nm.getNotification(0x1212);
        assertEquals(40, n.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals("40%", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        app.sendBroadcast(new Intent(MyApp.Upload_Broadcast).putExtra(MyApp.Upload_Event_Type, MyApp.Upload_Nofity_Close));
        idle(10);
        // Close must remove the progress notification entirely.
        assertNull(nm.getNotification(0x1212));
    }
}
