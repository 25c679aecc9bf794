/*
 * Test fixture that writes tour package files. put runs the plain text through
 * XMEnDecrypt.XMDecrypt and writes the resulting bytes to the given path, where the tests then
 * load them through DataLoad. clearCaches empties the static TourDataTool caches, so objects
 * loaded in one test cannot be found by the next. writeCity and writeScene are called from each
 * test's setup or body, and every call overwrites the same files.
 */
package com.alnora.hnhs.data;

import com.alnora.hnhs.happytour.utils.DefinitionAdv;
import com.alnora.hnhs.happytour.utils.XMEnDecrypt;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/** Writes small tour packages (city 12 with scene 42 and spots 501-506) in the XMEnDecrypt format. */
class SamplePackages {
    /**
     * Kept as a constant so DataLoadTest can reuse its fields as a standalone spot index. Unlike
     * spot(), it carries radius, audio, text and parent fields, and a score of 100.
     */
    static final String SPOT_501 = "<Spot><name>Broken Bridge</name><folder>501</folder><latitude>30.2600</latitude>"
            + "<longitude>120.1500</longitude><radius>50</radius><type>1</type><scroe>100</scroe><is_play>1</is_play>"
            + "<audio>0</audio><text>1</text><parent_id>12</parent_id><parent_type>0</parent_type></Spot>";

