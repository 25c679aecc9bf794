package com.alnora.hnhs;

import android.app.Application;

import com.alnora.hnhs.floatwindow.FloatWindowService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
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
        assertEquals(FloatWindowService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        c.destroy();
        assertFalse(NewGuidMapActivity_SdkMapNew.getEnterGuideUI());
        assertEquals(FloatWindowService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
