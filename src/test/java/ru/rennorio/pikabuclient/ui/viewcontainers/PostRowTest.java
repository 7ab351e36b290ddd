/*
 * Builds single rows with PostListAdapter outside any feed screen, in a plain AppCompatActivity
 * themed with the app's theme. The tests check binding, the share menu, image size lookup and the
 * release of its files, opening a GIF, voting and the footer row. Posts come from
 * PostsLoader.fetchPage on the first page of a feed URL. The footer's inputs come from
 * FakeListState, whose fields each test sets before building a row. Every row() call makes a new
 * adapter and RecyclerView, so rows built in one test share no holders.
 */
package ru.rennorio.pikabuclient.ui.viewcontainers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileDescriptor;
import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import pl.droidsonroids.gif.GifDrawable;

import ru.rennorio.pikabuclient.MainApplication;
import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.data.TestSingletons;
import ru.rennorio.pikabuclient.data.adapter.PostListAdapter;
import ru.rennorio.pikabuclient.data.api.ApiUtils;
import ru.rennorio.pikabuclient.data.api.PikabuApi;
import ru.rennorio.pikabuclient.data.api.model.PostItem;
import ru.rennorio.pikabuclient.data.api.model.content.ImageContent;
import ru.rennorio.pikabuclient.data.loader.PagedLoader;
import ru.rennorio.pikabuclient.data.loader.PostsLoader;
import ru.rennorio.pikabuclient.image.ImageSize;
import ru.rennorio.pikabuclient.image.SizeLoadTask;
import ru.rennorio.pikabuclient.image.TileImageView;
import ru.rennorio.pikabuclient.image.region.FileRegionDecoder;
import ru.rennorio.pikabuclient.state.ListState;
import ru.rennorio.pikabuclient.ui.ImageBrowsingActivity;
import ru.rennorio.pikabuclient.ui.ImageBrowsingActivityTest;
import ru.rennorio.pikabuclient.util.UrlUtils;

/** Post rows and the footer row as PostListAdapter builds and binds them, over the site stand-in (stubs/site). */
@RunWith(RobolectricTestRunner.class)
public class PostRowTest {

    /**
     * Post 101 is read from this Hot feed URL, which carries the "f" parameter.
     */
    private static final String HOT = UrlUtils.appendParam("https://pikabu.ru/?", "f", "act");
    private AppCompatActivity activity;
    private PikabuApi api;
    /**
     * A single instance per test, shared by the adapter and the assertions; the footer test
     * changes it between rows.
     */
    private final FakeListState state = new FakeListState();

    @Before
    public void setUp() {
        TestSingletons.freshSite(true);
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        // Set before setup(), so views inflated afterwards resolve the app theme's attributes.
        host.get().setTheme(R.style.Theme_PikabuDefault);
        activity = host.setup().get();
        api = PikabuApi.getInstance(activity);
    }

    @After
    public void tearDown() {
        TestSingletons.restoreRx();
    }

    private PostItem post(String feedUrl, int id) throws Exception {
        // Loads page 1 synchronously on the test thread and searches it by id; a post that isn't
        // on that page fails the test.
        PostsLoader loader = new PostsLoader(activity);
        loader.setQuery(feedUrl);
        for (PostItem post : loader.fetchPage(loader.buildUrl(1))) if (post.getId() == id) return post;
        throw new AssertionError("no post " + id);
    }

