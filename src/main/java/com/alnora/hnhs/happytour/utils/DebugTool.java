package com.alnora.hnhs.happytour.utils;

import android.util.Log;

/**
 * Stopwatch for timing the start: StartTime resets it, getElapseTime logs the ms since then.
 */
public class DebugTool {
    private static long startTime = System.currentTimeMillis();

    public static void StartTime() {
        startTime = System.currentTimeMillis();
    }

    public static long getElapseTime(String label) {
        long elapsed = System.currentTimeMillis() - startTime;
        Log.d("DebugTool", elapsed + " ms " + label);
        return elapsed;
    }
}
