/*
 * Exercises the photo albums flow of PicturesActivity under Robolectric against StubServer. setUp
 * fetches the album list directly as the expected data and builds the activity through an
 * ActivityController, which is kept so that a test can recreate the screen. The list and the open
 * album are found by fragment tag in the activity's fragment manager, and the photo pager by tag
 * in the album fragment's child manager. Loading is asynchronous, so each step waits with
 * StartTest.waitFor until adapter counts or drawables change. Rows are reached and pull-to-refresh
 * is simulated through SocialTest's helpers.
 */
package com.galvimex.andduisburg.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.StartTest;
import com.galvimex.andduisburg.StubServer;
import com.galvimex.andduisburg.activity.MoreMenuTest;
import com.galvimex.andduisburg.activity.PicturesActivity;
import com.galvimex.rxmaster.SportfiveApi;
import com.galvimex.sportfive.model.gallery.Gallery;
import com.galvimex.sportfive.model.news.NewsModelImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Photo albums: PicturesActivity's album list, an album's photo grid and the photo pager, against the stubs server. */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

    /**
     * Kept as the controller rather than the activity, so recreate() can rebuild the screen and
     * get() returns the current instance.
     */
    private ActivityController<PicturesActivity> controller;
    private List<Gallery> albums;

    @Before
    public void setUp() {
        StubServer.start();
        // The same request the album list makes, so the expected titles and counts match whatever
        // the stub server serves.
        albums = SportfiveApi.getMediaCenterApiManager().getGallery().blockingGet().getGalleries();
        controller = Robolectric.buildActivity(PicturesActivity.class,
                PicturesActivity.getLaunchIntent(RuntimeEnvironment.getApplication())).setup();
    }

    private Fragment fragment(String tag) {
        return controller.get().getSupportFragmentManager().findFragmentByTag(tag);
    }

    private RecyclerView list(String tag) {
        // The list and the album grid both use rv_list, so the tag alone decides which one is
        // returned.
        return fragment(tag).getView().findViewById(R.id.rv_list);
    }

    /** Opens the first album (the largest, 38 photos) and returns its grid once page 1 is in. */
    private RecyclerView openFirstAlbum() {
        // The album list loads asynchronously; tapping row 0 before it fills would find no row.
        StartTest.waitFor(() -> list("AlbumListFragment").getAdapter().getItemCount() > 0);
        SocialTest.row(list("AlbumListFragment"), 0).performClick();
        // The grid counts as open once the album fragment exists and its first page has been
        // delivered.
        StartTest.waitFor(() -> fragment("AlbumDetailsFragment") != null && list("AlbumDetailsFragment").getAdapter().getItemCount() > 0);
        return list("AlbumDetailsFragment");
    }

    private static List<NewsModelImage> photos(long albumId, int page) {
        // The first argument is passed as "1" in every call here; the page argument starts at 1.
        return SportfiveApi.getMediaCenterApiManager().getGalleryDetail("1", albumId, page).blockingGet().getImages();
    }

    /** A loaded image: faded in over the placeholder, or set at once when Glide had it in memory. */
    private static boolean loaded(ImageView view) {
        return view.getDrawable() instanceof TransitionDrawable || view.getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void albumListShowsTheAlbumsAndOpensTheTappedOne() {
        RecyclerView list = list("AlbumListFragment");
        // Waits for the full count, not just a non-empty list, so the count assertion cannot catch
        // a partly filled list.
        StartTest.waitFor(() -> list.getAdapter().getItemCount() == albums.size());
        assertEquals(albums.size(), list.getAdapter().getItemCount());
        View row = SocialTest.row(list, 1);
        assertEquals(albums.get(1).getTitle(), ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // The count column shows the album's image count as plain digits.
        assertEquals(String.valueOf(albums.get(1).getImagesCount()), ((TextView) row.findViewById(R.id.tv_count)).getText().toString());
        ImageView thumbnail = row.findViewById(R.id.iv_bg);
        StartTest.waitFor(() -> loaded(thumbnail));
        assertTrue("the thumbnail replaces the placeholder", loaded(thumbnail));

        row.performClick();
        StartTest.waitFor(() -> fragment("AlbumDetailsFragment") != null && fragment("AlbumDetailsFragment").getView() != null);
        assertEquals(albums.get(1).getTitle(),
                ((TextView) fragment("AlbumDetailsFragment").getView().findViewById(R.id.tv_title)).getText().toString());
        RecyclerView grid = list("AlbumDetailsFragment");
        StartTest.waitFor(() -> grid.getAdapter().getItemCount() > 0);
        // The first page holds at most 25 photos: an album of 38 shows 25, one of 10 shows all 10.
        assertEquals(Math.min(25, albums.get(1).getImagesCount()), grid.getAdapter().getItemCount());

        // Back returns to the list
        controller.get().onBackPressed();
        StartTest.waitFor(() -> fragment("AlbumDetailsFragment") == null);
        // Back pops the album and leaves the list fragment in place.
        assertNull(fragment("AlbumDetailsFragment"));

        // the album's back arrow returns to the list too, and the list's arrow closes the screen
        row.performClick();
        StartTest.waitFor(() -> fragment("AlbumDetailsFragment") != null && fragment("AlbumDetailsFragment").getView() != null);
        // The toolbar's navigation arrow in the album acts like Back.
        MoreMenuTest.tapBackArrow(fragment("AlbumDetailsFragment").getView().findViewById(R.id.toolbar));
        StartTest.waitFor(() -> fragment("AlbumDetailsFragment") == null);
        assertNull(fragment("AlbumDetailsFragment"));
        MoreMenuTest.tapBackArrow(fragment("AlbumListFragment").getView().findViewById(R.id.toolbar));
        // On the list, the arrow finishes the whole activity instead of popping a fragment.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void albumGridLoadsPageAfterPageAndARefreshStartsOver() {
        RecyclerView grid = openFirstAlbum();
        long id = albums.get(0).getId();
        int page1 = photos(id, 1).size();
        // The expected total is taken from the server's two pages; for the 38-photo album that is
        // 25 + 13 = 38.
        int all = page1 + photos(id, 2).size();
        assertEquals(25, page1);
        assertEquals(25, grid.getAdapter().getItemCount());

        // Bringing row 24, the last one of page 1, into view makes the grid ask for page 2.
        SocialTest.row(grid, 24);
        StartTest.waitFor(() -> grid.getAdapter().getItemCount() == all);
        assertEquals(all, grid.getAdapter().getItemCount());

        // a pull at the top loads page 1 again, which replaces the grid rather than being appended
        SocialTest.row(grid, 0);
        SocialTest.pull((SwipeRefreshLayout) grid.getParent());
        StartTest.waitFor(() -> grid.getAdapter().getItemCount() != all);
        // After the refresh the count falls back to page 1's 25, which shows that the reload
        // replaced the rows instead of adding to them.
        assertEquals(page1, grid.getAdapter().getItemCount());

        // a recreated screen shows the saved photos again
        SocialTest.row(grid, 24);
        StartTest.waitFor(() -> grid.getAdapter().getItemCount() == all);
        controller.recreate();
        StartTest.waitFor(() -> fragment("AlbumDetailsFragment") != null && fragment("AlbumDetailsFragment").getView() != null);
        assertEquals(all, list("AlbumDetailsFragment").getAdapter().getItemCount());
        // The album list is restored alongside the open album.
        assertEquals(albums.size(), list("AlbumListFragment").getAdapter().getItemCount());
    }

    @Test
    public void photoPagerSwipesZoomsAndSharesTheShownPhoto() {
        RecyclerView grid = openFirstAlbum();
        List<NewsModelImage> page1 = photos(albums.get(0).getId(), 1);
        PicturesActivity activity = controller.get();
        // Saved to check that closing the pager restores it; the pager switches to sensor rotation
        // while it is open.
        int before = activity.getRequestedOrientation();
        // Tapping the third photo opens the pager on index 2.
        SocialTest.row(grid, 2).performClick();
        Fragment details = fragment("AlbumDetailsFragment");
        StartTest.waitFor(() -> details.getChildFragmentManager().findFragmentByTag("PhotoPagerFragment") != null);
        PhotoPagerFragment pager = (PhotoPagerFragment) details.getChildFragmentManager().findFragmentByTag("PhotoPagerFragment");
        ViewPager photos = pager.getView().findViewById(R.id.vp_images);
        // The pager holds the photos loaded so far, here page 1.
        assertEquals(page1.size(), photos.getAdapter().getCount());
        assertEquals(2, photos.getCurrentItem());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());

        // the page's photo is zoomable once loaded
        ImageView shown = (ImageView) ((ViewGroup) photos.getChildAt(0)).getChildAt(0);
        StartTest.waitFor(() -> shown.getDrawable() != null);
        assertNotNull(shown.getDrawable());
        // A MATRIX scale type means the image is drawn through a matrix, which the zoomable view
        // relies on.
        assertEquals(ImageView.ScaleType.MATRIX, shown.getScaleType());

        // swipe on, then share: the shown photo goes out with the album title
        photos.setCurrentItem(3);
        pager.getView().findViewById(R.id.ib_share).performClick();
        StartTest.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The share text starts with a fixed prefix and the album title, then the photo URL, each
        // followed by a newline.
        assertTrue(text, text.startsWith("MSV Duisburg: " + albums.get(0).getTitle() + "\n" + page1.get(3).getUrl() + "\n"));

        // closing gives the screen its orientation back
        pager.getView().findViewById(R.id.ib_dismiss).performClick();
        StartTest.waitFor(() -> details.getChildFragmentManager().findFragmentByTag("PhotoPagerFragment") == null);
        assertNull(details.getChildFragmentManager().findFragmentByTag("PhotoPagerFragment"));
        assertEquals(before, activity.getRequestedOrientation());
    }
}