    /** The adapter with the given posts (and the footer when showLoadMore) creates and binds the row at position. */
    private View row(List<PostItem> posts, boolean showLoadMore, int position) {
        PostListAdapter adapter = new PostListAdapter(activity, MainApplication.getAppComponent().getBus(), posts, state, showLoadMore);
        // Counts load-more calls, so the footer test can check that tapping the footer retries.
        adapter.setLoadMoreAction(() -> state.retried++);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The view type depends on the position: with an empty list and showLoadMore, position 0
        // is the footer.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private AlertDialog openShareMenu(View row) {
        row.findViewById(R.id.btnShare).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The share button shows its actions in an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void rowBindsThePostAndItsShareMenuOffersThreeActions() throws Exception {
        // Post 103 is taken from the "фото" tag feed.
        PostItem post = post(ApiUtils.tagUrl("фото").toString(), 103);
        View row = row(List.of(post), false, 0);

        assertEquals("Утро на озере", text(row, R.id.tvPostTitle));
        assertEquals("45", text(row, R.id.tbPointsCount));
        assertEquals("#природа #фото", text(row, R.id.tvTags));
        assertEquals("Lena", text(row, R.id.tvPostedBy));
        ViewGroup content = row.findViewById(R.id.contentRoot);
        // Content is built as one view per part: the text first, then the image.
        assertEquals(2, content.getChildCount());
        assertTrue(((TextView) content.getChildAt(0)).getText().toString().startsWith("Вышел на рассвете к озеру"));
        assertTrue(content.getChildAt(1) instanceof TileImageView);

        AlertDialog menu = openShareMenu(row);
        assertEquals(3, menu.getListView().getAdapter().getCount());
        assertEquals(activity.getString(R.string.copy_post_link), menu.getListView().getAdapter().getItem(0));
        // A fresh menu is opened for each pick, and actions 0, 1 and 2 are chosen in turn.
        for (int i = 0; i < 3; i++) openShareMenu(row).getListView().performItemClick(null, i, i);

        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals(post.getUrl(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Popped first, so action 2 is the one that opens the browser.
        Intent browser = shadowOf(activity).getNextStartedActivity(); // the latest first
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(post.getUrl(), browser.getDataString());
        // Action 1 wraps a text intent carrying the post URL in a chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(post.getUrl(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void imageWithoutSizeIsMeasuredAndItsFilesAreReleased() throws Exception {
        PostItem post = post(ApiUtils.tagUrl("фото").toString(), 103); // its image has no size in the page
        // Content part 1 is the image, matching the row's second child above.
        String url = ((ImageContent) post.getContent().get(1)).getPreviewUrl();
        FileDescriptor[] delivered = new FileDescriptor[1];
        ImageSize[] size = new ImageSize[1];
        SizeLoadTask.Callback callback = new SizeLoadTask.Callback() {
            @Override public void onSizeReady(FileDescriptor file, String from, ImageSize imageSize) {
                // The file is still open while the callback runs.
                assertTrue(file.valid());
                delivered[0] = file;
                size[0] = imageSize;
            }
            @Override public void onFailure() { throw new AssertionError("size lookup failed"); }
        };
        // The activity is the task's execute argument.
        new SizeLoadTask(url, callback).execute(activity);
        ImageBrowsingActivityTest.await(() -> size[0] != null);
        Reference.reachabilityFence(callback); // the task holds its callback weakly
        // 640 by 480 is measured from the image file itself.
        assertEquals(640, size[0].width);
        assertEquals(480, size[0].height);
        // Once the callback returns, the task has closed the descriptor.
        assertFalse(delivered[0].valid());

        // The row's own lookup ends after the row was cleared: its result is dropped.
        TileImageView image = (TileImageView) ((ViewGroup) row(List.of(post), false, 0).findViewById(R.id.contentRoot)).getChildAt(1);
        SizeLoadTask lookup = ReflectionHelpers.getField(image, "downloadTask");
        // Clearing the source while the lookup runs; waiting for FINISHED lets its late result
        // reach the cleared view, and the test passes if that doesn't throw.
        image.setImageSource(null, 0);
        ImageBrowsingActivityTest.await(() -> lookup.getStatus() == AsyncTask.Status.FINISHED);
        // Keeps the view reachable until the task has ended.
        Reference.reachabilityFence(image);

        // A tile's region decoder is released after its one decode.
        File strip = File.createTempFile("strip", ".png");
        // A real 640 by 480 PNG on disk, written with the JVM's ImageIO.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", strip);
        BitmapRegionDecoder[] opened = new BitmapRegionDecoder[1];
        // The region is the top half of the strip, and the subclass keeps the decoder decodeFile
        // opens.
        new FileRegionDecoder(activity, new Rect(0, 0, 640, 240)) {
            @Override protected BitmapRegionDecoder decodeFile(File file, int width, int height) throws java.io.IOException {
                return opened[0] = super.decodeFile(file, width, height);
            }
        }.decode(strip, 320, 120);
        assertTrue(opened[0].isRecycled());
    }

    @Test
    public void gifFromTheRowIsShownInTheImageScreen() throws Exception {
        // Post 104 from the "гифка" tag feed has the GIF as its first content part.
        View row = row(List.of(post(ApiUtils.tagUrl("гифка").toString(), 104)), false, 0);
        ((ViewGroup) row.findViewById(R.id.contentRoot)).getChildAt(0).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The image screen is built from the intent the row started.
        ImageBrowsingActivity screen = Robolectric.buildActivity(ImageBrowsingActivity.class, opened).setup().get();
        View progress = screen.findViewById(R.id.loadingProgressBar);
        // Blocks until the progress bar is no longer VISIBLE, that is, until loading has ended one
        // way or the other.
        ImageBrowsingActivityTest.await(() -> progress.getVisibility() != View.VISIBLE);
        ViewGroup container = screen.findViewById(R.id.image_container);
        GifDrawable shown = (GifDrawable) ((ImageView) container.getChildAt(0)).getDrawable();
        // 320 by 240 are the GIF's own dimensions, and the progress and status views are hidden
        // once it shows.
        assertEquals(320, shown.getIntrinsicWidth());
        assertEquals(240, shown.getIntrinsicHeight());
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.statusTextView).getVisibility());
    }

    @Test
    public void voteFromTheRowIsSentAndShown() throws Exception {
        // Logs in through the API with the same cookie values as ProfileTest's login.
        api.loginAsync("sess-vasya-1", "dug-vasya-1").blockingFirst();
        View row = row(List.of(post(HOT, 101)), false, 0);

        row.findViewById(R.id.btnVoteUp).performClick();

        // 120 before the tap, 121 after one up vote.
        assertEquals("121", text(row, R.id.tbPointsCount));
        assertTrue(row.findViewById(R.id.btnVoteUp).isSelected());
        // Read back with a new fetch, not from the row's own post object.
        assertEquals(121, post(HOT, 101).getPoints()); // read back from the site
    }

    @Test
    public void refusedVoteIsRolledBack() throws Exception {
        api.loginAsync("sess-vasya-1", "dug-vasya-1").blockingFirst();
        View row = row(List.of(post(HOT, 101)), false, 0);
        // The row still shows the post as it was loaded while logged in.
        api.logout(); // the session is gone before the tap: the site refuses the vote

        row.findViewById(R.id.btnVoteUp).performClick();

        // The points go back to 120 and the button is not selected; a toast reports the failure.
        assertEquals("120", text(row, R.id.tbPointsCount));
        assertFalse(row.findViewById(R.id.btnVoteUp).isSelected());
        assertEquals(activity.getString(R.string.fail_to_vote), ShadowToast.getTextOfLatestToast());
        assertEquals(120, post(HOT, 101).getPoints());
    }

    @Test
    public void footerShowsLoadingErrorWithRetryAndNoPosts() {
        // With no posts and showLoadMore, every row() call below builds the footer.
        List<PostItem> none = new ArrayList<>();
        state.loading = true;
        View footer = row(none, true, 0);
        assertEquals(View.GONE, footer.findViewById(R.id.tvPending).getVisibility());
        // Reads the progress view's private "spinning" field.
        assertTrue(ReflectionHelpers.<Boolean>getField(footer.findViewById(R.id.pbLoading), "spinning"));
        // Disabled while loading, so a tap can't start a second load.
        assertFalse(footer.isEnabled());

        state.loading = false;
        state.error = PagedLoader.LoadError.NETWORK_PROBLEM;
        footer = row(none, true, 0);
        // The text comes from state.getErrorMessage for the current error.
        assertEquals("error " + state.error, text(footer, R.id.tvPending));
        assertFalse(ReflectionHelpers.<Boolean>getField(footer.findViewById(R.id.pbLoading), "spinning"));
        assertTrue(footer.isEnabled());
        footer.performClick();
        // The footer tap ran the load-more action set in row().
        assertEquals(1, state.retried);

        state.error = PagedLoader.LoadError.NO_ERRORS;
        // hasItems is true by default, so only this last case reaches the "no posts" message.
        state.hasItems = false;
        footer = row(none, true, 0);
        assertEquals(activity.getString(R.string.str_no_posts), text(footer, R.id.tvPending));
        assertFalse(ReflectionHelpers.<Boolean>getField(footer.findViewById(R.id.pbLoading), "spinning"));
    }

    /** What the feed fragment reports to its adapter. */
    private static class FakeListState implements ListState {
        /**
         * The adapter reads these fields through the interface methods below.
         */
        boolean loading, hasItems = true;
        PagedLoader.LoadError error = PagedLoader.LoadError.NO_ERRORS;
        int retried;

        @Override public boolean isLoading() { return loading; }
        @Override public boolean hasItems() { return hasItems; }
        @Override public String getErrorMessage(PagedLoader.LoadError error) { return "error " + error; }
        @Override public PagedLoader.LoadError getError() { return error; }
    }
}
