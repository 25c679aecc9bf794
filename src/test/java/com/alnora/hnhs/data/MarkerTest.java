/*
 * Tests of map markers in three parts. The first covers how getSpotListForCoordinate merges nearby
 * spots into a MarkerGroupObject. The second covers the runnables that render marker PNGs and
 * announce each one with a broadcast. The third covers the label queue in
 * CreateMarkerLableRunnable, where a waiting task is made after the running one ends. setUp resets
 * the static caches and rewrites city 12, as in DataLoadTest.
 */
package com.alnora.hnhs.data;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.SparseArray;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.happytour.utils.DefinitionAdv;
import com.alnora.hnhs.runnable.CreateGoodSpotMarkerRunnable;
import com.alnora.hnhs.runnable.CreateMarkerObject;
import com.alnora.hnhs.runnable.CreateMarkerLableRunnable;
import com.alnora.hnhs.runnable.CreateSceneMarkerRunnable;
import com.alnora.hnhs.service.GeoCoordinate;
import com.alnora.hnhs.service.GlobalParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MarkerTest {

    @Before
    public void setUp() throws Exception {
        SamplePackages.clearCaches();
        SamplePackages.writeCity();
    }

    @Test
    public void cityMarkersGroupNearbySpots() {
        DataLoad.loadCityObject(12);
        // Selects city 12 (type 0) and asks for zoom 15 over the box from 30.23/120.13 to
        // 30.27/120.17.
        GlobalParam.getInstance().setLastSelectedSpotId(12);
        GlobalParam.getInstance().setLastSelectedSpotType(0);
        SparseArray<GeoCoordinate> list = MyApp.getSpotListForCoordinate(15f, new GeoCoordinate(30.23, 120.13), new GeoCoordinate(30.27, 120.17));
        // Spot 504, about 2 km away, stays a single marker, and scene 42 appears as 100042. Spots
        // 501 to 503 are close together, and 505 and 507 share one place, so none of those five
        // shows under its own id.
        assertNotNull(list.get(200504));
        assertNotNull(list.get(100042));
        for (int folder : new int[]{501, 502, 503, 505, 507}) {
            assertNull(list.get(200000 + folder));
        }
        // Keeps the last group tag found in the list; the assertions expect it to be the group of
        // the three close spots, placed at latitude 30.26 like them.
        MarkerGroupObject group = null;
        for (int i = 0; i < list.size(); i++) {
            if (list.valueAt(i).getTag() instanceof MarkerGroupObject) {
                group = (MarkerGroupObject) list.valueAt(i).getTag();
            }
        }
        assertEquals(3, group.getGroupList().size());
        assertEquals(30.26, list.get(group.getTourId()).getLatitude(), 0.001);
    }

    @Test
    public void markerRunnablesWritePngsAndBroadcast() throws Exception {
        // A 200 by 150 PNG written to the small-image folder serves as the thumbnail source for
        // all three runnables.
        String thumb = DefinitionAdv.getSSmPath() + "0123456789abcdef0123456789abcdef";
        FileOutputStream out = new FileOutputStream(thumb);
        Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        String scene = DefinitionAdv.getCityPath(12) + "0123456789abcdef0123456789abcdef_12";
        String good = DefinitionAdv.getSpotPath("501") + "0123456789abcdef0123456789abcdef_icon";
        String label = DefinitionAdv.getCityMapTextIconPath() + 12;
        // Each runnable is run on the test thread. The scene marker and its "_s" file are both 160
        // pixels wide, the good-spot marker is 112 wide, and the label just has to be wider than
        // 60.
        new CreateSceneMarkerRunnable(10012, thumb, scene, 4).run();
        new CreateGoodSpotMarkerRunnable(200501, thumb, good).run();
        new CreateMarkerLableRunnable(10012, "Hangzhou", label, true).run();
        assertEquals(160, BitmapFactory.decodeFile(scene).getWidth());
        assertEquals(160, BitmapFactory.decodeFile(scene + "_s").getWidth());
        assertEquals(112, BitmapFactory.decodeFile(good).getWidth());
        assertTrue(BitmapFactory.decodeFile(label).getWidth() > 60);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // One broadcast per runnable, three in all; the first uses the spot-marker icon action.
        assertEquals(3, sent.size());
        assertEquals("Tour_Create_Spot_Market_Icon", sent.get(0).getAction());
    }

    @Test
    public void queuedLabelIsMadeWhenTheRunningOneEnds() throws Exception {
        String first = DefinitionAdv.getSpotMapTextIconPath() + 501;
        CreateMarkerObject waiting = new CreateMarkerObject();
        waiting.id = 200502;
        waiting.title = "Lakeside Park";
        waiting.savePath = DefinitionAdv.getSpotMapTextIconPath() + 502;
        // The waiting task is queued before the worker starts, so it is already there when the
        // running label finishes.
        CreateMarkerLableRunnable.addinDownTask(waiting);
        Thread worker = new Thread(new CreateMarkerLableRunnable(200501, "Broken Bridge", first, false));
        worker.start();
        worker.join();
        assertTrue(new File(first).exists());
        // The waiting label may be produced after the worker has returned, so this loop runs the
        // main looper and sleeps, up to 50 times 100 ms, until its file appears.
        for (int i = 0; i < 50 && !new File(waiting.savePath).exists(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(new File(waiting.savePath).exists());
    }
}
