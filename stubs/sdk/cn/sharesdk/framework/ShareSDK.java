package cn.sharesdk.framework;

import android.content.Context;

/** Stand-in for ShareSDK's ShareSDK (no registry serves it): initSDK does nothing; sharing uses Android's chooser. */
public class ShareSDK {
    public static void initSDK(Context context) {
    }
}
