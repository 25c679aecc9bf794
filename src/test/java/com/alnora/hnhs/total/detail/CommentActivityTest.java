/*
 * Tests the comment screen of scene 42 (type 2) against a local server. open() builds the activity
 * with the id, type and name extras and waits until the comment list shows text. The first test
 * saves a user, posts a comment and reopens the screen to find that comment listed first. The
 * second test saves no user and checks that an empty comment only raises a toast and that a
 * non-empty one leads to LoginActivity.
 */
package com.alnora.hnhs.total.detail;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.R;
import com.alnora.hnhs.server.TourServerStub;
import com.alnora.hnhs.total.model.UserObject;
import com.alnora.hnhs.total.network.ConnectServerObject;
import com.alnora.hnhs.total.user.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.alnora.hnhs.total.Screens.texts;
import static com.alnora.hnhs.total.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {
    private TourServerStub server;

    @Before
    public void startServer() throws Exception {
        server = TourServerStub.start();
        // The server address is static, so it is set before any screen sends a request.
        ConnectServerObject.BASE_URL = server.getBaseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the comments of scene 42 as the detail screen does and waits for the list. */
    private static CommentActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("type", 2).putExtra("id", 42).putExtra("name", "West Lake");
        final CommentActivity a = Robolectric.buildActivity(CommentActivity.class, intent).setup().visible().get();
        // The list is filled from a background request, so the text is polled until it appears.
        assertTrue(waitFor(() -> !texts(a.findViewById(R.id.rv_list)).isEmpty()));
        return a;
    }

    @Test
    public void listsCommentsAndPostsOneThatIsListedAfterwards() throws Exception {
        MyApp.getInstance().saveUserObject(new UserObject("Li Wei", "Hangzhou", "liwei@example.org", 86,
                "13800000001", "", 1001, "secret1"));
        final CommentActivity a = open();
        String shown = texts(a.findViewById(android.R.id.content));
        // texts walks visible TextViews depth-first, so the screen title comes first, followed by
        // the newest comment's author, time and body; the shown text is the failure message.
        assertTrue(shown, shown.startsWith("West Lake\nLi Wei\n2026-06-01 18:45:00\nSunset from the Broken Bridge was wonderful.\n"));
        assertTrue(shown, shown.contains("Anna Berg\n2026-05-20 08:30:00\n"));

        ((EditText) a.findViewById(R.id.et_comment)).setText("Try the lotus root.");
        a.findViewById(R.id.btn_send).performClick();
        // A successful post finishes the activity, which is why waiting for isFinishing is enough
        // before checking the result code.
        assertTrue(waitFor(a::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        String again = texts(open().findViewById(R.id.rv_list));
        // The reopened list is fetched again, and the new comment must be its first entry,
        // followed directly by the older comment's author.
        assertTrue(again, again.startsWith("Li Wei\n") && again.contains("\nTry the lotus root.\nLi Wei\n"));
    }

    @Test
    public void emptyCommentIsRefusedAndLoggedOutUserIsSentToLogin() throws Exception {
        CommentActivity a = open();
        a.findViewById(R.id.btn_send).performClick();
        assertEquals(a.getString(R.string.comment_empty), ShadowToast.getTextOfLatestToast());
        // After the refusal no activity may have been started.
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        ((EditText) a.findViewById(R.id.et_comment)).setText("Nice");
        a.findViewById(R.id.btn_send).performClick();
        // With text present but no stored user, sending opens LoginActivity instead of posting.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
