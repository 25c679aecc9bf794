package com.alnora.hnhs.service;

/**
 * The guide's play position as the web pages of the app know it.
 */
public class TourWebAppInterface {

    /**
     * The fraction (0..1) of the text to start a guide from; nothing in this build moves it from the start.
     */
    public static float getPercentage() {
        return 0f;
    }
}
