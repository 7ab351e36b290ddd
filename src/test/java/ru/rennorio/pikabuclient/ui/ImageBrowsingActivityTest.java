/*
 * Exercises the image viewer as a post row opens it: post 111 is taken from the photo tag feed,
 * its first image URL is passed in the intent, and setUp waits until the image container holds one
 * ImageView with a drawable. Downloading and decoding run off the main thread, so await()
 * alternates main-looper idling with short sleeps until a condition holds. option() opens the
 * share button's list dialog and clicks an entry, and runStartedService() runs the service that
 * entry started, since Robolectric only records started services. The tests cover display, scroll
 * limits, a failed download, dialog dismissal on recreation, saving, voting and sharing.
 */
package ru.rennorio.pikabuclient.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.data.TestSingletons;
import ru.rennorio.pikabuclient.data.api.ApiUtils;
import ru.rennorio.pikabuclient.data.api.PikabuApi;
import ru.rennorio.pikabuclient.data.api.model.PostItem;
import ru.rennorio.pikabuclient.data.api.model.content.ImageContent;
import ru.rennorio.pikabuclient.data.loader.PostsLoader;
import ru.rennorio.pikabuclient.image.tiling.TileDrawable;
import ru.rennorio.pikabuclient.image.tiling.ZoomImageView;
import ru.rennorio.pikabuclient.services.ImageFileManipulationsService;
import ru.rennorio.pikabuclient.ui.dialogs.ActionListDialog;

/** The image screen's jobs, opened as a post row opens it, logged in as Vasya, against the site stand-in (stubs/site). */
@RunWith(RobolectricTestRunner.class)
public class ImageBrowsingActivityTest {

    /**
     * toString turns the tag feed URL into the string query that PostsLoader.setQuery takes.
     */
    private static final String PHOTOS = ApiUtils.tagUrl("фото").toString(); // post 111 (image 1024x768) first
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ImageBrowsingActivity> controller;
    private ImageBrowsingActivity activity;
    private String imageUrl;

    @Before
    public void setUp() throws Exception {
        TestSingletons.freshSite(true);
        // Logging in before the screen opens lets the vote test act as a user; blockingFirst waits
        // until the login has finished.
        PikabuApi.getInstance(app).loginAsync("sess-vasya-1", "dug-vasya-1").blockingFirst();

        PostItem post = post111();
        // The first content block of post 111 is its image, so it is cast to ImageContent to read
        // the URL.
        imageUrl = ((ImageContent) post.getContent().get(0)).getUrl();
        open(post, imageUrl);
        // Every test starts from a fully displayed image, because setUp returns only once the
        // drawable is set.
        await(() -> activity.imageContainer.getChildCount() == 1
                && ((ImageView) activity.imageContainer.getChildAt(0)).getDrawable() != null);
    }

    private void open(PostItem post, String url) {
        // The same URL is given both as the image to show and as its web address.
        Intent intent = new Intent(app, ImageBrowsingActivity.class)
                .putExtra("INTENT_POST_ITEM", post)
                .putExtra("INTENT_IMAGE_ITEM", url)
                .putExtra("INTENT_IMAGE_WEB_URL", url);
        controller = Robolectric.buildActivity(ImageBrowsingActivity.class, intent).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        TestSingletons.restoreRx();
    }

    private PostItem post111() throws Exception {
        PostsLoader loader = new PostsLoader(app);
        loader.setQuery(PHOTOS);
        return loader.fetchPage(loader.buildUrl(1)).get(0);
    }

    /** Runs main-thread work until done holds: downloads and decoding run on other threads and post back. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of 10 ms (about 10 s); the loop ends early as soon as the condition is
        // met.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checking once more turns a timeout into a test failure instead of letting the test go on
        // with state that is not there.
        assertTrue(done.getAsBoolean());
    }

    /** Picks an entry of the options list: 0 copy link, 1 share link, 2 share image, 3 save image. */
    private void option(int index) {
        activity.btnShare.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The row view is built from the adapter because the click handler receives it; the index
        // is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the service the screen started, as the system would. */
    private void runStartedService() {
        // getNextStartedService returns the oldest recorded start and removes it, so each call
        // takes a fresh intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ImageFileManipulationsService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ImageFileManipulationsService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void imageIsShownAfterLoading() {
        TileDrawable shown = (TileDrawable) ((ImageView) activity.imageContainer.getChildAt(0)).getDrawable();
        // The drawable reports a width of 2048 for the served image; the zoom test below relies on
        // this width.
        assertEquals(2048, shown.getIntrinsicWidth());
        assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());
        assertEquals(View.INVISIBLE, activity.status.getVisibility());
    }

    @Test
    public void zoomedImageAtItsLeftEdgeCanScrollOnlyRight() {
        ZoomImageView image = (ZoomImageView) activity.imageContainer.getChildAt(0);
        // An identity matrix draws the image at full size with no offset.
        image.setImageMatrix(new Matrix()); // full size (2048 px wide), left edge at the view's left

        // With the content wider than the view and starting at its left edge, there is content
        // only to the right, so only a positive direction can scroll.
        assertTrue(image.canScrollHorizontally(1));
        assertFalse(image.canScrollHorizontally(-1));
    }

    @Test
    public void imageThatFailsToDownloadShowsAnError() throws Exception {
        // Changing the extension gives a URL the site does not serve; the screen must show the
        // fetch error and hide its progress bar.
        open(post111(), imageUrl.replace(".jpg", ".bmp")); // the site has no such file

        await(() -> activity.status.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.error_image_fetching), activity.status.getText().toString());
        assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());
    }

    @Test
    public void optionsListIsClosedWhenTheScreenIsRecreated() {
        activity.btnShare.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // recreate() destroys the activity and builds a new one; the options dialog must not be
        // restored into the new fragment manager.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof ActionListDialog);
        }
    }

    @Test
    public void savedImageHasTheSiteBytesAndASecondSaveKeepsIt() throws Exception {
        byte[] served;
        // The expected bytes are read straight from the same URL, so the saved file is compared
        // with what the site actually serves.
        try (InputStream in = new URL(imageUrl).openStream()) {
            served = in.readAllBytes();
        }
        // The expected file sits in a subfolder of the public Pictures directory and is named
        // after the last path segment of the image URL.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Pikabu/" + imageUrl.substring(imageUrl.lastIndexOf('/') + 1));

        option(3);
        runStartedService();
        // Waiting on the length first avoids reading the file while the service is still writing
        // it.
        await(() -> saved.length() == served.length);
        assertArrayEquals(served, Files.readAllBytes(saved.toPath()));

        // Overwriting the file with one byte makes it possible to tell whether the second save
        // replaced it.
        Files.write(saved.toPath(), new byte[]{1});
        option(3);
        runStartedService();
        String exists = app.getString(R.string.file_already_exist);
        // startsWith is used because the toast may carry more text after the message; the file
        // must still hold the single byte.
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(exists));
        assertArrayEquals(new byte[]{1}, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void voteUpChangesTheRatingAtTheSite() throws Exception {
        activity.btnVoteUp.performClick();

        // The rating shown on screen and the rating the site returns for a re-fetched post are
        // both 901 after the vote.
        assertEquals("901", activity.tvPoints.getText().toString());
        assertEquals(901, post111().getPoints());
    }

    @Test
    public void sharedLinkIsTheIntentText() {
        // Entry 1 shares the link: the screen starts an ACTION_SEND activity with the image URL as
        // plain text.
        option(1);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals(imageUrl, sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
