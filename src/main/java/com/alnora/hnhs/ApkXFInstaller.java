package com.alnora.hnhs;

/**
 * Play-mode setting of the voice guide: the preference key and the iFlytek online TTS value.
 */
public class ApkXFInstaller {
    public static final String PlayModeKey = "PlayModeKey";
    public static final int XFONLINE = 3;
}
