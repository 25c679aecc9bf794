/*
 * Carries a status and, from the long constructor, eight lists in one List<Object> in a fixed
 * order. Readers must cast by index: 0 top, 1 recommend, 2 city, 3 theme play, 4 to 6 the spare
 * lists, 7 route. Null arguments are stored as null entries. The one-argument constructor leaves
 * the lists empty, so getLists() has size 0 on failure.
 */
package com.alnora.hnhs.total.fragment;

import com.alnora.hnhs.total.model.CityObject;
import com.alnora.hnhs.total.model.RecommendObject;
import com.alnora.hnhs.total.model.RouteObject;
import com.alnora.hnhs.total.model.ThemePlayObject;
import com.alnora.hnhs.total.model.TopRecommendObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of the home data fetch: a status and, on success, the home lists in constructor order
 * (top recommends, recommends, cities, theme plays, three spare lists, routes).
 */
public class MainActivityDataReturn {
    public static final int STATUS_OK = 1;
    public static final int STATUS_FAIL = 0;

    private int status;
    private List<Object> lists = new ArrayList<Object>();

    public MainActivityDataReturn(int status) {
        this.status = status;
    }

    public MainActivityDataReturn(int status, List<TopRecommendObject> top, List<RecommendObject> recommend,
                                  List<CityObject> city, List<ThemePlayObject> themePlay, List<?> list5,
                                  List<?> list6, List<?> list7, List<RouteObject> route) {
        this.status = status;
        lists.add(top);
        lists.add(recommend);
        lists.add(city);
        lists.add(themePlay);
        lists.add(list5);
        lists.add(list6);
        lists.add(list7);
        lists.add(route);
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns the live list itself, so changes made by the caller show up here.
     */
    public List<Object> getLists() {
        return lists;
    }
}
