/*
 * Drives LoginActivity through its real views under Robolectric against a TourServerStub started
 * for each test. login types a phone and password and clicks the login button; toast waits through
 * Screens.waitFor until the latest toast reads the given string resource. One test walks the
 * failure cases in turn and at the end checks that the user is still logged out on this screen.
 */
package com.alnora.hnhs.total.user;

import android.widget.EditText;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.R;
import com.alnora.hnhs.server.TourServerStub;
import com.alnora.hnhs.total.network.ConnectServerObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.alnora.hnhs.total.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private TourServerStub server;
    private LoginActivity a;

    @Before
    public void start() throws Exception {
        server = TourServerStub.start();
        ConnectServerObject.BASE_URL = server.getBaseUrl();
        // setup() takes the activity through create, start and resume, so its views exist before
        // login uses them.
        a = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void login(String phone, String pw) {
        ((EditText) a.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.et_password)).setText(pw);
        a.findViewById(R.id.btn_login).performClick();
    }

    private boolean toast(final int res) throws InterruptedException {
        return waitFor(() -> a.getString(res).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void emptyFieldsWrongPasswordAndNoServerShowMessages() throws Exception {
        login("13800000001", "");
        // The empty-password check answers at once, without the server, so there is nothing to
        // wait for.
        assertEquals(a.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
        login("13800000003", "secret3"); // a user with no country code: refused, no crash
        assertTrue(toast(R.string.login_failed));
        // Clears the previous login_failed toast so the next check can only pass on the toast of
        // the wrong-password attempt.
        ShadowToast.reset();
        login("13800000001", "wrong");
        assertTrue(toast(R.string.login_failed));
        server.stop();
        // With the server stopped the request cannot connect, and the activity must show
        // network_error instead of login_failed.
        login("13800000001", "secret1");
        assertTrue(toast(R.string.network_error));
        assertFalse(a.isFinishing());
        assertFalse(MyApp.getInstance().isLogin());
    }
}
