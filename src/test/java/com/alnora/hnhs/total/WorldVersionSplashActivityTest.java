/*
 * Tests the launcher screen against a local tour server that is started before each test and
 * stopped after it. Each test launches the activity that the package's launch intent names.
 * nextScreen then steps the main looper until the splash starts another activity or shows its
 * no-network panel. Request counts kept by the server show what the splash fetched, what it took
 * from its cache file and when it logged a stored user in again.
 */
package com.alnora.hnhs.total;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.R;
import com.alnora.hnhs.server.TourServerStub;
import com.alnora.hnhs.total.model.UserObject;
import com.alnora.hnhs.total.network.ConnectServerObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WorldVersionSplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TourServerStub server;

    @Before
    public void startServer() throws Exception {
        server = TourServerStub.start();
        // BASE_URL is static and read when requests are built, so it must point at this test's
        // server before any screen is launched.
        ConnectServerObject.BASE_URL = server.getBaseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Activity launch() throws Exception {
        // Resolving the activity from the launch intent, instead of naming a class, lets the first
        // test check which activity the manifest makes the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
    }

    /** Drives the main looper (and its clock) until the splash opens another screen, or gives up. */
    private Intent nextScreen(Activity splash) throws Exception {
        // The loop is bounded at 300 rounds, which is 30 s of looper time and about 9 s of real
        // sleep.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // idleFor only advances the looper's clock, so the sleep gives network threads real
            // time to deliver their results.
            Thread.sleep(30);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // A visible retry panel means the splash stopped trying, so the method returns null at
            // once instead of running out the loop.
            if (splash.findViewById(R.id.ll_no_network).getVisibility() == View.VISIBLE) {
                return null;
            }
        }
        return null;
    }

    @Test
    public void launcherStartsAppAndShowsSplash() throws Exception {
        Activity a = launch();
        assertTrue(a instanceof WorldVersionSplashActivity);
        // MyApp.getInstance() being the Robolectric application shows that the manifest's
        // application class was created and registered itself.
        assertSame(app, MyApp.getInstance());
        assertEquals(View.VISIBLE, a.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_no_network).getVisibility());
    }

    @Test
    public void homeDataIsFetchedCachedAndReusedWithinTwoHours() throws Exception {
        Intent main = nextScreen(launch());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // isGetNewData true marks data fetched from the server rather than read from the cache.
        assertTrue(main.getBooleanExtra("isGetNewData", false));
        assertTrue(new File(MyApp.getInstance().getCachePath(), WorldVersionSplashActivity.cacheName).exists());
        assertEquals(1, server.hits("tour/home"));

        // The second launch comes only seconds of looper time later, well inside two hours, so the
        // hit count staying at 1 shows the cache file was used.
        assertNotNull(nextScreen(launch()));
        assertEquals(1, server.hits("tour/home"));
    }

    @Test
    public void withoutServerAndCacheTheRetryPanelLoadsOnTap() throws Exception {
        // The same port is reused later so that the unchanged BASE_URL reaches the restarted
        // server.
        int port = server.getPort();
        server.stop();
        Activity splash = launch();
        assertEquals(null, nextScreen(splash));
        View retry = splash.findViewById(R.id.ll_no_network);
        assertEquals(View.VISIBLE, retry.getVisibility());

        server = TourServerStub.start(port);
        // The tap hides the panel immediately and starts a new fetch, which succeeds now that the
        // server is running again.
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(MainActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
    }

    @Test
    public void storedUserIsLoggedInAgainAndARejectedOneMustLogInAnew() throws Exception {
        UserObject user = new UserObject("Li", "", "", 86, "13800000001", "", 1001, "secret1");
        user.setU_type(0);
        MyApp.getInstance().saveUserObject(user);
        // The default is true, so only an explicit false extra passes, proving that the stored
        // user was logged in.
        assertFalse(nextScreen(launch()).getBooleanExtra("isNeedReLogin", true));
        assertEquals(1, server.hits("tour/user/login"));

        server.setPassword("13800000001", "changed");
        // The changed password makes the server reject the stored one, and only an explicit true
        // extra passes.
        assertTrue(nextScreen(launch()).getBooleanExtra("isNeedReLogin", false));
    }
}
