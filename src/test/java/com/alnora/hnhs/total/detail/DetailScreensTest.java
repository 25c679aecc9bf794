/*
 * Tests the tour 12 (type 0) detail screens: the guide with its topics, the picture grid and
 * viewer, the list of scenes and spots, and the brief. Before each test the local server is
 * started and loadPackage downloads and unpacks the whole package on the test thread, so the
 * screens find their files when they open. findRecycler searches the view tree depth-first, and
 * its grid flag selects the topic grid, which has more than two columns. cellBitmap and shown read
 * the bitmap an ImageView displays, and a bitmap other than ImageDownloaderAsyncTask.default_bmp
 * means the real picture has arrived.
 */
package com.alnora.hnhs.total.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.alnora.hnhs.data.DataDownTool;
import com.alnora.hnhs.data.RefObject;
import com.alnora.hnhs.server.TourServerStub;
import com.alnora.hnhs.staggeredview.StaggeredGridAdapter;
import com.alnora.hnhs.total.DetailActivity;
import com.alnora.hnhs.total.imagedownloader.ImageDownloaderAsyncTask;
import com.alnora.hnhs.total.network.ConnectServerObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static com.alnora.hnhs.total.Screens.loadPackage;
import static com.alnora.hnhs.total.Screens.texts;
import static com.alnora.hnhs.total.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
    private TourServerStub server;

    @Before
    public void startServer() throws Exception {
        server = TourServerStub.start();
        ConnectServerObject.BASE_URL = server.getBaseUrl();
        // The package is fetched synchronously, so every test starts with the tour's data already
        // on disk.
        loadPackage(12, 0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    @Test
    public void guideScreenDownloadsMissingGuideAndShowsTopic() throws Exception {
        // Deleting the data file of type 2 makes the guide screen download it again.
        new File(DataDownTool.getDataDownPath(12, 0, 2)).delete();
        final CityInfoActivity a;
        // The stand-in answers once the screen is up (it listens from onResume on).
        synchronized (server) {
            a = Robolectric.buildActivity(CityInfoActivity.class,
                    intent(CityInfoActivity.class).putExtra("id", 12).putExtra("type", 0)).setup().get();
        }
        // The guide arrives from a background download, so the test polls until the first topic's
        // heading is shown.
        assertTrue(waitFor(() -> texts(a.findViewById(android.R.id.content)).contains("Origins")));
        String shown = texts(a.findViewById(android.R.id.content));
        // The title joins the screen name and the selected topic with a dash.
        assertTrue(shown, shown.contains("City guide——History\n"));
        assertTrue(shown, shown.contains("History\nOrigins\nHangzhou grew over many centuries.\nToday\n"));

        // the second topic's icon in the bottom grid
        RecyclerView topics = findRecycler(a.findViewById(android.R.id.content), true);
        // The second cell of the topic grid selects the second topic, and idle() runs the UI work
        // this posts.
        topics.getChildAt(1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shown = texts(a.findViewById(android.R.id.content));
        // The new title and content must show and the first topic's content must be gone.
        assertTrue(shown, shown.contains("City guide——Tips\n") && shown.contains("Best time\n") && !shown.contains("Origins"));
    }

    @Test
    public void guideScreenSurvivesRecreationAndAReloadShowsEachTopicOnce() throws Exception {
        ActivityController<CityInfoActivity> c = Robolectric.buildActivity(CityInfoActivity.class,
                intent(CityInfoActivity.class).putExtra("id", 12).putExtra("type", 0)).setup();
        // The activity is destroyed and rebuilt from its saved state, so the restored fragment has
        // to bring its content back.
        c.recreate(); // as after a rotation: the system restores the guide fragment
        CityInfoActivity a = c.get();
        assertTrue(texts(a.findViewById(android.R.id.content)).contains("City guide——History\n"));
        // The restored fragment is looked up by the view id it was placed under.
        GuideInfoFragment f = (GuideInfoFragment) a.getSupportFragmentManager().findFragmentById(288572501);
        f.init(12, 0, null);
        f.init(12, 0, null);
        // After two init calls for the same tour, the topic grid must still hold exactly the two
        // topics.
        assertEquals(2, findRecycler(f.getView(), true).getAdapter().getItemCount());
    }

    @Test
    public void emptyGuideShowsNoGuideText() throws Exception {
        FileOutputStream out = new FileOutputStream(DataDownTool.getDataDownPath(12, 0, 2));
        // The guide file is replaced by an empty JSON array run through XMEnDecrypt.XMDecrypt, so
        // the screen finds no topics.
        out.write(com.alnora.hnhs.happytour.utils.XMEnDecrypt.XMDecrypt(new java.io.ByteArrayInputStream("[]".getBytes())).readAllBytes());
        out.close();
        CityInfoActivity a = Robolectric.buildActivity(CityInfoActivity.class,
                intent(CityInfoActivity.class).putExtra("id", 12).putExtra("type", 0)).setup().get();
        // An exact match ensures nothing besides the title and the no-guide message is visible.
        assertEquals("City guide\nNo guide information yet\n", texts(a.findViewById(android.R.id.content)));
    }

    @Test
    public void pictureGridOpenedAgainGetsUnrecycledPicturesAndOpensViewerAtTappedPicture() throws Exception {
        // Closing the grid recycles the bitmaps it kept, which the image cache still holds.
        openPictures().pause().stop().destroy();
        // This second grid has to load its pictures again instead of reusing the recycled bitmaps.
        CityPicturesActivity grid = openPictures().get();
        RecyclerView rv = findRecycler(grid.findViewById(android.R.id.content));
        assertEquals(3, rv.getAdapter().getItemCount());
        for (int i = 0; i < rv.getChildCount(); i++) {
            assertFalse(cellBitmap(rv, i).isRecycled());
        }
        // Tapping the view tagged "view" in the second cell starts the viewer with position 1.
        rv.getChildAt(1).findViewWithTag("view").performClick();
        Intent started = shadowOf(grid).getNextStartedActivity();
        assertEquals(1, started.getIntExtra("position", -1));

        final ShowPictureActivity viewer = Robolectric.buildActivity(ShowPictureActivity.class, started).setup().visible().get();
        // The title is the position plus one over the count: position 1 of 3 gives "2/3".
        assertEquals("2/3", viewer.getSupportActionBar().getTitle());
        final ViewPager pager = (ViewPager) viewer.findViewById(com.alnora.hnhs.R.id.vp_pictures);
        assertTrue(waitFor(() -> {
            // Pages are tagged with their list entry, so the page of the tapped picture is found
            // through the same object that was passed in the intent.
            View page = pager.findViewWithTag(((List<?>) started.getSerializableExtra("list")).get(1));
            return page != null && ((BitmapDrawable) ((ImageView) page).getDrawable()).getBitmap() != ImageDownloaderAsyncTask.default_bmp;
        }));
        // Changing the page updates the title synchronously.
        pager.setCurrentItem(2);
        assertEquals("3/3", viewer.getSupportActionBar().getTitle());
    }

    /** The picture grid, open with every cell showing its picture. */
    private static ActivityController<CityPicturesActivity> openPictures() throws Exception {
        // visible() attaches the window, so the RecyclerView lays out child cells that can be
        // inspected.
        ActivityController<CityPicturesActivity> c = Robolectric.buildActivity(CityPicturesActivity.class,
                intent(CityPicturesActivity.class).putExtra("id", 12).putExtra("type", 0)).setup().visible();
        RecyclerView rv = findRecycler(c.get().findViewById(android.R.id.content));
        assertTrue(waitFor(() -> {
            for (int i = 0; i < 3; i++) {
                // Before layout there are fewer children than pictures, so that case counts as not
                // ready.
                if (i >= rv.getChildCount() || cellBitmap(rv, i) == ImageDownloaderAsyncTask.default_bmp) {
                    return false;
                }
            }
            return true;
        }));
        return c;
    }

    private static Bitmap cellBitmap(RecyclerView rv, int i) {
        // The cell's first child is assumed to be its ImageView.
        return shown((ImageView) ((android.view.ViewGroup) rv.getChildAt(i)).getChildAt(0));
    }

    private static RecyclerView findRecycler(View v) {
        return findRecycler(v, false);
    }

    /** The first RecyclerView under v, or with grid the first one laid out as a grid of more than two columns. */
    private static RecyclerView findRecycler(View v, boolean grid) {
        // Without grid any RecyclerView matches; with grid only a GridLayoutManager with more than
        // two spans does.
        if (v instanceof RecyclerView && (!grid || ((RecyclerView) v).getLayoutManager() instanceof GridLayoutManager
                && ((GridLayoutManager) ((RecyclerView) v).getLayoutManager()).getSpanCount() > 2)) {
            return (RecyclerView) v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = findRecycler(((android.view.ViewGroup) v).getChildAt(i), grid);
            if (r != null) {
                return r;
            }
        }
        // Null means the subtree holds no matching list.
        return null;
    }

    @Test
    public void moreListShowsAllScenesAndSpotsAndOpensOne() throws Exception {
        MoreSceneOrSpotActivity a = Robolectric.buildActivity(MoreSceneOrSpotActivity.class,
                intent(MoreSceneOrSpotActivity.class).putExtra("id", 12).putExtra("type", 0)).setup().visible().get();
        String shown = texts(a.findViewById(android.R.id.content));
        // The list starts with the tour's name as a header, followed by the first item.
        assertTrue(shown, shown.startsWith("Hangzhou\nLingyin Temple\n"));
        assertTrue(shown, shown.contains("West Lake\n"));
        findRecycler(a.findViewById(android.R.id.content)).getChildAt(0).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
        // The first row opens DetailActivity for item 43 of type 2, along with its name.
        assertEquals(43, started.getIntExtra("id", -1));
        assertEquals(2, started.getIntExtra("type", -1));
        assertEquals("Lingyin Temple", started.getStringExtra("name"));
    }

    @Test
    public void moreListRowReusedBeforeItsPictureArrivesShowsTheNewItemsPicture() throws Exception {
        MoreSceneOrSpotActivity a = Robolectric.buildActivity(MoreSceneOrSpotActivity.class,
                intent(MoreSceneOrSpotActivity.class).putExtra("id", 12).putExtra("type", 0)).setup().visible().get();
        RecyclerView rv = findRecycler(a.findViewById(android.R.id.content));
        StaggeredGridAdapter adapter = (StaggeredGridAdapter) rv.getAdapter();
        StaggeredGridAdapter.MyViewHolder row = (StaggeredGridAdapter.MyViewHolder) rv.getChildViewHolder(rv.getChildAt(0));
        StaggeredGridAdapter.MyViewHolder next = (StaggeredGridAdapter.MyViewHolder) rv.getChildViewHolder(rv.getChildAt(1));
        // Both rows must show real pictures first, so that the second row's bitmap can be kept for
        // the final comparison.
        assertTrue(waitFor(() -> shown(row.imageView) != ImageDownloaderAsyncTask.default_bmp
                && shown(next.imageView) != ImageDownloaderAsyncTask.default_bmp));
        Bitmap second = shown(next.imageView);
        // With its bitmap recycled, binding item 0 again cannot reuse it and starts a new load.
        shown(row.imageView).recycle(); // as a closed screen leaves it: the first picture loads again
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The number of completed pool tasks is recorded so the test can tell when the new load
        // has ended.
        long done = pool.getCompletedTaskCount();
        adapter.onBindViewHolder(row, 0);
        // Rebinding at once to item 1 makes item 0's load finish for a row that now shows another
        // item.
        adapter.onBindViewHolder(row, 1); // the row is reused for the second item at once
        // Once a task has completed, idle() delivers its result on the main thread.
        assertTrue(waitFor(() -> pool.getCompletedTaskCount() > done));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The row must show item 1's very bitmap and must not be overwritten by item 0's late
        // result.
        assertSame(second, shown(row.imageView));
    }

    private static Bitmap shown(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    @Test
    public void briefShowsTextAndReferences() throws Exception {
        RefObject ref = new RefObject();
        ref.name = "City site";
        ref.url = "http://example.org/hangzhou";
        Intent i = intent(CityBriefActivity.class).putExtra("data", "West Lake city.").putExtra("type", 0)
                .putExtra("ref", (Serializable) new ArrayList<RefObject>(Arrays.asList(ref)));
        CityBriefActivity a = Robolectric.buildActivity(CityBriefActivity.class, i).setup().get();
        // The exact text fixes the order: the title, the body, the sources heading, then each
        // reference's name and address.
        assertEquals("City brief\nWest Lake city.\nSources\nCity site\nhttp://example.org/hangzhou\n",
                texts(a.findViewById(android.R.id.content)));
    }
}
