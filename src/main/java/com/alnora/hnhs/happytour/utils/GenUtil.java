/*
 * Writes a debug-level message to the Android log under a tag.
 */
package com.alnora.hnhs.happytour.utils;

import android.util.Log;

public class GenUtil {

    public static void print(String tag, String msg) {
        Log.d(tag, msg);
    }
}
