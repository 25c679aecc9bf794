package com.umeng.analytics;

import android.content.Context;

/** Stand-in for Umeng Analytics' MobclickAgent (the served jar lacks updateOnlineConfig): does nothing. */
public class MobclickAgent {
    public static void updateOnlineConfig(Context context) {
    }
}
