/*
 * Tests the package picker and the download list against a local server and a DownloadService
 * built by Robolectric. start() clears the service's static database and queue, asks the app to
 * start the service and builds it from the intent that call recorded, so the screens' broadcasts
 * reach a fresh instance. The test ticks two packages and follows the row texts through waiting,
 * progress, paused, finished and deleted. While the test holds the server's monitor no download
 * can finish, so states before the end can be observed.
 */
package com.alnora.hnhs.total.download;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.alnora.hnhs.R;
import com.alnora.hnhs.server.TourServerStub;
import com.alnora.hnhs.total.model.DecodeJSONObject;
import com.alnora.hnhs.total.network.ConnectServerObject;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static com.alnora.hnhs.total.Screens.texts;
import static com.alnora.hnhs.total.Screens.resetDownloadService;
import static com.alnora.hnhs.total.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TourServerStub server;
    private ServiceController<DownloadService> service;

    @Before
    public void start() throws Exception {
        server = TourServerStub.start();
        ConnectServerObject.BASE_URL = server.getBaseUrl();
        // The statics are cleared before the service is created, so it opens a new database in
        // this test's storage.
        resetDownloadService();
        DownloadService.startDownloadService(app);
        // startCommand(0, 1) delivers onStartCommand with no flags and start id 1, as a real start
        // would.
        service = Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    @After
    public void stop() {
        // The service is destroyed before the server stops.
        service.destroy();
        server.stop();
    }

    private static View row(DownloadActivity list, int i) {
        // Row i is the list's i-th child, which matches the item index only while every row fits
        // on screen.
        return ((RecyclerView) list.findViewById(R.id.rv_list)).getChildAt(i);
    }

    @Test
    public void tickedPackagesAreQueuedListedPausedContinuedAndDeleted() throws Exception {
        // The picker gets the same package object the detail screen builds from the server's
        // download-info JSON.
        Intent intent = new Intent(app, SelectSubDownloadActivity.class).putExtra("object",
                DecodeJSONObject.getDownloadDataPackageObject(new JSONArray(new ConnectServerObject().downloadInfo(12, 0).getRaw())));
        SelectSubDownloadActivity select = Robolectric.buildActivity(SelectSubDownloadActivity.class, intent).setup().get();
        LinearLayout boxes = (LinearLayout) select.findViewById(R.id.ll_packages);
        String shown = texts(boxes);
        // There is one checkbox per package, each showing its size in KB, and only the first
        // starts ticked.
        assertTrue(shown, shown.matches("Hangzhou \\(.+KB\\)\nWest Lake \\(.+KB\\)\nLingyin Temple \\(.+KB\\)\n"));
        assertTrue(((CheckBox) boxes.getChildAt(0)).isChecked());
        ((CheckBox) boxes.getChildAt(1)).setChecked(true);

        final DownloadActivity list;
        synchronized (server) { // no download ends while the stand-in is held
            // Confirming queues the ticked packages and closes the picker with RESULT_OK.
            select.findViewById(R.id.btn_confirm).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
            shadowOf(android.os.Looper.getMainLooper()).idle();
            list = Robolectric.buildActivity(DownloadActivity.class).setup().visible().get();
            assertTrue(waitFor(() -> texts(list.findViewById(R.id.rv_list))
                    .equals("Hangzhou\nWaiting to download\nPause\nDelete\nWest Lake\nWaiting to download\nPause\nDelete\n")));
            // A hand-made progress broadcast reports 50 of 200 bytes, which the row shows as 25%.
            app.sendBroadcast(new Intent(DownloadService.DOWNLOAD_ACTION_PROGRESS).putExtra("id", 12).putExtra("type", 0)
                    .putExtra("downloadType", DownloadService.DOWNLOAD_TYPE_DATA).putExtra("allLength", 200L).putExtra("nowLength", 50L));
            assertTrue(waitFor(() -> texts(row(list, 0)).equals("Hangzhou\nDownloading data (25%)\nPause\nDelete\n")));
            // Pausing is done while the server is still held, so the first package cannot finish
            // first.
            row(list, 0).findViewById(R.id.btn_pause).performClick();
            assertTrue(waitFor(() -> texts(row(list, 0)).equals("Hangzhou\nPaused\nContinue\nDelete\n")));
        }
        // Once the server is released, the second package completes while the paused first one
        // stays paused.
        assertTrue(waitFor(() -> texts(row(list, 1)).equals("West Lake\nDownload finished\nDelete\n")));
        assertEquals("Hangzhou\nPaused\nContinue\nDelete\n", texts(row(list, 0)));

        // The same button now reads Continue and resumes the first package to completion.
        row(list, 0).findViewById(R.id.btn_pause).performClick();
        assertTrue(waitFor(() -> texts(row(list, 0)).equals("Hangzhou\nDownload finished\nDelete\n")));
        assertEquals(DownloadService.DATABASE_STATUS_SUCCESS, DownloadService.isThisItemDownload(12, 0));

        row(list, 1).findViewById(R.id.btn_delete).performClick();
        assertTrue(waitFor(() -> texts(list.findViewById(R.id.rv_list)).equals("Hangzhou\nDownload finished\nDelete\n")));
        // Deleting the second row removes its record, and isThisItemDownload returns -1 for tour
        // 42, type 2.
        assertEquals(-1, DownloadService.isThisItemDownload(42, 2));
    }
}
