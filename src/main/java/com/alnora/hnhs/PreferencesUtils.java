package com.alnora.hnhs;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferencesUtils {

    /**
     * Reads an int from the app's default preferences; 0 when it was never set.
     */
    public static int getInt(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }
}
