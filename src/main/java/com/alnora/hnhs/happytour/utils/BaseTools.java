/*
 * Reports the Android API level of the device running the app.
 */
package com.alnora.hnhs.happytour.utils;

import android.os.Build;

public class BaseTools {

    public static int getSystemVersion() {
        return Build.VERSION.SDK_INT;
    }
}
