/*
 * Robolectric tests for the detail screen of a city, scene or spot, each reached the way a user
 * reaches it. openFromHome caches a one-entry home list, starts MainActivity, taps that entry's
 * row and passes the intent MainActivity started on to start. start builds DetailActivity while
 * holding the server's lock, then waits until the content or an alert dialog shows. The tests then
 * click views and check started intents, server hit counts, cached favourites, and the speech and
 * recorded-audio player states. The spot cache and the download service are static, so @Before
 * clears them along with starting a fresh server.
 */
package com.alnora.hnhs.total;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnora.hnhs.MyApp;
import com.alnora.hnhs.NewGuidMapActivity_SdkMapNew;
import com.alnora.hnhs.R;
import com.alnora.hnhs.data.SpotPlace;
import com.alnora.hnhs.data.TourDataTool;
import com.alnora.hnhs.happytour.utils.DefinitionAdv;
import com.alnora.hnhs.happytour.utils.RingPlayer;
import com.alnora.hnhs.server.TourServerStub;
import com.alnora.hnhs.spotrectification.SpotImageErrorActivity;
import com.alnora.hnhs.spotrectification.SpotOtherErrorActivity;
import com.alnora.hnhs.total.common.StringProcesser;
import com.alnora.hnhs.total.detail.CityInfoActivity;
import com.alnora.hnhs.total.detail.CityPicturesActivity;
import com.alnora.hnhs.total.detail.CommentActivity;
import com.alnora.hnhs.total.detail.MoreSceneOrSpotActivity;
import com.alnora.hnhs.total.download.DownloadService;
import com.alnora.hnhs.total.download.SelectSubDownloadActivity;
import com.alnora.hnhs.total.fragment.MainActivityDataReturn;
import com.alnora.hnhs.total.model.CityObject;
import com.alnora.hnhs.total.model.CollectReturnObject;
import com.alnora.hnhs.total.model.DecodeJSONObject;
import com.alnora.hnhs.total.model.DownloadDataPackageObject;
import com.alnora.hnhs.total.model.RecommendObject;
import com.alnora.hnhs.total.model.RouteObject;
import com.alnora.hnhs.total.model.ThemePlayObject;
import com.alnora.hnhs.total.model.TopRecommendObject;
import com.alnora.hnhs.total.network.ConnectServerObject;
import com.alnora.hnhs.total.user.LoginActivity;
import com.alnora.hnhs.tts.TtsServcie;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.alnora.hnhs.total.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TourServerStub server;
    /**
     * Holds the controller of the screen started most recently, so the audio tests can pause, stop
     * and destroy that screen.
     */
    private ActivityController<DetailActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = TourServerStub.start();
        // Static, so every request from the app in this test goes to this test's server.
        ConnectServerObject.BASE_URL = server.getBaseUrl();
        // loaded items and the download queue are statics, which outlive a test's storage
        TourDataTool.allSpotCacheList.clear();
        Screens.resetDownloadService();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Puts the entry on the home screen, taps it there and starts the screen that the tap asks for. */
    private DetailActivity openFromHome(int id, int type, String name) throws Exception {
        // Tests use id 12 with type 0 for the city and id 42 with type 2 for the scene; spot 501
        // with type 3 is reached only through the scene's hot list.
        RecommendObject entry = new RecommendObject();
        entry.id = id;
        entry.type = type;
        entry.name = name;
        // Writes the home lists under the splash screen's cache name in the app cache path, so
        // MainActivity, started with no extras, lists this single entry.
        new MyActivity().saveObject(new MainActivityDataReturn(MainActivityDataReturn.STATUS_OK, new ArrayList<TopRecommendObject>(),
                new ArrayList<RecommendObject>(Arrays.asList(entry)), new ArrayList<CityObject>(), new ArrayList<ThemePlayObject>(),
                new ArrayList<Object>(), new ArrayList<Object>(), new ArrayList<Object>(), new ArrayList<RouteObject>()).getLists(),
                MyApp.getInstance().getCachePath(), WorldVersionSplashActivity.cacheName);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup sections = (ViewGroup) main.findViewById(R.id.ll_sections);
        // Child 0 of the section container is the section title, so child 1 is the entry's row.
        sections.getChildAt(1).performClick(); // the row under the section title
        return start(shadowOf(main).getNextStartedActivity());
    }

    /** Starts the detail screen that an intent asks for and waits until it shows its item or a dialog (or 20 s). */
    private DetailActivity start(Intent intent) throws Exception {
        // Fails early if the tap started some screen other than the detail screen.
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        // The stand-in answers under its own lock: holding it while the screen starts keeps a download from
        // finishing before the screen listens for it, as the network does on a device.
        synchronized (server) {
            controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        }
        DetailActivity a = controller.get();
        // The wait's result is not asserted; if neither the content nor a dialog appears, the
        // test's own later checks fail.
        waitFor(() -> a.findViewById(R.id.ll_main).getVisibility() == View.VISIBLE || ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return a;
    }

    private static String text(DetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int background(View v) {
        // Compares drawables by the resource id they were created from, which is how the tests
        // tell the play and pause buttons apart.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task posted to it within that
        // time, such as progress ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean favourite(String key) {
        // No cached list at all counts as not a favourite; keys take the form "type,id", so the
        // scene is "2,42".
        Map<String, CollectReturnObject> cached = MyApp.getInstance().getCollectList();
        return cached != null && cached.containsKey(key);
    }

    private static int count(DetailActivity a, int id) {
        // Counts adapter items rather than laid-out children, so rows outside the visible area
        // still count.
        return ((RecyclerView) a.findViewById(id)).getAdapter().getItemCount();
    }

    @Test
    public void cityOpensFromHomeDownloadsItsPackageAndRendersThenRendersAtOnce() throws Exception {
        DetailActivity a = openFromHome(12, 0, "Hangzhou");
        assertEquals("Hangzhou-Hangzhou", text(a, R.id.tv_name));
        assertEquals(88, ((AppCompatRatingBar) a.findViewById(R.id.rb_score)).getProgress());
        TextView intro = (TextView) a.findViewById(R.id.tv_introduction);
        assertTrue(intro.getText().toString().startsWith("Hangzhou lies at the southern end"));
        // The introduction starts collapsed to six lines, and the toggle lifts the limit to
        // Integer.MAX_VALUE and relabels itself.
        assertEquals(6, intro.getMaxLines());
        a.findViewById(R.id.btn_textview_ctrl).performClick();
        assertEquals(Integer.MAX_VALUE, intro.getMaxLines());
        assertEquals(a.getString(R.string.hide_part), text(a, R.id.btn_textview_ctrl));
        assertEquals(1, count(a, R.id.rv_ref));
        assertEquals(a.getString(R.string.hot_scene), text(a, R.id.tv_hot_scene_or_spot_title));
        assertEquals(2, count(a, R.id.rv_hot_scene_or_spot));
        assertEquals(3, count(a, R.id.rv_info));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_scene_or_spot_more).getVisibility()); // more than 4 sub-items
        a.findViewById(R.id.view_scene_or_spot_more).performClick();
        assertEquals(MoreSceneOrSpotActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, server.hits("tour/data"));

        DetailActivity again = openFromHome(12, 0, "Hangzhou");
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_main).getVisibility());
        assertEquals("Hangzhou-Hangzhou", text(again, R.id.tv_name));
        assertEquals(1, server.hits("tour/data"));
    }

    @Test
    public void sceneOpensAndItsHotSpotOpensItsOwnDetailScreen() throws Exception {
        DetailActivity scene = openFromHome(42, 2, "West Lake");
        assertEquals("West Lake-West Lake", text(scene, R.id.tv_name));
        assertEquals(scene.getString(R.string.hot_spot), text(scene, R.id.tv_hot_scene_or_spot_title));
        RecyclerView info = (RecyclerView) scene.findViewById(R.id.rv_info);
        // Info rows by position: 0 opens the guide text with the item's id, 1 opens the pictures,
        // and 2 opens the map chooser used in a later test.
        info.getChildAt(0).performClick();
        Intent guide = shadowOf(scene).getNextStartedActivity();
        assertEquals(CityInfoActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(42, guide.getIntExtra("id", 0));
        info.getChildAt(1).performClick();
        assertEquals(CityPicturesActivity.class.getName(), shadowOf(scene).getNextStartedActivity().getComponent().getClassName());
        ((RecyclerView) scene.findViewById(R.id.rv_hot_scene_or_spot)).getChildAt(0).performClick();
        Intent hot = shadowOf(scene).getNextStartedActivity();
        assertEquals(501, hot.getIntExtra("id", 0));
        // Tapping the first hot spot asks for spot 501 with type 3, and that intent is fed
        // straight to start.
        assertEquals(3, hot.getIntExtra("type", 0));

        DetailActivity spot = start(hot);
        assertEquals("Broken Bridge-Broken Bridge", text(spot, R.id.tv_name));
        assertEquals(100, ((AppCompatRatingBar) spot.findViewById(R.id.rb_score)).getProgress());
        assertEquals(View.VISIBLE, spot.findViewById(R.id.ll_experience_share).getVisibility());
        assertTrue(text(spot, R.id.tv_introduction).startsWith("The Broken Bridge"));
        // The two report rows appear on a spot screen; the info row passes the spot and a title,
        // while the picture row starts the image report.
        spot.findViewById(R.id.ll_spot_info).performClick();
        Intent report = shadowOf(spot).getNextStartedActivity();
        assertEquals(SpotOtherErrorActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("Broken Bridge", ((SpotPlace) report.getSerializableExtra("spotPlace")).getTourName());
        assertEquals(spot.getString(R.string.spot_info), report.getStringExtra("title"));
        spot.findViewById(R.id.ll_spot_pic).performClick();
        assertEquals(SpotImageErrorActivity.class.getName(), shadowOf(spot).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineWithoutItsPackageTheScreenOffersTheNetworkSettings() throws Exception {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Both Wi-Fi and mobile are marked disconnected and no network is active, so the screen
        // finds no connection while the package is missing.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            cm.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        cm.setActiveNetworkInfo(null);
        DetailActivity a = openFromHome(12, 0, "Hangzhou");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.download_network_error), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(a.getString(R.string.neglect), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals(a.getString(R.string.setting), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        // The negative button reads "setting" here and opens the system wireless settings.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the click's posted work before the started activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Settings is started through the application context, so it is read from the
        // application's shadow, not the screen's.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(a.isFinishing());
    }

    @Test
    public void favouriteAsksForALoginThenAddsAndRemovesOnTheServerAndInTheCache() throws Exception {
        DetailActivity a = openFromHome(42, 2, "West Lake");
        View heart = a.findViewById(R.id.ll_woxiangqu);
        // With no user logged in, the first tap starts the login screen instead of adding a
        // favourite.
        heart.performClick();
        Intent login = shadowOf(a).getNextStartedActivity();
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) l.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) l.findViewById(R.id.et_password)).setText("secret1");
        l.findViewById(R.id.btn_login).performClick();
        assertTrue(waitFor(() -> l.isFinishing()));
        // Hands the login screen's result back to the detail screen as if it had returned, which
        // resumes the pending add.
        shadowOf(a).receiveResult(login, shadowOf(l).getResultCode(), null);
        assertTrue(waitFor(() -> favourite("2,42")));
        assertEquals(a.getResources().getColor(R.color.color_favorite_text), ((TextView) a.findViewById(R.id.tv_to_text)).getCurrentTextColor());
        // Checks the server directly: the collect list for this account now holds complex_id 42.
        assertTrue(new ConnectServerObject().getCollectList(0, "13800000001", "secret1").getRaw().contains("\"complex_id\":42"));

        // A second tap removes the favourite, and the screen sets RESULT_OK with the item's id and
        // type as its result.
        heart.performClick();
        assertTrue(waitFor(() -> !favourite("2,42")));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(42, shadowOf(a).getResultIntent().getIntExtra("id", 0));
        assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("type", 0));
        // After removal, the server returns an empty JSON array for the account.
        assertEquals("[]", new ConnectServerObject().getCollectList(0, "13800000001", "secret1").getRaw());
        assertEquals(Color.WHITE, ((TextView) a.findViewById(R.id.tv_to_text)).getCurrentTextColor());
    }

    @Test
    public void beenThereIsSubmittedOnceThenOnlyToasts() throws Exception {
        DetailActivity a = openFromHome(42, 2, "West Lake");
        final TextView been = (TextView) a.findViewById(R.id.tv_woquguo);
        a.findViewById(R.id.ll_woquguo).performClick();
        // The first tap shows the first toast and submits; the label turns to the favourite colour
        // once the request returns.
        assertEquals(a.getString(R.string.woxiangqu_toast_first), ShadowToast.getTextOfLatestToast());
        assertTrue(waitFor(() -> been.getCurrentTextColor() == a.getResources().getColor(R.color.color_favorite_text)));
        assertTrue(MyApp.getInstance().checkIsWOQUGUO(2, 42));

        a.findViewById(R.id.ll_woquguo).performClick();
        assertEquals(a.getString(R.string.woxiangqu_toast_second), ShadowToast.getTextOfLatestToast());
        // Gives any second request time to arrive, then runs pending main-thread work; a single
        // tour/visit hit proves the second tap only toasted.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.hits("tour/visit"));
    }

    @Test
    public void audioGuideSpeaksWithProgressPausesResumesAndStopsWhenLeaving() throws Exception {
        DetailActivity a = openFromHome(42, 2, "West Lake");
        TtsServcie tts = MyApp.getInstance().getTtsServcie();
        View play = a.findViewById(R.id.btn_tts);
        ProgressBar progress = (ProgressBar) a.findViewById(R.id.pb_tts);
        play.performClick();
        // After 1.5 s of looper time, speech is under way and the elapsed label reads 00:01;
        // progress lies strictly between 0 and 100.
        idle(1500);
        // The state is 1 after the first tap, 2 after the second, 1 again after the third, and 0
        // once the screen is destroyed.
        assertEquals(1, tts.getState());
        assertEquals("West Lake", tts.getTourData().getTourName());
        assertEquals(R.drawable.xml_btn_re_pause, background(play));
        assertEquals(R.drawable.pause96, background(a.findViewById(R.id.view_city_play_tts)));
        int reached = progress.getProgress();
        assertTrue(reached > 0 && reached < 100);
        assertEquals("00:01", text(a, R.id.play_audiotime));

        play.performClick();
        idle(1000);
        assertEquals(2, tts.getState());
        assertEquals(R.drawable.xml_btn_re_play, background(play));
        play.performClick();
        idle(500);
        assertEquals(1, tts.getState());
        // Resuming continues from the reached point, so progress never falls below it.
        assertTrue(progress.getProgress() >= reached);

        controller.pause().stop().destroy();
        assertEquals(0, tts.getState());
    }

    @Test
    public void recordedAudioPlaysThroughTheRingPlayerAndResumesWhereItPaused() throws Exception {
        // Every media source reports a 10000 ms duration and no preparation delay, so the progress
        // figures below are predictable.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // An empty c_12.mp3 in the audio path for city 12 makes the screen play this file through
        // RingPlayer instead of speaking.
        File audio = new File(DefinitionAdv.getAudioPath(), "c_12.mp3");
        audio.getParentFile().mkdirs();
        audio.createNewFile();
        DetailActivity a = openFromHome(12, 0, "Hangzhou");
        RingPlayer player = RingPlayer.getShareRingPlayer();
        View play = a.findViewById(R.id.btn_tts);
        ProgressBar progress = (ProgressBar) a.findViewById(R.id.pb_tts);
        play.performClick();
        idle(4000);
        assertEquals(1, player.state());
        assertEquals(audio.getPath(), player.currentPlayPath);
        int reached = progress.getProgress();
        // 3.5 to 4 s played out of 10 s gives 35 to 40 percent, matching the 00:03/00:10 label.
        assertTrue(reached >= 35 && reached <= 40);
        assertEquals("00:03/00:10", text(a, R.id.play_audiotime));

        play.performClick();
        assertEquals(2, player.state());
        play.performClick();
        idle(1000);
        assertEquals(1, player.state());
        // Playback resumes where it paused: one more second adds about 10 percent, so at least 5
        // more rules out a restart from zero.
        assertTrue("resumed at " + progress.getProgress(), progress.getProgress() >= reached + 5);

        controller.pause().stop().destroy();
        assertEquals(0, player.state());
    }

    @Test
    public void newestThreeCommentsShowWithMoreAndANewCommentShowsOnReturn() throws Exception {
        DetailActivity a = openFromHome(42, 2, "West Lake");
        RecyclerView rows = (RecyclerView) a.findViewById(R.id.rv_comments);
        // Comments load asynchronously; three rows show, the newest first, and the "more" link is
        // visible because more exist.
        assertTrue(waitFor(() -> rows.getAdapter() != null && rows.getChildCount() == 3));
        assertEquals("Sunset from the Broken Bridge was wonderful.", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_content)).getText());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_comment_more).getVisibility());

        a.findViewById(R.id.btn_woyaopinglun).performClick();
        Intent write = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), write.getComponent().getClassName());
        assertEquals(42, write.getIntExtra("id", 0));
        assertEquals(2, write.getIntExtra("type", 0));
        // Posts the comment straight to the server, standing for what the comment screen would
        // send, then returns RESULT_OK so the screen reloads.
        assertEquals(111, new ConnectServerObject().addComment(42, 2, 0, "13800000001", "secret1", "Quiet at dawn.").getStatus());
        shadowOf(a).receiveResult(write, Activity.RESULT_OK, null);
        // The new comment becomes the newest and takes the first row.
        assertTrue(waitFor(() -> "Quiet at dawn.".equals(((TextView) rows.getChildAt(0).findViewById(R.id.tv_content)).getText().toString())));
    }

    @Test
    public void offlinePackageShowsItsSizeIsQueuedWithProgressAndFinishes() throws Exception {
        DetailActivity a = openFromHome(42, 2, "West Lake");
        TextView bar = (TextView) a.findViewById(R.id.tv_download_text);
        assertTrue(waitFor(() -> a.findViewById(R.id.rl_download).getVisibility() == View.VISIBLE));
        DownloadDataPackageObject pack = DecodeJSONObject.getDownloadDataPackageObject(new JSONArray(new ConnectServerObject().downloadInfo(42, 2).getRaw()));
        // The label shows the audio and data sizes added together, formatted by
        // StringProcesser.processByte.
        assertEquals("Download offline data ("
                + StringProcesser.processByte(pack.getAudiosize() + pack.getDatasize()) + ")", bar.getText().toString());

        a.findViewById(R.id.rl_download).performClick();
        Dialog mobile = ShadowDialog.getLatestDialog();
        // A mobile-data warning may appear depending on the network state; its negative button is
        // tapped to go on with the download.
        if (mobile instanceof AlertDialog && mobile.isShowing()) {
            ((AlertDialog) mobile).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        }
        final List<String> labels = new ArrayList<String>();
        // Records every label the bar shows, in order, so short-lived states can be checked after
        // the download ends.
        bar.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence t, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence t, int start, int before, int count) {
            }

            public void afterTextChanged(Editable t) {
                labels.add(t.toString());
            }
        });
        // The screen only asks for the download service; the test builds it from that intent and
        // delivers the start command.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(waitFor(() -> a.getString(R.string.finish_download).equals(bar.getText().toString())));
        // The first label after queueing is the waiting text; data and audio each then reach 100%
        // before the finished text.
        assertEquals(a.getString(R.string.waiting_download), labels.get(0));
        assertTrue(labels.contains("Downloading-offline data (100%)"));
        assertTrue(labels.contains(a.getString(R.string.downloading) + "-" + a.getString(R.string.audio_data) + "(100%)"));

        DetailActivity again = openFromHome(42, 2, "West Lake");
        // On reopening, the screen asks for the download info again; after it arrives, the
        // download bar is hidden because the package is already stored.
        assertTrue(waitFor(() -> server.hits("tour/downinfo") >= 2));
        idle(1000);
        assertEquals(View.GONE, again.findViewById(R.id.rl_download).getVisibility());
        service.destroy();
    }

    @Test
    public void cityPackageWithSubPackagesOpensTheirChoice() throws Exception {
        DetailActivity a = openFromHome(12, 0, "Hangzhou");
        assertTrue(waitFor(() -> a.findViewById(R.id.rl_download).getVisibility() == View.VISIBLE));
        a.findViewById(R.id.rl_download).performClick();
        Dialog mobile = ShadowDialog.getLatestDialog();
        if (mobile instanceof AlertDialog && mobile.isShowing()) {
            ((AlertDialog) mobile).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent choose = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectSubDownloadActivity.class.getName(), choose.getComponent().getClassName());
        // The city's package has two sub-packages, so the tap opens the sub-package choice with
        // the package attached.
        assertEquals(2, ((DownloadDataPackageObject) choose.getSerializableExtra("object")).getSub().size());
    }

    @Test
    public void shareOffersTheItemsShareUrlInAndroidsChooser() throws Exception {
        DetailActivity a = openFromHome(42, 2, "West Lake");
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(0).isVisible());
        // Menu item id 0 is the share action; it wraps an ACTION_SEND intent in Android's chooser.
        menu.performIdentifierAction(0, 0);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share URL is the server base followed by tour/share with the item's id and type.
        assertEquals(server.getBaseUrl() + "tour/share?id=42&type=2", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("West Lake", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void howToGetThereOffersMapAppsWithTheItemsPosition() throws Exception {
        DetailActivity a = openFromHome(42, 2, "West Lake");
        RecyclerView info = (RecyclerView) a.findViewById(R.id.rv_info);
        info.getChildAt(2).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent geo = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The geo URI gives latitude and longitude to six decimals twice, the second time as the
        // query with the comma and the item's name URL-encoded.
        assertEquals("geo:30.245000,120.145000?q=30.245000%2C120.145000(West%20Lake)", geo.getDataString());
    }

    @Test
    public void mapButtonOpensTheGuideScreenWithTheItemSelected() throws Exception {
        DetailActivity a = openFromHome(42, 2, "West Lake");
        a.findViewById(R.id.floatingActionButton).performClick();
        assertEquals(NewGuidMapActivity_SdkMapNew.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The map button records the selected item in TourDataTool's static fields before it
        // starts the guide map.
        assertEquals(42, TourDataTool.Last_Select_Spot_Id);
        assertEquals(2, TourDataTool.Last_Select_Spot_Type);
    }
}
