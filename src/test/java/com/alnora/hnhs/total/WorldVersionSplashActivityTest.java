package com.alnora.hnhs.total;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WorldVersionSplashActivityTest {

    @Test
    public void launcherStartsAppAndShowsSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity a = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(a instanceof WorldVersionSplashActivity);
        assertSame(app, MyApp.getInstance());
        assertEquals(View.VISIBLE, a.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_no_network).getVisibility());
    }
}
