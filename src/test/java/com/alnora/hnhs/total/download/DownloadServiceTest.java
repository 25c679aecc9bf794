/*
 * Tests DownloadService through the broadcasts that add, pause and delete packages, against a
 * local server. start() resets the service's statics, registers a receiver that keeps every
 * progress, success, pause and delete broadcast in received, and only then builds the service.
 * sent() turns these broadcasts into "id,type,downloadType" strings so their order can be
 * compared, and successes(n) gives waitFor a condition on the number of success broadcasts. Each
 * package takes two downloads, types 1 and 2, and its progress of type 1 counts up to the
 * package's data size.
 */
package com.alnora.hnhs.total.download;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.data.DataLoad;
import com.alnora.hnhs.happytour.utils.DefinitionAdv;
import com.alnora.hnhs.server.TourServerStub;
import com.alnora.hnhs.total.model.DecodeJSONObject;
import com.alnora.hnhs.total.model.DownloadDataPackageObject;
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
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static com.alnora.hnhs.total.Screens.resetDownloadService;
import static com.alnora.hnhs.total.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TourServerStub server;
    private ServiceController<DownloadService> service;
    private final List<Intent> received = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = TourServerStub.start();
        ConnectServerObject.BASE_URL = server.getBaseUrl();
        // The statics are cleared before the service starts, so no database or queue from an
        // earlier test survives.
        resetDownloadService();
        DownloadService.startDownloadService(app);
        IntentFilter filter = new IntentFilter(DownloadService.DOWNLOAD_ACTION_PROGRESS);
        for (String action : new String[]{DownloadService.DOWNLOAD_ACTION_SUCCESS, DownloadService.DOWNLOAD_ACTION_PAUSE, DownloadService.DOWNLOAD_ACTION_DELETE}) {
            filter.addAction(action);
        }
        // The receiver is registered before the service exists, so no broadcast is missed.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        service = Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    @After
    public void stop() {
        service.destroy();
        server.stop();
    }

    /** The package as the detail screen gets it. */
    private static DownloadDataPackageObject pack(int id, int type) throws Exception {
        // The package object is built the way the detail screen builds it, from the server's
        // download-info JSON.
        return DecodeJSONObject.getDownloadDataPackageObject(new JSONArray(new ConnectServerObject().downloadInfo(id, type).getRaw()));
    }

    /** "id,type,downloadType" of each broadcast with this action, in order. */
    private List<String> sent(String action) {
        List<String> list = new ArrayList<>();
        for (Intent i : received) {
            if (action.equals(i.getAction())) {
                // A missing extra reads as -1; delete broadcasts carry no downloadType, which
                // gives "12,0,-1".
                list.add(i.getIntExtra("id", -1) + "," + i.getIntExtra("type", -1) + "," + i.getIntExtra("downloadType", -1));
            }
        }
        return list;
    }

    private BooleanSupplier successes(final int n) {
        return () -> sent(DownloadService.DOWNLOAD_ACTION_SUCCESS).size() >= n;
    }

    @Test
    public void queuedPackagesDownloadWithProgressUnpackAndAreListedPerTour() throws Exception {
        DownloadDataPackageObject city = pack(12, 0);
        DownloadService.sendAddDownloadBoradcast(app, Arrays.asList(city, pack(42, 2)));
        // Two packages with two parts each give four successes.
        assertTrue(waitFor(successes(4)));
        // The order shows that downloads run one at a time: both parts of tour 12 end before tour
        // 42 starts.
        assertEquals(Arrays.asList("12,0,1", "12,0,2", "42,2,1", "42,2,2"), sent(DownloadService.DOWNLOAD_ACTION_SUCCESS));
        Intent last = null;
        for (Intent i : received) {
            // The loop keeps the last progress of type 1 for tour 12.
            if (DownloadService.DOWNLOAD_ACTION_PROGRESS.equals(i.getAction()) && i.getIntExtra("downloadType", 0) == 1
                    && i.getIntExtra("id", 0) == 12) {
                last = i;
            }
        }
        assertEquals(city.getDatasize(), last.getLongExtra("allLength", 0));
        // The last progress reports the whole data size both as the total and as the bytes
        // received.
        assertEquals(city.getDatasize(), last.getLongExtra("nowLength", 0));

        assertEquals("Hangzhou", DataLoad.loadCityObject(12).getTourName());
        assertTrue(new File(DefinitionAdv.getAudioPath() + "c_12.mp3").isFile());
        assertEquals(DownloadService.DATABASE_STATUS_SUCCESS, DownloadService.isThisItemDownload(12, 0));
        // After unpacking, the temporary zip under tmp is gone.
        assertFalse(new File(MyApp.getInstance().getStorageAudioTourPathString() + "/tmp/12_0_1.zip").exists());

        // The list has one entry per tour, in queue order, and records the audio length from the
        // package.
        List<DownloadDataBaseObject> list = DownloadService.getDownloadList();
        assertEquals(2, list.size());
        assertEquals(12, list.get(0).tour_id);
        assertTrue(list.get(0).isDownloadData && list.get(0).isDownloadAudio);
        assertEquals(city.getAudiosize(), list.get(0).audioDownloadLength);
        assertEquals(42, list.get(1).tour_id);

        DownloadService.sendDeleteDownloadItemBroadcast(app, 12, 0);
        // The delete broadcast is handled on the main looper, which idle() runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, DownloadService.isThisItemDownload(12, 0));
        assertEquals(1, DownloadService.getDownloadList().size());
        assertEquals(Arrays.asList("12,0,-1"), sent(DownloadService.DOWNLOAD_ACTION_DELETE));
    }

    @Test
    public void pauseThenContinueResumesFromTheBytesOnDisk() throws Exception {
        DownloadDataPackageObject city = pack(12, 0);
        DownloadService.sendAddDownloadBoradcast(app, city);
        // The pause follows the add at once, so the item is stopped almost immediately after it
        // starts.
        DownloadService.sendPauseDownloadBroadcast(app, 12, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DownloadService.DATABASE_STATUS_PAUSE, DownloadService.isThisItemDownload(12, 0));
        assertTrue(DownloadService.getDownloadList().get(0).isPause);
        // Waiting until no thread named SharedDownloader remains ensures nothing writes the
        // temporary file after this point.
        assertTrue(waitFor(() -> {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().equals("SharedDownloader")) {
                    return false;
                }
            }
            return true;
        }));
        // what a pause half way leaves on disk
        File whole = new File(app.getCacheDir(), "whole.zip");
        assertTrue(ConnectServerObject.downloadFile(ConnectServerObject.BASE_URL + "tour/down?id=12&type=0&datatype=1", whole.getPath()));
        byte[] bytes = Files.readAllBytes(whole.toPath());
        FileOutputStream half = new FileOutputStream(MyApp.getInstance().getStorageAudioTourPathString() + "/tmp/12_0_1.zip");
        // Half of the zip is written to the temporary path, as a pause halfway through would leave
        // it.
        half.write(bytes, 0, bytes.length / 2);
        half.close();

        // Adding the paused package again resumes it.
        DownloadService.sendAddDownloadBoradcast(app, city);
        assertTrue(waitFor(successes(2)));
        // A single ranged request shows the download went on from the bytes already on disk
        // instead of starting over.
        assertEquals(1, server.hits("Range tour/down"));
        assertEquals(DownloadService.DATABASE_STATUS_SUCCESS, DownloadService.isThisItemDownload(12, 0));
        assertEquals("Hangzhou", DataLoad.loadCityObject(12).getTourName());
    }

    @Test
    public void deletingAWaitingItemLeavesTheRunningDownloadAlone() throws Exception {
        DownloadService.sendAddDownloadBoradcast(app, Arrays.asList(pack(12, 0), pack(42, 2)));
        // The second package is still waiting when it is deleted, so the first download keeps
        // running.
        DownloadService.sendDeleteDownloadItemBroadcast(app, 42, 2);
        assertTrue(waitFor(successes(2)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("12,0,1", "12,0,2"), sent(DownloadService.DOWNLOAD_ACTION_SUCCESS));
        // Only the two downloads of tour 12 reached the server.
        assertEquals(2, server.hits("tour/down"));
        assertEquals("Hangzhou", DataLoad.loadCityObject(12).getTourName());
    }

    @Test
    public void pausingTheRunningItemLetsTheNextOneDownload() throws Exception {
        DownloadService.sendAddDownloadBoradcast(app, Arrays.asList(pack(12, 0), pack(42, 2)));
        // Pausing the running package frees the queue for the next one.
        DownloadService.sendPauseDownloadBroadcast(app, 12, 0);
        assertTrue(waitFor(successes(2)));
        assertEquals(Arrays.asList("42,2,1", "42,2,2"), sent(DownloadService.DOWNLOAD_ACTION_SUCCESS));
        assertEquals(DownloadService.DATABASE_STATUS_PAUSE, DownloadService.isThisItemDownload(12, 0));
    }

    @Test
    public void withoutTheServerTheItemRetriesThenPausesWhenTheNetworkGoes() throws Exception {
        DownloadDataPackageObject city = pack(12, 0);
        // The server is stopped only after pack(), which needs it to describe the package.
        server.stop();
        DownloadService.sendAddDownloadBoradcast(app, city);
        // About 20 rounds of idling and sleeping give the failing download time to be attempted.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A failed connection leaves the item waiting for a retry rather than paused.
        assertEquals(DownloadService.DATABASE_STATUS_WAITING, DownloadService.isThisItemDownload(12, 0));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reporting the mobile network as disconnected makes the service pause the item and
        // broadcast the pause.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
        assertTrue(waitFor(() -> !sent(DownloadService.DOWNLOAD_ACTION_PAUSE).isEmpty()));
        assertEquals(DownloadService.DATABASE_STATUS_PAUSE, DownloadService.isThisItemDownload(12, 0));
        // No success broadcast may have been sent, since the server was never reachable.
        assertTrue(sent(DownloadService.DOWNLOAD_ACTION_SUCCESS).isEmpty());
    }
}
