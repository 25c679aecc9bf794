package com.alnora.hnhs;

import android.content.SharedPreferences;

import com.alnora.hnhs.happytour.utils.DefinitionAdv;
import com.alnora.hnhs.service.GlobalParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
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
        GlobalParam.getInstance().setLastLat(30.2);
        GlobalParam.getInstance().setLastAccuracy(12);
        app.initSystemParam();
        assertEquals(20, remind.getInt("range_play", 0));
        assertTrue(new File(DefinitionAdv.getFootfolder() + "TourAutoPlayMarker.c").isDirectory());
        assertEquals(0.0, GlobalParam.getInstance().getLastLat(), 0);
        assertEquals(-1, GlobalParam.getInstance().getLastAccuracy());
        MyApp.resourceUnzip();
        assertTrue(new File(DefinitionAdv.getResourcefolder() + "/raw/welcome.mp3").isFile());
    }

    @Test
    public void aChosenRangeIsKept() {
        remind.edit().putInt("range_play", 35).commit();
        app.initSystemParam();
        assertEquals(35, remind.getInt("range_play", 0));
    }
}
