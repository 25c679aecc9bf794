package com.alnora.hnhs.total;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnora.hnhs.data.DataDownTool;
import com.alnora.hnhs.runnable.DataDownloadRunnable;
import com.alnora.hnhs.total.download.DownloadService;

import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the screen tests. */
public class Screens {

    /** Drives the main looper until cond holds (background work needs real time), for at most 20 s. */
    public static boolean waitFor(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** The visible texts under v, one a line. */
    public static String texts(View v) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Downloads and unpacks a tour package from the server, as the detail screen does. */
    public static void loadPackage(int id, int type) {
        new DataDownloadRunnable(id, type, DataDownTool.data_type_all_zip).run();
    }

    /** DownloadService keeps its database and queue in statics, which outlive a test's storage: drops them. */
    public static void resetDownloadService() {
        ReflectionHelpers.setStaticField(DownloadService.class, "sqliteDataBase", null);
        ReflectionHelpers.setStaticField(DownloadService.class, "waitingList", null);
    }
}
