package com.alnora.hnhs.happytour.utils;

import java.math.BigDecimal;

public class OtherUtil {

    /**
     * Rounds half up to the given number of decimals: 4.41 with 1 gives 4.4.
     */
    public static float formatNumberFloat(float value, int decimals) {
        return new BigDecimal(Float.toString(value)).setScale(decimals, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Metres below 1000 as "850m", longer distances as "1.2km".
     */
    public static String FormatDistanceNew(int metres) {
        if (metres < 1000) {
            return metres + "m";
        }
        return formatNumberFloat(metres / 1000f, 1) + "km";
    }
}
