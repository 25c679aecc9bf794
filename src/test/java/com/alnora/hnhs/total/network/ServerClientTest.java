/*
 * Runs the app's network tasks end to end under Robolectric against a TourServerStub that is
 * started for each test on a port the system picks, and stopped after it. Most tests start an
 * asynchronous task whose callback stores its outcome in an AtomicReference, then read it through
 * await, which pumps the main looper until the reference is filled or 20 seconds pass. Tests that
 * stop the server first check how each caller reports an unreachable host. Downloads are checked
 * through the broadcasts Robolectric records and through the files they leave on disk.
 */
package com.alnora.hnhs.total.network;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.data.DataDownTool;
import com.alnora.hnhs.data.DataLoad;
import com.alnora.hnhs.happytour.utils.DefinitionAdv;
import com.alnora.hnhs.runnable.DataDownloadRunnable;
import com.alnora.hnhs.server.TourServerStub;
import com.alnora.hnhs.service.AmapWifiInfo;
import com.alnora.hnhs.service.GlobalParam;
import com.alnora.hnhs.total.datadownloader.DataDownloader;
import com.alnora.hnhs.total.detail.CheckHaveDownloadPackageAsyncTask;
import com.alnora.hnhs.total.fragment.MainActivityDataReturn;
import com.alnora.hnhs.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.hnhs.total.model.DecodeJSONObject;
import com.alnora.hnhs.total.model.DownloadDataPackageObject;
import com.alnora.hnhs.total.model.RecommendObject;
import com.alnora.hnhs.total.model.UserObject;
import com.alnora.hnhs.total.user.CheckPhoneIsRegisteredAsyncTask;
import com.alnora.hnhs.total.user.GetRouteLineCollectAsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerClientTest {
    private TourServerStub server;

    @Before
    public void startServer() throws Exception {
        server = TourServerStub.start();
        // BASE_URL is static, so it must point at this test's server before any task runs;
        // otherwise requests would go to the previous test's port, whose server is already
        // stopped.
        ConnectServerObject.BASE_URL = server.getBaseUrl();
    }

    @After
    public void stopServer() {
        // Shuts down the HTTP listener and its worker threads so that servers do not pile up
        // across tests.
        server.stop();
    }

    /** Drives the main looper until the background work has put something in ref. */
    static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // The 20-second bound keeps a callback that never comes from hanging the suite; on timeout
        // null is returned and the assertion that follows fails instead.
        long end = System.currentTimeMillis() + 20000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            // Idling the main looper runs whatever the background work has posted to the main
            // thread; without it, results delivered there would never reach the reference while
            // this thread waits.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    /**
     * Logs in as the seeded phone 13800000001 with the given password and returns which callback
     * fired together with its details, for example "success Li Wei 13800000001" or "failed 131".
     */
    private static String login(String pw) throws InterruptedException {
        final AtomicReference<String> result = new AtomicReference<String>();
        LoginAsyncTask task = new LoginAsyncTask(0, "13800000001", pw, "test-device");
        task.setLoginInterface(new LoginAsyncTask.LoginInterface() {
            @Override
            public void loginSuccess(UserObject userObject) {
                result.set("success " + userObject.getUser_name() + " " + userObject.getUser_phone());
            }

            @Override
            public void loginFailed(int status) {
                result.set("failed " + status);
            }

            @Override
            public void netWorkError(int status) {
                result.set("network " + status);
            }
        });
        task.execute();
        return await(result);
    }

    @Test
    public void loginOfRegisteredUserSucceeds() throws Exception {
        // Name and phone in the expected text are the ones the server holds for this phone.
        assertEquals("success Li Wei 13800000001", login("secret1"));
    }

    @Test
    public void loginWithWrongPasswordFails() throws Exception {
        // 131 is the server's code for a known user with a wrong password; an unknown user or
        // account type would give 132.
        assertEquals("failed 131", login("wrong"));
    }

    @Test
    public void loginWithoutServerIsNetworkError() throws Exception {
        server.stop();
        // With the server stopped the connection itself fails, so the task must report through
        // netWorkError with 222, not through loginFailed.
        assertEquals("network 222", login("secret1"));
    }

    @Test
    public void phoneCheckTellsRegisteredFromUnregistered() throws Exception {
        final AtomicReference<IOStatusObject> registered = new AtomicReference<IOStatusObject>();
        final AtomicReference<IOStatusObject> unknown = new AtomicReference<IOStatusObject>();
        new CheckPhoneIsRegisteredAsyncTask("86", "13800000001", new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject o) {
                registered.set(o);
            }
        }, true).execute();
        new CheckPhoneIsRegisteredAsyncTask("86", "13900000000", new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject o) {
                unknown.set(o);
            }
        }, true).execute();
        // Both tasks run at the same time; each writes its own reference, so awaiting them one
        // after the other is enough. 140 marks the registered phone, 141 the one the server does
        // not know.
        assertEquals("140", new JSONObject(await(registered).getRaw()).getString("status"));
        assertEquals("141", new JSONObject(await(unknown).getRaw()).getString("status"));
    }

    @Test
    public void packageInfoOfCityListsItsScenes() throws Exception {
        final AtomicReference<IOStatusObject> reply = new AtomicReference<IOStatusObject>();
        new CheckHaveDownloadPackageAsyncTask(0, 10, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject o) {
                reply.set(o);
            }
        }).execute();
        IOStatusObject o = await(reply);
        // 111 is the status the task gives for a good reply; the raw reply is a JSON array whose
        // first entry describes package 10, with its child scenes, type 2, under sub.
        assertEquals(111, o.getStatus());
        DownloadDataPackageObject p = DecodeJSONObject.getDownloadDataPackageObject(new JSONArray(o.getRaw()));
        assertEquals(10, p.getId());
        assertTrue(p.getDatasize() > 0);
        assertFalse(p.getSub().isEmpty());
        assertEquals(2, p.getSub().get(0).getType());
    }

    @Test
    public void favouritesListRefreshesTheLocalCollectList() throws Exception {
        // Adds item 42 of type 2 synchronously for the same account, so the list request below has
        // exactly one favourite to return.
        new ConnectServerObject().addCollect(42, 2, 0, "13800000001", "secret1");
        final AtomicReference<Object> list = new AtomicReference<Object>();
        GetRouteLineCollectAsyncTask task = new GetRouteLineCollectAsyncTask(0, "13800000001", "secret1",
                new GetRouteLineCollectAsyncTask.OnRouteLineCollectAsyncTaskFinish() {
                    @Override
                    public void onRouteLineCollectAsyncTaskFinish(int status, Object o) {
                        list.set(status == 111 ? o : "status " + status);
                    }
                }, null);
        task.setSelector(Integer.MAX_VALUE);
        task.execute();
        assertEquals(1, ((List<?>) await(list)).size());
        // The task also refreshes MyApp's collect list, which is keyed as "type,id", so "2,42"
        // must resolve to the favourite added above.
        assertEquals(42, MyApp.getInstance().getCollectList().get("2,42").getComplex_id());
    }

    @Test
    public void homeDataPutsNearestCityFirst() throws Exception {
        // The shared position is set before the task starts so the home request carries a fix;
        // 30.26, 120.17 lies nearest the sample city Hangzhou, which must therefore come first.
        AmapWifiInfo position = GlobalParam.getInstance().getAmapWifiInfo();
        position.setLat(30.26);
        position.setLng(120.17);
        final AtomicReference<Object> result = new AtomicReference<Object>();
        new GetAllDataAsyncTask(5, new ServerConnectionReturn2() {
            @Override
            public void ServerConnectionReturn2(Object object) {
                result.set(object);
            }
        }, null).execute();
        MainActivityDataReturn data = (MainActivityDataReturn) await(result);
        assertEquals(MainActivityDataReturn.STATUS_OK, data.getStatus());
        // Index 1 of the lists holds the recommended places, which lead with the nearest city as
        // type 0 ahead of the scenes; 8 is the number of lists the task returns.
        RecommendObject first = ((List<RecommendObject>) data.getLists().get(1)).get(0);
        assertEquals("Hangzhou", first.name);
        assertEquals(0, first.type);
        assertEquals(8, data.getLists().size());
    }

    @Test
    public void homeDataFailsWithoutServer() throws Exception {
        server.stop();
        final AtomicReference<Object> result = new AtomicReference<Object>();
        new GetAllDataAsyncTask(5, new ServerConnectionReturn2() {
            @Override
            public void ServerConnectionReturn2(Object object) {
                result.set(object);
            }
        }, null).execute();
        // Without a server the task still calls back, with STATUS_FAIL rather than leaving the
        // reference empty.
        assertEquals(MainActivityDataReturn.STATUS_FAIL, ((MainActivityDataReturn) await(result)).getStatus());
    }

    @Test
    public void imageIsDownloadedIntoThumbnailCache() throws Exception {
        // The login reply's head field is the md5 of the user's avatar image, the same key the
        // server finds images by.
        String md5 = new JSONObject(new ConnectServerObject().login(0, "13800000001", "secret1", "d").getRaw()).getString("head");
        final AtomicReference<Bitmap> bitmap = new AtomicReference<Bitmap>();
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // A loaded image is also saved under the thumbnail path named by its md5, which the last
        // assertion checks on disk.
        MyApp.getInstance().loadMidImageUnlimted(md5, view, new OnImageDownloadedReturn() {
            @Override
            public void onSuccess(Bitmap bmp, ImageView iv, boolean isFromMemory) {
                bitmap.set(bmp);
            }

            @Override
            public void onFailed() {
            }
        });
        assertNotNull(await(bitmap));
        assertTrue(new File(DefinitionAdv.getThumbPath() + md5).isFile());
    }

    @Test
    public void unknownImageFails() throws Exception {
        final AtomicReference<String> result = new AtomicReference<String>();
        // An md5 that matches no image on the server must end in onFailed; no view is passed
        // because only the callback is checked.
        MyApp.getInstance().loadMidImageUnlimted("0123456789abcdef0123456789abcdef", null, new OnImageDownloadedReturn() {
            @Override
            public void onSuccess(Bitmap bmp, ImageView iv, boolean isFromMemory) {
                result.set("success");
            }

            @Override
            public void onFailed() {
                result.set("failed");
            }
        });
        assertEquals("failed", await(result));
    }

    @Test
    public void cityPackageIsDownloadedUnpackedAndAnnounced() throws Exception {
        // Starts the download of package 12 in the background. Its end shows only as a
        // DataDownAction broadcast, so the loop below polls the recorded broadcasts for up to 20
        // seconds.
        DataDownloader.getInstance().downloadIndex(12, 0);
        Intent done = null;
        for (long end = System.currentTimeMillis() + 20000; done == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            done = findBroadcast("DataDownAction");
        }
        assertEquals(12, done.getIntExtra("DataDownActionId", -1));
        assertEquals(DataDownTool.data_type_all_zip, done.getIntExtra("DataDownActionDataType", -1));
        // The zip must be on disk and its contents loadable, since DataLoad has to read the city's
        // name from them.
        assertTrue(new File(DataDownTool.getDataDownPath(12, 0, 0)).isFile());
        assertEquals("Hangzhou", DataLoad.loadCityObject(12).getTourName());
    }

    @Test
    public void unknownPackageLeavesNothingAndSendsNothing() {
        // run() is called on the test thread, so the failed download has ended when it returns:
        // nothing may be broadcast and no file may be left behind.
        new DataDownloadRunnable(999, 0, DataDownTool.data_type_all_zip).run();
        assertNull(findBroadcast("DataDownAction"));
        assertFalse(new File(DataDownTool.getDataDownPath(999, 0, 0)).exists());
    }

    @Test
    public void launchReportReachesTheStatisticsEndpointWithTheLaunchCount() throws Exception {
        // Both waiting loops share one 20-second deadline.
        SharedPreferences counter = MyApp.getInstance().getSharedPreferences("apkinformation", 0);
        long end = System.currentTimeMillis() + 20000;
        while (counter.getInt("logintime", 0) < 1 && System.currentTimeMillis() < end) {
            Thread.sleep(10); // the report that the app's own start sends
        }
        // The next report must carry one more than the stored logintime, for example stored 1
        // gives 2; launchCount returns the highest logintime the server has received.
        int expected = counter.getInt("logintime", 0) + 1;
        MyApp.getInstance().updatedate();
        while (server.launchCount() != expected && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(expected, server.launchCount());
    }

    /**
     * Returns the first recorded broadcast with this action, or null; Robolectric keeps every
     * broadcast the application sent.
     */
    private static Intent findBroadcast(String action) {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }
}
