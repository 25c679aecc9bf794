/*
 * Maps the tour server's JSON arrays and objects onto this package's model classes, with one
 * static method per reply kind. Each list decoder walks its array in order and builds one model
 * per element, so the list keeps the server's order and an empty array gives an empty list. Values
 * are read with getInt, getLong and getString, which throw JSONException when a key is missing or
 * cannot be converted. That exception leaves the method, so one bad element yields no list at all.
 * Only the download package decoder tolerates an absent key, its optional sub array.
 */
package com.alnora.hnhs.total.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the tour server's JSON replies into model objects.
 */
public class DecodeJSONObject {

    /**
     * Fills the public fields of a banner from id, type, name and image; the image key differs
     * from the thumb_file_md5 key that the other home lists use.
     */
    public static List<TopRecommendObject> decodeTopRecommendObject(JSONArray array) throws JSONException {
        List<TopRecommendObject> list = new ArrayList<TopRecommendObject>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            TopRecommendObject top = new TopRecommendObject();
            top.id = o.getInt("id");
            top.type = o.getInt("type");
            top.name = o.getString("name");
            top.image = o.getString("image");
            list.add(top);
        }
        return list;
    }

    public static List<RecommendObject> decodeRecommendObject(JSONArray array) throws JSONException {
        List<RecommendObject> list = new ArrayList<RecommendObject>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            RecommendObject recommend = new RecommendObject();
            recommend.id = o.getInt("id");
            recommend.type = o.getInt("type");
            recommend.name = o.getString("name");
            recommend.thumb_file_md5 = o.getString("thumb_file_md5");
            list.add(recommend);
        }
        return list;
    }

    /**
     * Cities go through the CityObject constructor with id, name and thumb_file_md5 in that order;
     * name and thumbnail are both strings, so swapping them would still compile.
     */
    public static List<CityObject> decodeCityObject(JSONArray array) throws JSONException {
        List<CityObject> list = new ArrayList<CityObject>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            list.add(new CityObject(o.getInt("id"), o.getString("name"), o.getString("thumb_file_md5")));
        }
        return list;
    }

    public static List<ThemePlayObject> decodeThemePlayObejct(JSONArray array) throws JSONException {
        List<ThemePlayObject> list = new ArrayList<ThemePlayObject>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            ThemePlayObject theme = new ThemePlayObject();
            theme.id = o.getInt("id");
            theme.name = o.getString("name");
            theme.thumb_file_md5 = o.getString("thumb_file_md5");
            list.add(theme);
        }
        return list;
    }

    public static List<RouteObject> decodeRouteObejct(JSONArray array) throws JSONException {
        List<RouteObject> list = new ArrayList<RouteObject>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            list.add(new RouteObject(o.getInt("id"), o.getString("name"), o.getString("thumb_file_md5")));
        }
        return list;
    }

    /**
     * The first package of the reply, with its sub packages; null when the reply lists none.
     */
    public static DownloadDataPackageObject getDownloadDataPackageObject(JSONArray array) throws JSONException {
        // An empty reply is the only case that returns null; with several packages, only the one
        // at index 0 is decoded and the rest are ignored.
        if (array.length() == 0) {
            return null;
        }
        return decodeDownloadDataPackageObject(array.getJSONObject(0));
    }

    private static DownloadDataPackageObject decodeDownloadDataPackageObject(JSONObject o) throws JSONException {
        List<DownloadDataPackageObject> sub = new ArrayList<DownloadDataPackageObject>();
        // optJSONArray gives null when sub is absent or not an array, and the loop condition then
        // leaves an empty list, so getSub never returns null here. Example: {id:1, ...,
        // sub:[{id:2, ...}]} decodes to package 1 holding package 2, whose own sub list is empty.
        JSONArray subArray = o.optJSONArray("sub");
        for (int i = 0; subArray != null && i < subArray.length(); i++) {
            sub.add(decodeDownloadDataPackageObject(subArray.getJSONObject(i)));
        }
        return new DownloadDataPackageObject(o.getInt("id"), o.getInt("type"), o.getString("name"),
                o.getLong("datasize"), o.getLong("audiosize"), sub);
    }

    public static CollectReturnObject getCollectReturnObject(JSONObject o) throws JSONException {
        return new CollectReturnObject(o.getInt("collect_id"), o.getInt("complex_id"), o.getInt("object_type_id"),
                o.getString("name"), o.getString("thumb_file_md5"), o.getString("time"));
    }

    /**
     * Reuses getCollectReturnObject for each element, so the single-object reply and the list
     * reply read the same six keys.
     */
    public static List<CollectReturnObject> decodeCollectReturnObject(JSONArray array) throws JSONException {
        List<CollectReturnObject> list = new ArrayList<CollectReturnObject>();
        for (int i = 0; i < array.length(); i++) {
            list.add(getCollectReturnObject(array.getJSONObject(i)));
        }
        return list;
    }

    public static List<CommentObject> decodeCommentObject(JSONArray array) throws JSONException {
        List<CommentObject> list = new ArrayList<CommentObject>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            list.add(new CommentObject(o.getInt("comment_id"), o.getInt("user_id"), o.getString("user_name"),
                    o.getString("head"), o.getString("content"), o.getInt("score"), o.getString("time")));
        }
        return list;
    }
}
