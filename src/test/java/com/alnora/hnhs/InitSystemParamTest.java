/*
 * Checks what initSystemParam does on a first run and when a value was already chosen, reading the
 * results from the ifremind preferences, GlobalParam and the files it unpacks. setUp swaps the
 * executor used for AsyncTasks under the paused looper for one that runs each task at once on the
 * calling thread, so work the method hands to AsyncTask is done before it returns.
 */
package com.alnora.hnhs;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;

import com.alnora.hnhs.data.SpotPlace;
import com.alnora.hnhs.happytour.utils.DefinitionAdv;
import com.alnora.hnhs.service.GlobalParam;
import com.alnora.hnhs.total.imagedownloader.ImageDownloaderClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InitSystemParamTest {

    private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();
    private final SharedPreferences remind = app.getSharedPreferences("ifremind", 0);

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable r) {
                r.run();
            }
        });
    }

    @Test
    public void firstRunSeedsTheRangeAndResetsThePosition() {
        // Setting these beforehand shows that the method resets the latitude to 0 and the accuracy
        // to -1 rather than leaving them as they were.
        GlobalParam.getInstance().setLastLat(30.2);
        GlobalParam.getInstance().setLastAccuracy(12);
        app.initSystemParam();
        assertEquals(20, remind.getInt("range_play", 0));
        assertTrue(new File(DefinitionAdv.getFootfolder() + "TourAutoPlayMarker.c").isDirectory());
        assertEquals(0.0, GlobalParam.getInstance().getLastLat(), 0);
        assertEquals(-1, GlobalParam.getInstance().getLastAccuracy());
    }

    @Test
    public void firstRunUnpacksThePromptsTypeIconsAndThumbnails() throws Exception {
        DefinitionAdv.AUDIOTOUR_PATH = app.getStorageAudioTourPathString() + File.separator; // set once per process
        app.initSystemParam();
        File thumb = new File(ImageDownloaderClass.getCachePath("a7cd7200ad2967b845dba69e23df34e6", ImageDownloaderClass.mid));
        // Polls for up to 250 × 20 ms = 5 s of real time for the last unpacked file to appear.
        for (int i = 0; i < 250 && !thumb.isFile(); i++) {
            Thread.sleep(20); // resource.zip, then thumb.zip, on the app's unzip thread
        }
        assertTrue(thumb.isFile());
        assertTrue(new File(DefinitionAdv.getResourcefolder() + "/raw/welcome.mp3").isFile());
        // A spot of type 120 must resolve both its normal and its selected marker icon to images
        // that decode from the unpacked icons.
        SpotPlace spot = new SpotPlace();
        spot.setType(120);
        assertNotNull(BitmapFactory.decodeFile(spot.getMarkerIconPath()));
        assertNotNull(BitmapFactory.decodeFile(spot.getMarkerSelectIconPath()));
    }

    @Test
    public void aChosenRangeIsKept() {
        // commit() writes synchronously, so the stored 35 is in place before initSystemParam runs,
        // and it must not be replaced by the default of 20.
        remind.edit().putInt("range_play", 35).commit();
        app.initSystemParam();
        assertEquals(35, remind.getInt("range_play", 0));
    }
}
