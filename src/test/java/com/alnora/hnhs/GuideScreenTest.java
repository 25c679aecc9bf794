package com.alnora.hnhs;

import android.app.Application;
import android.content.Intent;

import com.alnora.hnhs.floatwindow.FloatWindowService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideScreenTest {

    @Test
    public void guideScreenTurnsGuideModeAndTheAutoTourOnWhileOpen() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<NewGuidMapActivity_SdkMapNew> c =
                Robolectric.buildActivity(NewGuidMapActivity_SdkMapNew.class).setup();
        assertTrue(NewGuidMapActivity_SdkMapNew.getEnterGuideUI());
        assertTrue(services(shadowOf(app).getAllStartedServices()).contains(FloatWindowService.class.getName()));

        c.destroy();
        assertFalse(NewGuidMapActivity_SdkMapNew.getEnterGuideUI());
        List<Intent> stopped = new ArrayList<Intent>();
        for (Intent i = shadowOf(app).getNextStoppedService(); i != null; i = shadowOf(app).getNextStoppedService()) {
            stopped.add(i);
        }
        assertTrue(services(stopped).contains(FloatWindowService.class.getName()));
    }

    private static List<String> services(List<Intent> intents) {
        List<String> names = new ArrayList<String>();
        for (Intent i : intents) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }
}
