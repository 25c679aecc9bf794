package com.alnora.hnhs;

import android.app.Activity;

/**
 * Settings screen. The auto-play range is chosen in iTickCount steps of iTickValue metres; the
 * default range is half of that (20 m).
 */
public class AudioTourSetActivity extends Activity {
    public static int iTickCount = 8;
    public static int iTickValue = 5;
}
