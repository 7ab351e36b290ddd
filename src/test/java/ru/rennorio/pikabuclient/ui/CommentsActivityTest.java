/*
 * Drives the comments screen of post 101 under Robolectric against a freshly reset site and checks
 * thread rendering, refresh after a saved state, replying, voting and link copying. Each test
 * reaches the screen through open(), which loads page 1 of the feed the app uses and hands the
 * third post over as an intent extra, so the screen gets the same PostItem a feed row would give
 * it. row() forces a layout pass so that view holders exist before their views are read. act()
 * taps a comment and fires an item of the action mode that the tap opens. Results are checked on
 * screen and, through atSite(), in what the site returns afterwards.
 */
package ru.rennorio.pikabuclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.data.TestSingletons;
import ru.rennorio.pikabuclient.data.api.PikabuApi;
import ru.rennorio.pikabuclient.data.api.model.CommentItem;
import ru.rennorio.pikabuclient.data.api.model.PostItem;
import ru.rennorio.pikabuclient.data.loader.PostsLoader;
import ru.rennorio.pikabuclient.services.InternetPostService;
import ru.rennorio.pikabuclient.util.UrlUtils;

/** The comments screen of post 101 (comments 501 < 502 < 503, and 504) against the site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommentsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private PikabuApi api;
    private ActivityController<CommentsActivity> controller;
    private CommentsActivity activity;

    @Before
    public void setUp() {
        // The site is reset before the API instance is taken, so votes and replies from one test
        // never show up in another.
        TestSingletons.freshSite(true);
        // Without running the task inline, Robolectric's paused AsyncTask would wait to be
        // scheduled and the list would still be empty when open() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // CommentLoader's task runs when started
        api = PikabuApi.getInstance(context);
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so the Rx state that TestSingletons
        // changed is put back before the next test.
        TestSingletons.restoreRx();
    }

    /** Opens the comments of post 101 as its row in the hot feed does. */
    private void open() throws Exception {
        PostsLoader loader = new PostsLoader(context);
        loader.setQuery(UrlUtils.appendParam("https://pikabu.ru/?", "f", "act"));
        // The post is taken from the feed rather than built by hand, so its fields match what a
        // real row passes; the id check makes a change in the feed data fail here and not in a
        // later assertion.
        PostItem post = loader.fetchPage(loader.buildUrl(1)).get(2);
        assertEquals(101, post.getId());
        Intent intent = new Intent(context, CommentsActivity.class).putExtra(CommentsActivity.INTENT_POST, post);
        // setup() drives the activity through create, start, resume and visible, so the comment
        // load starts and, with the inline executor, finishes at once.
        controller = Robolectric.buildActivity(CommentsActivity.class, intent).setup();
        activity = controller.get();
    }

    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // RecyclerView binds no holders until it is measured and laid out, and
        // findViewHolderForAdapterPosition would return null; 5000 px of height gives every row of
        // these tests a bound holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps a comment and picks an item of the action mode it opens. */
    private void act(int position, int itemId) throws Exception {
        row(position).findViewById(R.id.commentContainer).performClick();
        // actionMode is private, so reflection is used to read it; renaming the field makes this
        // lookup throw NoSuchFieldException.
        Field mode = CommentsActivity.class.getDeclaredField("actionMode");
        mode.setAccessible(true);
        ((android.support.v7.view.ActionMode) mode.get(activity)).getMenu().performIdentifierAction(itemId, 0);
    }

    private CommentItem atSite(int id) throws Exception {
        // Each call asks the site again, so the values reflect votes and replies made during the
        // test; it returns null when no comment has the id.
        for (CommentItem c : api.getComments(101)) if (c.getId() == id) return c;
        return null;
    }

    @Test
    public void replyIsShownUnderItsParent() throws Exception {
        open();

        assertEquals("4 комментария", ((TextView) activity.findViewById(R.id.toolbar_subtitle)).getText().toString());
        View reply = row(1);
        assertEquals("Kolya", text(reply, R.id.tvAuthor));
        assertEquals("+4", text(reply, R.id.tvPoints));
        assertEquals("2 часа назад", text(reply, R.id.tvTime));
        assertEquals("Коты вообще главные враги роутеров.", text(reply, R.id.tvComment).trim());
        // Rows follow thread order (501, 502, 503, 504): the root comment at position 0 hides its
        // colour bar, while its reply at position 1 shows one.
        assertEquals(View.GONE, row(0).findViewById(R.id.colorView).getVisibility());
        assertEquals(View.VISIBLE, reply.findViewById(R.id.colorView).getVisibility());
        assertTrue(row(2).findViewById(R.id.paddingView).getLayoutParams().width > 0); // 503 answers 502
    }

    @Test
    public void refreshAfterTheScreenWasLeftAndSavedEnds() throws Exception {
        open();
        // Mimics the user switching to another app and back with the instance state saved; the
        // refresh below must still reach its end after this cycle.
        controller.pause().saveInstanceState(new Bundle()).stop().restart().resume(); // another app, then back

        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_refresh, 0);
        // Idling runs the refresh completion that was posted to the main thread, so the spinner
        // state is final when it is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void replyWhileLoggedInReplacesItsDraftAndReachesTheSite() throws Exception {
        // blockingFirst waits for the login, so the screen is opened as a logged-in user and the
        // reply is sent under that account.
        api.loginAsync("sess-vasya-1", "dug-vasya-1").blockingFirst();
        open();

        // Answering the comment at position 1 (502) puts the new reply directly below it, at
        // position 2.
        act(1, R.id.action_response);
        ((EditText) activity.findViewById(R.id.etCommentField)).setText("Согласен");
        activity.findViewById(R.id.btSendReply).performClick();

        // Until the service runs, the row holds a local draft with a loading suffix and the
        // logged-in author.
        assertEquals("Согласен (Загрузка...)", text(row(2), R.id.tvComment));
        assertEquals("Vasya", text(row(2), R.id.tvAuthor));
        // The screen does not post the reply itself; it starts InternetPostService, which
        // Robolectric only records, so the test builds the service and starts it with startId 1.
        Intent sent = shadowOf(activity).getNextStartedService();
        assertEquals(InternetPostService.class.getName(), sent.getComponent().getClassName());
        Robolectric.buildService(InternetPostService.class, sent).create().startCommand(0, 1);
        // Polls up to 200 times at 25 ms (about 5 s), idling the main looper each round, until the
        // loading suffix is gone, which means the draft was replaced by the posted comment.
        for (int i = 0; i < 200 && text(row(2), R.id.tvComment).contains("Загрузка"); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("Согласен", text(row(2), R.id.tvComment));
        assertTrue(row(2).findViewById(R.id.paddingView).getLayoutParams().width > 0); // level 2, as 503
        RecyclerView.Adapter<?> rows = ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter();
        // Five rows: the four original comments plus the posted reply.
        assertEquals(5, rows.getItemCount());
        // The adapter's item id at position 2 is the id of the new comment, which is then looked
        // up at the site to confirm its parent and author.
        CommentItem posted = atSite((int) rows.getItemId(2));
        assertEquals(502, posted.getParentId());
        assertEquals("Vasya", posted.getAuthor());
    }

    @Test
    public void voteUpRaisesTheRatingHereAndAtTheSite() throws Exception {
        api.loginAsync("sess-vasya-1", "dug-vasya-1").blockingFirst();
        open();

        // The comment at position 1 (502) goes from +4 to +5, both on screen and at the site.
        act(1, R.id.action_vote_up);

        assertEquals("+5", text(row(1), R.id.tvPoints));
        assertEquals(5, atSite(502).getRating());
    }

    @Test
    public void refusedVotePutsTheCommentBackWithAMessage() throws Exception {
        api.loginAsync("sess-vasya-1", "dug-vasya-1").blockingFirst();
        open();
        // Logging out after the screen is open keeps the vote action available while the site now
        // refuses it.
        api.logout(); // the site no longer knows the user and refuses the vote

        act(1, R.id.action_vote_up);
        // Idling delivers the refused response to the main thread, which restores the old rating
        // and shows the failure toast.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("+4", text(row(1), R.id.tvPoints));
        assertEquals(activity.getString(R.string.fail_to_vote), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyLinkPutsTheCommentUrlOnTheClipboard() throws Exception {
        open();

        // The link of the root comment is the post's story URL followed by a comment anchor
        // carrying its id.
        act(0, R.id.action_copy_link);

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://pikabu.ru/story/_101#comment_501", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
