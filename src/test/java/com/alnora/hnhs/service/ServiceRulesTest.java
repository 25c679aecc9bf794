/*
 * Tests of service-layer rules. Rectangle is checked with its corners given in either order.
 * GlobalParam is checked for announcing a scene only once and turning walk mode on. The play queue
 * is checked for ordering by the walking direction taken from TracePointFilter points. Image save
 * paths are checked for both input forms. Tests that change static walk mode or the last position
 * set them back before returning.
 */
package com.alnora.hnhs.service;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.data.ITourData;
import com.alnora.hnhs.data.SpotPlace;
import com.alnora.hnhs.data.SubObject;
import com.alnora.hnhs.rangeaudio.PointTag;
import com.alnora.hnhs.total.imagedownloader.ImageDownloaderClass;
import com.alnora.hnhs.trace.TracePointFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {

    @Test
    public void rectanglesTakeCornersInAnyOrder() {
        // Corners are given larger-first, (30.3, 120.2) then (30.2, 120.1). 30.25/120.15 falls
        // inside, while 30.35 is above the 30.3 latitude limit.
        Rectangle view = new Rectangle(30.3, 120.2, 30.2, 120.1);
        assertTrue(Rectangle.InRectangle(view, new GeoCoordinate(30.25, 120.15)));
        assertFalse(Rectangle.InRectangle(view, new GeoCoordinate(30.35, 120.15)));
        // 30.28 to 30.5 overlaps the 30.2 to 30.3 latitude band, but a band starting at 30.31 does
        // not, so only the first pair intersects.
        assertTrue(Rectangle.Intersect(view, new Rectangle(30.28, 120.18, 30.5, 120.5)));
        assertFalse(Rectangle.Intersect(view, new Rectangle(30.31, 120.0, 30.5, 120.5)));
    }

    @Test
    public void enteringAnUnplayedSceneIsAnnouncedOnce() {
        SubObject scene = new SubObject();
        scene.object_type_id = 2;
        scene.complex_id = 5;
        SubObject played = new SubObject();
        played.object_type_id = 2;
        played.complex_id = 6;
        PointTag tag = new PointTag();
        tag.setTagId(played.getTourId());
        GlobalParam gp = GlobalParam.getInstance();
        // Scene 6's tag is in the point-tag list, so it counts as already played.
        gp.addPointTag(tag);

        // The first call for scene 5 returns true and turns walk mode on, a second call returns
        // false, and the played scene 6 returns false as well.
        assertTrue(gp.setAppAutoModePlayStatusBySpot(scene, true));
        assertTrue(GlobalParam.isWalkMode());
        assertFalse(gp.setAppAutoModePlayStatusBySpot(scene, true));
        assertFalse(gp.setAppAutoModePlayStatusBySpot(played, true));
        GlobalParam.setWalkMode(false);
    }

    @Test
    public void aSpotBehindTheWalkerQueuesAfterOneAheadThoughNearer() {
        // Two trace points 20 m apart set the walker's heading to 200 degrees.
        TracePointFilter.addPoint(new GeoCoordinate(30.25, 120.16));
        double[] here = step(30.25, 120.16, 20, 200); // walking towards 200 degrees
        TracePointFilter.addPoint(new GeoCoordinate(here[0], here[1]));
        GlobalParam.getInstance().setLastLat(here[0]);
        GlobalParam.getInstance().setLastLng(here[1]);
        GlobalParam.setWalkMode(true);
        // "Behind" lies 100 m away at bearing 10, about 190 degrees off the heading, while "Ahead"
        // lies 120 m away along the heading. Although Behind is nearer, the queue is expected to
        // put Ahead first.
        List<ITourData> spots = Arrays.<ITourData>asList(spot("Behind", step(here[0], here[1], 100, 10)),
                spot("Ahead", step(here[0], here[1], 120, 200)));
        List<PointTag> queue = MyApp.getInstance().getPointPlayList(spots);
        assertEquals("Ahead", queue.get(0).getPlayName());
        assertEquals("Behind", queue.get(1).getPlayName());
        GlobalParam.setWalkMode(false);
        GlobalParam.getInstance().setLastLat(0);
        GlobalParam.getInstance().setLastLng(0);
    }

    /**
     * Flat approximation using 111000 m per degree of latitude and 96000 m per degree of
     * longitude. For example, 20 m at 200 degrees gives 20 × cos 200° / 111000 ≈ -0.00017 degrees
     * of latitude, and 20 × sin 200° / 96000 ≈ -0.00007 degrees of longitude.
     */
    private static double[] step(double lat, double lng, double metres, double bearing) {
        double r = Math.toRadians(bearing);
        return new double[]{lat + metres * Math.cos(r) / 111000, lng + metres * Math.sin(r) / 96000};
    }

    private static SpotPlace spot(String name, double[] at) {
        SpotPlace s = new SpotPlace();
        // The folder name is the name's length, 6 for "Behind" and 5 for "Ahead", so the two spots
        // get different folders.
        s.setFoldername(name.length());
        s.setName(name);
        s.setLat(at[0]);
        s.setLon(at[1]);
        return s;
    }

    @Test
    public void imageIsSavedWhereTheLoaderLooks() {
        String md5 = "0123456789abcdef0123456789abcdef";
        // Both a bare md5 and a url carrying it as the md5 parameter must map to the mid-size
        // cache path. Input "12" gives no download object.
        String path = ImageDownloaderClass.getCachePath(md5, ImageDownloaderClass.mid);
        assertEquals(path, GlobalParam.createDownImageObject(md5).savePath);
        assertEquals(path, GlobalParam.createDownImageObject("http://h/tour/image?md5=" + md5 + "&size=2").savePath);
        assertNull(GlobalParam.createDownImageObject("12"));
    }
}
