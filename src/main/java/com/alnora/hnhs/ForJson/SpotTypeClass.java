package com.alnora.hnhs.ForJson;

/** The spot-type table the marker icons are chosen from; getInstance() makes sure it exists. */
public class SpotTypeClass {
    private static SpotTypeClass instance;

    public static synchronized SpotTypeClass getInstance() {
        if (instance == null) {
            instance = new SpotTypeClass();
        }
        return instance;
    }
}