    /**
     * Copies the XMDecrypt output to the file in 4096-byte chunks until read returns -1. Any
     * existing file at the path is replaced.
     */
    static void put(String path, String plain) throws Exception {
        InputStream stored = XMEnDecrypt.XMDecrypt(new ByteArrayInputStream(plain.getBytes("UTF-8")));
        FileOutputStream out = new FileOutputStream(path);
        byte[] buf = new byte[4096];
        int n;
        while ((n = stored.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        out.close();
    }

    /**
     * These six lists are static, so without this, objects cached by DataLoad in an earlier test
     * would still be found.
     */
    static void clearCaches() {
        TourDataTool.allSpotCacheList.clear();
        TourDataTool.allCountryCacheList.clear();
        TourDataTool.allContinentsCacheList.clear();
        TourDataTool.allAlikeCacheList.clear();
        TourDataTool.allExploreCacheList.clear();
        TourDataTool.allMapConfigCacheList.clear();
    }

    /** Spots 501-503 stand within 30 m of each other, 504 is 2 km away, 505 and 507 share one place (alike), 506 has no position. */
    static void writeCity() throws Exception {
        String dir = DefinitionAdv.getCityPath(12);
        // The subs give West Lake (42) a score of 95 and Lingyin (43) a score of 60, which the
        // ordering test depends on. The types give type 107 a count of 1, type 2 a count of 2 and
        // type 1 a count of 4, in that file order.
        put(dir + "index.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><folder>12</folder><name>Hangzhou</name>"
                + "<name_en>Hangzhou</name_en><scroe>85</scroe><city_sketch>West Lake city.#*#Tea hills.</city_sketch>"
                + "<spotNum>6</spotNum><audio>0</audio><city_density>300</city_density><latitude>30.25</latitude>"
                + "<longitude>120.16</longitude><minLat>30.10</minLat><maxLat>30.40</maxLat><minLng>120.00</minLng>"
                + "<maxLng>120.30</maxLng><guide_num>1</guide_num><images><image>0123456789abcdef0123456789abcdef</image></images>"
                + "<subs><id name=\"West Lake\" lat=\"30.24\" lng=\"120.14\" minlat=\"30.20\" maxlat=\"30.28\" minlng=\"120.10\""
                + " maxlng=\"120.18\" scroe=\"95\" spotNum=\"2\" p_id=\"12\" p_type=\"0\">42</id>"
                + "<id name=\"Lingyin\" lat=\"30.24\" lng=\"120.10\" scroe=\"60\" p_id=\"12\" p_type=\"0\">43</id></subs>"
                + "<types><t id=\"107\">1</t><t id=\"2\">2</t><t id=\"1\">4</t></types>"
                + "<hots><Spot><name>West Lake</name><complex_id>42</complex_id><object_type_id>2</object_type_id>"
                + "<collect_num>3</collect_num><score_value>95</score_value><thumb_image_file_id>314</thumb_image_file_id>"
                + "<thumb_image_file_md5></thumb_image_file_md5></Spot></hots>"
                + "<refs><url name=\"Encyclopedia\" type=\"1\">http://example.org/hz</url></refs></root>");
        // 502 and 503 differ from 501 by 0.0001 to 0.0002 degrees, about 11 to 22 m. 504 lies 0.02
        // degrees of latitude south, about 2.2 km. 505 and 507 use identical coordinates, and 506
        // uses 999, which is outside any valid latitude.
        put(dir + "spot.xml", "<root>" + SPOT_501
                + spot(502, "Lakeside Park", "30.2602", "120.1502") + spot(503, "Music Fountain", "30.2601", "120.1498")
                + spot(504, "Leifeng Pagoda", "30.2400", "120.1500") + spot(505, "Tea House", "30.2500", "120.1600")
                + spot(506, "Unplaced Hall", "999", "999") + spot(507, "Fountain Stage", "30.2500", "120.1600") + "</root>");
        // The alike entry repeats the exact coordinates of spots 505 and 507 and lists both
        // folders.
        put(dir + "alike.xml", "<root><Alike><latitude>30.2500</latitude><longitude>120.1600</longitude>"
                + "<folder>505</folder><folder>507</folder></Alike></root>");
        // History (type_id 2) comes before Food (type_id 1), and Later (sort_id 2) before Early
        // (sort_id 1). So tests that expect Food and Early first are checking the sort, not the
        // file order.
        put(dir + "guide.xml", "[{\"name\":\"History\",\"sub\":[{\"title\":\"Founding\",\"desc\":\"Old town.\"}],"
                + "\"title\":\"History\",\"type_id\":2,\"url\":\"http://example.org/g2\",\"guide\":[{\"name\":\"Later\",\"sort_id\":2,"
                + "\"url\":\"http://example.org/b\",\"sub\":[]},{\"name\":\"Early\",\"sort_id\":1,\"url\":\"http://example.org/a\","
                + "\"sub\":[{\"title\":\"Founding\",\"desc\":\"Old town.\"}]}]},"
                + "{\"name\":\"Food\",\"sub\":[{\"title\":\"Tea\",\"desc\":\"Longjing.\"}],\"title\":\"Food\",\"type_id\":1,"
                + "\"url\":\"http://example.org/g1\",\"guide\":[]}]");
    }

    /** Scene 42 (inside city 12) with two spots and its route file where DataDownTool stores it. */
    static void writeScene() throws Exception {
        String dir = DefinitionAdv.getScenePath(42);
        put(dir + "index.xml", "<root><name>West Lake</name><name_en>West Lake</name_en><scroe>95</scroe><type>1</type>"
                + "<spotNum>2</spotNum><latitude>30.24</latitude><longitude>120.14</longitude><minLat>30.20</minLat>"
                + "<maxLat>30.28</maxLat><minLng>120.10</minLng><maxLng>120.18</maxLng><parent_id>12</parent_id>"
                + "<parent_type>0</parent_type></root>");
        put(dir + "spot.xml", "<root>" + spot(601, "Su Causeway", "30.2450", "120.1400")
                + spot(602, "Three Pools", "30.2380", "120.1450") + "</root>");
        // The route file goes to DataDownTool's download path for id 42, level 2 and the route
        // type, not to the scene folder.
        put(DataDownTool.getDataDownPath(42, 2, DataDownTool.data_type_scene_route),
                "<root><Route><name>Causeway walk</name></Route><Route><name>Island boat</name></Route></root>");
    }

    /**
     * Builds a minimal spot with type 1, score 80 and is_play 1; it has no radius or parent
     * fields, unlike SPOT_501.
     */
    static String spot(int folder, String name, String lat, String lng) {
        return "<Spot><name>" + name + "</name><folder>" + folder + "</folder><latitude>" + lat + "</latitude><longitude>"
                + lng + "</longitude><type>1</type><scroe>80</scroe><is_play>1</is_play></Spot>";
    }
}
