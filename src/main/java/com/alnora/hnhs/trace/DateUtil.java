package com.alnora.hnhs.trace;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    // The day, e.g. 2024-05-01.
    public static String gettime() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    // Day and time to the second, e.g. 20240501153012 (no blanks: it goes into URLs).
    public static String getdetail() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    public static long getMillis() {
        return System.currentTimeMillis();
    }
}
