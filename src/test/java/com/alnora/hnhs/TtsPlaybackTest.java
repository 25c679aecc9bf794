/*
 * Robolectric tests of text-to-speech playback through TtsServcie. A CityObject with sketch text
 * is either cached and queued as a PointTag, or passed in directly. The main looper is then
 * advanced so speech can run. The tests read the speech state (1 speaking, 2 paused, 0 ended), the
 * percentages reported to a listener, and the web-interface broadcasts that MyApp sends. In the
 * first test a session opens with type 1006 and closes with type 1007.
 */
package com.alnora.hnhs;

import android.content.Intent;
import android.os.Looper;

import com.alnora.hnhs.data.CityObject;
import com.alnora.hnhs.data.TourDataTool;
import com.alnora.hnhs.rangeaudio.PointTag;
import com.alnora.hnhs.service.GlobalParam;
import com.alnora.hnhs.tts.TtsServcie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TtsPlaybackTest {

    /**
     * Filled by the listener on every onSpeakProgress call; the tests read its last element as the
     * latest percentage reached.
     */
    private final List<Integer> progress = new ArrayList<Integer>();

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Walks every broadcast the application has sent and keeps only those with the
     * WEB_INTERFACE_EVNET action. It returns their WEBINFTERFACE_TYPE extras in send order, using
     * 0 when the extra is missing.
     */
    private static List<Integer> webEvents(MyApp app) {
        List<Integer> types = new ArrayList<Integer>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (MyApp.WEB_INTERFACE_EVNET.equals(i.getAction())) {
                types.add(i.getIntExtra("WEBINFTERFACE_TYPE", 0));
            }
        }
        return types;
    }

    @Test
    public void autoPlayedTextSpeaksPausesResumesAndEndsTheSession() {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        CityObject city = new CityObject();
        city.setCity_id(7);
        city.setCity_name("Alpha");
        city.setCity_sketch("Alpha is a small city by the river with an old town and a tower.");
        // The city is cached under its tour id and queued through a tag carrying that same id.
        // This lets startPlay(0) resolve the first queue entry back to this exact object, which
        // assertSame checks.
        TourDataTool.addTourData(TourDataTool.allSpotCacheList, city);
        PointTag tag = new PointTag();
        tag.setTagId(city.getTourId());
        tag.setPlayName("Alpha");
        ArrayList<PointTag> queue = new ArrayList<PointTag>();
        queue.add(tag);
        app.changeTagList(queue);
        TtsServcie tts = app.getTtsServcie();
        tts.addListener(new TtsServcie.OnTtsStateChangedListener() {
            public void onSpeakStop() {
            }

            public void onSpeakStart() {
            }

            public void onSpeakPause() {
            }

            public void onSpeakResumed() {
            }

            public void onSpeakProgress(int percent) {
                progress.add(percent);
            }
        });

        GlobalParam.playLock.setState(4); // as a manual play on a detail page leaves it
        app.startPlay(0);
        idle(1000);
        assertEquals(1, tts.getState());
        assertSame(city, tts.getTourData());
        assertEquals(1, tts.getPlayMode());
        assertTrue(app.isMediaPlaying());
        assertEquals(1006, (int) webEvents(app).get(0));
        // A value strictly between 0 and 100 shows that speech is part-way through the sketch
        // after 1000 ms.
        int reached = progress.get(progress.size() - 1);
        assertTrue(reached > 0 && reached < 100);

        // While paused for 3000 ms, the progress must not move and the display timer must stay at
        // "00:01".
        tts.pauseSpeak();
        idle(3000);
        assertEquals(2, tts.getState());
        assertEquals(reached, (int) progress.get(progress.size() - 1));
        assertEquals("00:01", tts.getDisplayPlayTimer());

        // Resumes from the fraction already reached; for example, 40 percent is passed as 0.4.
        tts.resumeSpeak(reached / 100f);
        idle(10000);
        // Ten more seconds is enough for the short sketch to finish. The state returns to 0, the
        // last progress is 100, and the session-ending type 1007 is the last broadcast.
        assertEquals(0, tts.getState());
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertEquals(1007, (int) webEvents(app).get(webEvents(app).size() - 1));
        assertFalse("the ended play releases the lock", app.isMediaPlaying());
    }

    @Test
    public void aTextThatANewOneInterruptsEndsItsSession() {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        CityObject city = new CityObject();
        city.setCity_sketch("Alpha is a small city by the river with an old town and a tower.");
        TtsServcie tts = app.getTtsServcie();
        // Starting through chooseStartPlay in mode 1 sends no web event, since the full list
        // compared below holds only the 1007 sent when the new text interrupts.
        tts.chooseStartPlay(city, 0f, 1);
        idle(1000);
        assertEquals(1, tts.getState());

        // A new text arriving while state is 1 ends the running session with one 1007 event. Play
        // type switches to 2, and speaking goes on with state still 1.
        tts.startTrueVoicePlayByText("You are outside Alpha.");
        assertEquals(Arrays.asList(1007), webEvents(app));
        assertEquals(2, tts.getCurrentPlayType());
        assertEquals(1, tts.getState());
    }
}
