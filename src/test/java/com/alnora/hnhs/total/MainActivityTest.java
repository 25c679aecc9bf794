/*
 * Robolectric tests for the home screen. start launches MainActivity with isGetNewData set and a
 * relogin flag. One test writes a home cache and compares all visible text, one deletes the cache
 * and expects the relogin and no-data notices, and one calls the static network settings helper.
 */
package com.alnora.hnhs.total;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.R;
import com.alnora.hnhs.total.fragment.MainActivityDataReturn;
import com.alnora.hnhs.total.model.CityObject;
import com.alnora.hnhs.total.model.RecommendObject;
import com.alnora.hnhs.total.model.RouteObject;
import com.alnora.hnhs.total.model.ThemePlayObject;
import com.alnora.hnhs.total.model.TopRecommendObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity start(boolean isNeedReLogin) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("isGetNewData", true).putExtra("isNeedReLogin", isNeedReLogin);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Walks the view tree depth-first in child order and joins the text of visible TextViews, each
     * followed by a newline. Hidden TextViews add nothing, but a hidden ViewGroup is still
     * searched. Any other view that is not a group adds an empty string because the loop never
     * runs.
     */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + "\n" : "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void showsCachedHomeListsBySection() {
        RecommendObject here = new RecommendObject();
        here.name = "Hangzhou";
        ThemePlayObject theme = new ThemePlayObject();
        theme.name = "Spring by the water";
        // Only the recommended, city and theme lists hold an entry each; the other lists are
        // empty.
        List<Object> lists = new MainActivityDataReturn(MainActivityDataReturn.STATUS_OK, new ArrayList<TopRecommendObject>(),
                new ArrayList<RecommendObject>(Arrays.asList(here)),
                new ArrayList<CityObject>(Arrays.asList(new CityObject(15, "Suzhou", null))),
                new ArrayList<ThemePlayObject>(Arrays.asList(theme)), new ArrayList<Object>(), new ArrayList<Object>(),
                new ArrayList<Object>(), new ArrayList<RouteObject>()).getLists();
        // Saved under the splash screen's cache name, which MainActivity reads as its home lists.
        new MyActivity().saveObject(lists, MyApp.getInstance().getCachePath(), WorldVersionSplashActivity.cacheName);

        String shown = texts(start(false).findViewById(android.R.id.content));
        // Only sections with entries show a title, so the text is three titles, each followed by
        // its one entry.
        assertEquals("Recommended\nHangzhou\nCities\nSuzhou\nTheme tours\nSpring by the water\n", shown);
    }

    @Test
    public void saysStoredLoginFailedAndNoData() {
        // Removing the cache leaves no home data, so the no-data notice appears alongside the
        // relogin notice for the true flag.
        new File(MyApp.getInstance().getCachePath(), WorldVersionSplashActivity.cacheName).delete();
        MainActivity a = start(true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_relogin).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_no_data).getVisibility());
    }

    @Test
    public void networkSettingsOpen() {
        // Called with the application context, so the settings intent is read from the
        // application's shadow.
        MainActivity.gotoNetworkSetActivity(RuntimeEnvironment.getApplication());
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }
}
