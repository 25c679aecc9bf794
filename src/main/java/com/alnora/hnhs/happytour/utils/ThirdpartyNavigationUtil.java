package com.alnora.hnhs.happytour.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alnora.hnhs.R;

import java.util.Locale;

/**
 * Navigation to a place with a map app: offers every installed app that handles a geo: intent.
 */
public class ThirdpartyNavigationUtil {
    private Activity activity;
    private double lat;
    private double lng;
    private String name;

    public ThirdpartyNavigationUtil(Activity activity) {
        this.activity = activity;
    }

    public void initThirdpartyNavi(double lat, double lng, String name) {
        this.lat = lat;
        this.lng = lng;
        this.name = name;
    }

    /**
     * Shows Android's chooser of the map apps with the destination, e.g. geo:30.25,120.16?q=30.25,120.16(Hangzhou).
     */
    public void show() {
        String point = String.format(Locale.US, "%.6f,%.6f", lat, lng);
        Uri uri = Uri.parse("geo:" + point + "?q=" + Uri.encode(point + "(" + (name == null ? "" : name) + ")"));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.zenmequ)));
    }
}
