/*
 * Robolectric tests for the two spot error report screens, driven as a user would drive them.
 * Before each test, start launches a fresh local tour server, points the app's static base URL at
 * it, calls loadPackage(501, 3) and saves a logged-in user. That saved user is the source of the
 * reporter fields the info form prefills. Each test opens a screen through open with spot 501
 * attached as an extra, types a note and taps submit. It then checks the reports the server
 * recorded, the upload broadcasts, the toasts and whether the screen finished.
 */
package com.alnora.hnhs.spotrectification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.R;
import com.alnora.hnhs.data.DataLoad;
import com.alnora.hnhs.server.TourServerStub;
import com.alnora.hnhs.total.model.UserObject;
import com.alnora.hnhs.total.network.ConnectServerObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.alnora.hnhs.total.Screens.loadPackage;
import static com.alnora.hnhs.total.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SpotErrorReportTest {
    /**
     * Created anew in start and stopped in stopServer, so recorded reports never carry from one
     * test to the next.
     */
    private TourServerStub server;

    @Before
    public void start() throws Exception {
        server = TourServerStub.start();
        // BASE_URL is static, so every request the screens send goes to this test's server; it
        // must be set before any screen opens.
        ConnectServerObject.BASE_URL = server.getBaseUrl();
        loadPackage(501, 3);
        // The info form prefills its name and contact fields from this saved user, as the first
        // test asserts.
        MyApp.getInstance().saveUserObject(new UserObject("Li Wei", "Hangzhou", "liwei@example.org", 86,
                "13800000001", "", 1001, "secret1"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the report screen as the detail screen does, for spot 501. */
    private static <T extends SpotOtherErrorActivity> T open(Class<T> c, String title) {
        // The spot travels as a serializable extra under "spotPlace", the same key the detail
        // screen uses when it starts a report.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("spotPlace", DataLoad.loadSpotPlace(501));
        // A null title leaves the extra out entirely; the image screen is opened this way.
        if (title != null) {
            intent.putExtra("title", title);
        }
        // setup() runs the screen through create, start, resume and visible, so its views can be
        // found and clicked at once.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    @Test
    public void infoAndPictureReportsReachTheServerWithThePrefilledReporter() throws Exception {
        final SpotOtherErrorActivity info = open(SpotOtherErrorActivity.class, "Report spot information");
        assertEquals("Li Wei", ((EditText) info.findViewById(R.id.et_name)).getText().toString());
        assertEquals("13800000001", ((EditText) info.findViewById(R.id.et_contact)).getText().toString());
        ((EditText) info.findViewById(R.id.et_note)).setText("Opening hours changed");
        // Records each upload event type in the order the broadcasts arrive; 0 is recorded if a
        // broadcast carries no type.
        final List<Integer> upload = new ArrayList<Integer>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                upload.add(intent.getIntExtra(MyApp.Upload_Event_Type, 0));
            }
        }, new IntentFilter(MyApp.Upload_Broadcast));
        info.findViewById(R.id.btn_submit).performClick();
        // waitFor's result is asserted, so the test fails rather than hangs if the send never
        // finishes the screen.
        assertTrue(waitFor(info::isFinishing));
        // Exactly three events in this order: a notification shown, then updated, then closed,
        // once each.
        assertEquals(Arrays.asList(MyApp.Upload_Nofity_Show, MyApp.Upload_Nofity_Update, MyApp.Upload_Nofity_Close), upload);

        final SpotImageErrorActivity image = open(SpotImageErrorActivity.class, null);
        ((EditText) image.findViewById(R.id.et_note)).setText("Photo shows another bridge");
        image.findViewById(R.id.btn_submit).performClick();
        assertTrue(waitFor(image::isFinishing));

        // Reports arrive in send order: the info report first and the image report second.
        List<String> reports = server.spotErrors();
        assertEquals(2, reports.size());
        // Passing the report as the assertion message shows its full text if the prefix does not
        // match.
        assertTrue(reports.get(0), reports.get(0).startsWith("info {\"name\":\"Broken Bridge\""));
        assertTrue(reports.get(0), reports.get(0).contains("\"authorname\":\"Li Wei\",\"authorcontact\":\"13800000001\",\"othernote\":\"Opening hours changed\""));
        assertTrue(reports.get(1), reports.get(1).startsWith("image ") && reports.get(1).contains("Photo shows another bridge"));
    }

    @Test
    public void aQuoteInTheNoteKeepsTheReportValidJson() throws Exception {
        // Builds the update JSON directly with a note that holds double quotes; new JSONObject
        // would throw if they were not escaped.
        String json = DataLoad.loadSpotPlace(501).getJsonUpdate("d1", "Li Wei", "13800000001", "Gate \"B\" is closed");
        assertEquals("Gate \"B\" is closed", new JSONObject(json).getString("othernote"));
    }

    @Test
    public void emptyNoteIsRefusedAndAFailedSendKeepsTheScreen() throws Exception {
        // The image screen is held through its supertype, which is enough for the note and submit
        // views used here.
        final SpotOtherErrorActivity a = open(SpotImageErrorActivity.class, null);
        ((EditText) a.findViewById(R.id.et_note)).setText("  ");
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals(a.getString(R.string.error_note_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.btn_submit).isEnabled());
        // The refused note must not have reached the server.
        assertEquals(0, server.spotErrors().size());

        // Stopping the server makes the next submit fail at the network layer.
        server.stop();
        ((EditText) a.findViewById(R.id.et_note)).setText("Photo shows another bridge");
        a.findViewById(R.id.btn_submit).performClick();
        // The failure toast is posted after the request returns, so the test waits for it.
        assertTrue(waitFor(() -> a.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(a.findViewById(R.id.btn_submit).isEnabled());
        assertFalse(a.isFinishing());
    }
}
