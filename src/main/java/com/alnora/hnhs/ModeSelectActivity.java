package com.alnora.hnhs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alnora.hnhs.total.WorldVersionSplashActivity;

/**
 * The screen MyApp.restartApp restarts into: this build has a single mode, so it goes on to the
 * splash.
 */
public class ModeSelectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, WorldVersionSplashActivity.class));
        finish();
    }
}
