package com.alnora.hnhs.service;

import com.alnora.hnhs.data.SubObject;
import com.alnora.hnhs.rangeaudio.PointTag;
import com.alnora.hnhs.total.imagedownloader.ImageDownloaderClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {

    @Test
    public void rectanglesTakeCornersInAnyOrder() {
        Rectangle view = new Rectangle(30.3, 120.2, 30.2, 120.1);
        assertTrue(Rectangle.InRectangle(view, new GeoCoordinate(30.25, 120.15)));
        assertFalse(Rectangle.InRectangle(view, new GeoCoordinate(30.35, 120.15)));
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
        gp.addPointTag(tag);

        assertTrue(gp.setAppAutoModePlayStatusBySpot(scene, true));
        assertTrue(GlobalParam.isWalkMode());
        assertFalse(gp.setAppAutoModePlayStatusBySpot(scene, true));
        assertFalse(gp.setAppAutoModePlayStatusBySpot(played, true));
        GlobalParam.setWalkMode(false);
    }

    @Test
    public void imageIsSavedWhereTheLoaderLooks() {
        String md5 = "0123456789abcdef0123456789abcdef";
        String path = ImageDownloaderClass.getCachePath(md5, ImageDownloaderClass.mid);
        assertEquals(path, GlobalParam.createDownImageObject(md5).savePath);
        assertEquals(path, GlobalParam.createDownImageObject("http://h/tour/image?md5=" + md5 + "&size=2").savePath);
        assertNull(GlobalParam.createDownImageObject("12"));
    }
}
