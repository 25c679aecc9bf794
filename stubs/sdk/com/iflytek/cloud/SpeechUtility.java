package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the iFlytek MSC speech SDK's SpeechUtility (the vendor jar is served by no
 * registry). Only the calls the app makes: creation, the shared instance and the local-service check.
 */
public class SpeechUtility {
    private static SpeechUtility sUtility;

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (sUtility == null) {
            sUtility = new SpeechUtility();
        }
        return sUtility;
    }

    public static SpeechUtility getUtility() {
        return sUtility;
    }

    /** The stand-in synthesizer runs in-process, so a local speech service is always present. */
    public boolean checkServiceInstalled() {
        return true;
    }
}
