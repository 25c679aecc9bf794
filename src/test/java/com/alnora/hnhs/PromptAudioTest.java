/*
 * Robolectric tests of how the shared RingPlayer moves from one prompt to the next. Each test
 * creates empty prompt files under the resource folder, makes every media source report a 2000 ms
 * length, and advances the main looper's clock by fixed amounts before checking the player's state
 * code and current path. The player is a single shared instance, so tearDown stops playback and
 * removes the application as a listener. Without that, one test's playback and listener would
 * carry into the next test.
 */
package com.alnora.hnhs;

import android.os.Looper;

import com.alnora.hnhs.happytour.utils.DefinitionAdv;
import com.alnora.hnhs.happytour.utils.RingPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PromptAudioTest {

    /**
     * Taken once per test instance: tearDown removes it as a player listener, and the second test
     * uses it to switch recording mode on and off.
     */
    private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        RingPlayer.getShareRingPlayer().stopPlayback();
        RingPlayer.getShareRingPlayer().removeListener(app);
    }

    /**
     * Builds resourcefolder + separator + "raw/" + name, then creates the parent folders and an
     * empty file. The result of createNewFile is ignored, so asking twice for the same name just
     * returns the same path again.
     */
    private static String prompt(String name) throws Exception {
        File f = new File(DefinitionAdv.getResourcefolder() + File.separator + "raw/" + name);
        f.getParentFile().mkdirs();
        f.createNewFile();
        return f.getPath();
    }

    @Before
    public void setUp() {
        // MediaInfo(2000, 0) gives every data source a 2000 ms duration and no preparation delay.
        // After 1000 ms of looper time the progress reads "00:01/00:02", and after 2500 ms the
        // prompt has passed its end.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(2000, 0);
            }
        });
    }

    @Test
    public void welcomePromptIsFollowedByTheAutoOpenPrompt() throws Exception {
        String welcome = prompt("welcome.mp3");
        String autoOpen = prompt("auto_open.mp3");
        RingPlayer rp = RingPlayer.getShareRingPlayer();
        rp.setPlayMode(0);
        rp.startPlayback(welcome, DefinitionAdv.sScenicName, 0.0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, rp.state());
        assertEquals("00:01/00:02", rp.getPlayProgress());

        // Together with the first 1000 ms this makes 2500 ms, which is past the 2000 ms end of the
        // welcome prompt. So the player should already have moved on to the auto_open prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(autoOpen, rp.currentPlayPath);
        assertEquals(1, rp.state());
    }

    @Test
    public void recordingModePausesTheRecordedGuideAndHoldsPromptsUntilItStops() throws Exception {
        RingPlayer rp = RingPlayer.getShareRingPlayer();
        rp.setPlayMode(1);
        // In play mode 1 a guide is playing when recording mode starts; the test expects this to
        // leave the player in state 2.
        rp.startPlayback(prompt("guide.mp3"), "Broken Bridge", 0.0f);
        app.startRecordingMode();
        assertEquals(2, rp.state());

        String welcome = prompt("welcome.mp3");
        String autoOpen = prompt("auto_open.mp3");
        rp.setPlayMode(0);
        rp.startPlayback(welcome, DefinitionAdv.sScenicName, 0.0f);
        // Recording mode is still on, so 2500 ms after the welcome prompt starts, the path is
        // still welcome and the state is 0. The next prompt is held back rather than started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(welcome, rp.currentPlayPath);
        assertEquals(0, rp.state());

        // Once recording mode is stopped, the same welcome prompt is followed by auto_open within
        // the same 2500 ms.
        app.stopRecordingMode();
        rp.startPlayback(welcome, DefinitionAdv.sScenicName, 0.0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(autoOpen, rp.currentPlayPath);
    }
}
