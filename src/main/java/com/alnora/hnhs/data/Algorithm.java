package com.alnora.hnhs.data;

import android.graphics.Point;

/** Geometry helpers of the map. */
public class Algorithm {
    /**
     * Whether two squares overlap; each is given by its corner point (x, y) and its side length,
     * the same unit on both axes.
     */
    public static boolean checkIsCross(Point p1, int len1, Point p2, int len2) {
        return p1.x <= p2.x + len2 && p2.x <= p1.x + len1 && p1.y <= p2.y + len2 && p2.y <= p1.y + len1;
    }
}
