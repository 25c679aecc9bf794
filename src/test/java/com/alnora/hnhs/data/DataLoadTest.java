/*
 * Tests of DataLoad against the sample packages. setUp empties the static TourDataTool caches and
 * rewrites city 12's files, so each test starts with no cached tour objects. The tests load city,
 * scene and spot objects, then check parsed fields, derived and sorted lists, and the broadcast
 * sent after loading a scene. They also check the startDataLoad flags, which the tests expect to
 * be true once that data type has been loaded for an id and level.
 */
package com.alnora.hnhs.data;

import android.content.Intent;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.happytour.utils.DefinitionAdv;
import com.alnora.hnhs.service.GeoCoordinate;
import com.alnora.hnhs.total.model.GuideInfoObject;

import android.util.SparseArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataLoadTest {

    @Before
    public void setUp() throws Exception {
        SamplePackages.clearCaches();
        SamplePackages.writeCity();
    }

    @Test
    public void cityPackageLoadsWithItsChildren() {
        // The sample city has seven spots (501 to 507). Spot 506 sits at 999/999, so it is
        // expected in the explore list, and the spot list holds the other 6. Sub id 42 is expected
        // to surface as tour id 100042.
        CityObject city = DataLoad.loadCityObject(12);
        assertEquals("Hangzhou", city.getTourName());
        assertEquals(100042, city.subObjectList.get(0).getTourId());
        assertEquals(6, city.getSpotList().size());
        assertEquals("Unplaced Hall", city.getExploreSpotList().get(0).getName());
        // The single alike entry at 30.25/120.16 names folders 505 and 507, hence two spots.
        assertEquals(2, city.getAllAlikeSpotList(city.getAlikeMarkerList().get(0)).size());
        assertEquals("West Lake", city.hotSpotList.get(0).name);
        assertEquals("http://example.org/hz", city.refList.get(0).url);
        assertEquals(1, city.getImages().size());
        // The file lists types in the order 107, 2, 1, but the list starts with 1 and has 107 at
        // index 2, so types come out in ascending id order.
        List<SpotTypeClass> types = city.getSpotTypeList();
        assertEquals(1, types.get(0).getSpotType());
        assertEquals(107, types.get(2).getSpotType());
        assertTrue(DataLoad.startDataLoad(12, 0, DataDownTool.data_type_city_spot));
    }

    @Test
    public void cityTypeCountsLeaveEachScenesOwnCounts() {
        // Two cached scenes each report type 5 with 2 spots. The city's list gains a fourth entry
        // holding 4 (2 + 2), while the first scene still reports its own 2. So the city adds up
        // the counts without writing into the scenes' type objects.
        CityObject city = DataLoad.loadCityObject(12);
        SceneObject[] scenes = {new SceneObject(), new SceneObject()};
        for (int i = 0; i < 2; i++) {
            SpotTypeClass type = new SpotTypeClass();
            type.setSpotType(5);
            type.setSpotNumber(2);
            scenes[i].getSpotTypeList().add(type);
            scenes[i].setScene_id(42 + i);
            TourDataTool.addTourData(TourDataTool.allSpotCacheList, scenes[i]);
        }
        assertEquals(4, city.getSpotTypeList().get(3).getSpotNumber());
        assertEquals(2, scenes[0].getSpotTypeList().get(0).getSpotNumber());
    }

    @Test
    public void cityChildrenComeInAscendingScore() {
        // Lingyin has score 60 and West Lake 95 in the city's subs, so the ascending order puts
        // Lingyin first.
        List<ITourData> all = DataLoad.loadCityObject(12).getAllITourData();
        assertEquals("Lingyin", all.get(0).getTourName());
        assertEquals("West Lake", all.get(1).getTourName());
    }

    @Test
    public void guidesOfTheCity() {
        // The guide file lists History (type_id 2) before Food (type_id 1), and within History
        // lists Later (sort_id 2) before Early (sort_id 1). The expected order shows both levels
        // being sorted ascending.
        List<GuideInfoObject> info = DataLoad.getGuideInfoObject(0, 12);
        assertEquals("Food", info.get(0).getTitle());
        assertEquals("History", info.get(1).getTitle());
        assertEquals("Early", info.get(1).getGuide().get(0).getName());
        CityObject city = DataLoad.loadCityObject(12);
        // The guide flag stays false after loadCityObject and only turns true once loadGuideList
        // has run.
        assertFalse(DataLoad.startDataLoad(12, 0, DataDownTool.data_type_city_guide));
        city.loadGuideList();
        assertEquals("History", city.getGuideList().get(0).getName());
        assertTrue(DataLoad.startDataLoad(12, 0, DataDownTool.data_type_city_guide));
    }

    @Test
    public void scenePackageGivesRoutesSpotsAndBroadcast() throws Exception {
        SamplePackages.writeScene();
        // The route file is read from the DataDownTool download path rather than the scene folder.
        // The search matches "island boat" to "Island boat" whatever the letter case. Loading also
        // sends one broadcast carrying the scene name.
        SceneObject scene = DataLoad.loadSceneObject(42);
        assertEquals("Causeway walk", scene.getRouteList().get(0).getName());
        assertEquals("Island boat", scene.searchRouteForKey("island boat").getName());
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(DataLoad.DataLoadAction, sent.getAction());
        assertEquals("West Lake", sent.getStringExtra(DataLoad.DataLoadName));
        assertTrue(DataLoad.startDataLoad(42, 2, DataDownTool.data_type_scene_spot));
        assertEquals(2, scene.getSpotList().size());
    }

    @Test
    public void sceneMoveKeepsAlikeMarkersOnTheirSpots() throws Exception {
        SamplePackages.writeScene();
        SamplePackages.put(DefinitionAdv.getScenePath(42) + "alike.xml", "<root><Alike><latitude>30.2450</latitude>"
                + "<longitude>120.1400</longitude><folder>601</folder></Alike></root>");
        // moveLat is static, so it is set back to 0 in the finally block. After resetMoveLatLng,
        // the alike marker's latitude must still equal its spot's latitude exactly, meaning both
        // were shifted by the same amount.
        MyApp.moveLat = 0.01;
        try {
            SceneObject scene = DataLoad.loadSceneObject(42);
            scene.resetMoveLatLng();
            AlikeMarkerObject alike = scene.getAlikeMarkerList().get(0);
            assertEquals(scene.getAllAlikeSpotList(alike).get(0).getLat(), alike.getLatitude(), 1e-9);
        } finally {
            MyApp.moveLat = 0;
        }
    }

    @Test
    public void spotIndexLoadsWithRefsAndImages() throws Exception {
        String dir = DefinitionAdv.getSpotPath("501");
        // Reuses SPOT_501 with its Spot tags removed, so its fields sit directly under root as a
        // spot index, then adds an index value and one reference url.
        SamplePackages.put(dir + "index.xml", "<root>" + SamplePackages.SPOT_501.replace("<Spot>", "").replace("</Spot>", "")
                + "<index>0123456789abcdef0123456789abcdef</index><url name=\"Guide\" type=\"2\">http://example.org/bridge</url></root>");
        SamplePackages.put(dir + DefinitionAdv.SUMMERPALACE_SPOT_IMAGES_FILE, "<root><image>a1.jpg</image><image>a2.jpg</image></root>");
        SamplePackages.put(dir + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_FILE, "A stone bridge on the lake.");
        SpotPlace spot = DataLoad.loadSpotPlace(501);
        assertEquals("Broken Bridge", spot.getName());
        // Spot folder 501 is expected to become tour id 200501.
        assertEquals(200501, spot.getTourId());
        assertEquals("http://example.org/bridge", spot.refList.get(0).url);
        assertEquals(2, spot.getSpotImageList().size());
        assertEquals("A stone bridge on the lake.", spot.getTtsBrief());
        assertTrue(DataLoad.startDataLoad(501, 3, 0));
        // No package was written for 777, and loading it gives null.
        assertNull(DataLoad.loadSpotPlace(777));
    }

    @Test
    public void builtInCountriesAndRegionsForTheWorldView() {
        // Uses the built-in regions, without any loaded package. At zoom 5 the box from 35/-10 to
        // 60/20 returns ids 8003 and 8005 but not 8001. At zoom 3 the same box returns exactly two
        // entries, one of them 7001 whose tag is named Asia.
        SparseArray<GeoCoordinate> europe = MyApp.getSpotListForCoordinate(5f, new GeoCoordinate(35, -10), new GeoCoordinate(60, 20));
        assertNotNull(europe.get(8003));
        assertNotNull(europe.get(8005));
        assertNull(europe.get(8001));
        SparseArray<GeoCoordinate> world = MyApp.getSpotListForCoordinate(3f, new GeoCoordinate(35, -10), new GeoCoordinate(60, 20));
        assertEquals(2, world.size());
        assertEquals("Asia", ((ITourData) world.get(7001).getTag()).getTourName());
    }

    @Test
    public void layoutConfigSetsTheZoomRange() {
        // The map config is loaded before the countries, and country 1 is then expected to carry a
        // zoom range of 3.3 to 5.0.
        DataLoad.loadMapConfig();
        DataLoad.loadAllCountry();
        ITourData china = TourDataTool.getTourDataForId(TourDataTool.allCountryCacheList, 1, 1);
        assertEquals(3.3f, china.getMinZoom(), 0.001);
        assertEquals(5.0f, china.getMaxZoom(), 0.001);
    }
}
