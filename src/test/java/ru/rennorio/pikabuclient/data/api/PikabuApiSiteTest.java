/*
 * Drives PikabuApi through the same calls the app's loaders, dialogs and services use, against the
 * site that TestSingletons.freshSite sets up. It covers feed pages, nested comments, votes,
 * replies, saving to a category, cookie login, tags, search and hiding visited posts. Each test
 * starts with a fresh site and API instance, and the Rx state is put back afterwards. Writes such
 * as votes, replies and saves are checked only by reading the data back through a later fetch, so
 * in each test the second read depends on the first call's effect on the site.
 */
package ru.rennorio.pikabuclient.data.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import ru.rennorio.pikabuclient.data.TestSingletons;
import ru.rennorio.pikabuclient.data.api.model.CommentItem;
import ru.rennorio.pikabuclient.data.api.model.FavoriteCategory;
import ru.rennorio.pikabuclient.data.api.model.PostItem;
import ru.rennorio.pikabuclient.data.api.model.Tag;
import ru.rennorio.pikabuclient.data.api.model.VoteState;
import ru.rennorio.pikabuclient.data.loader.PostsLoader;
import ru.rennorio.pikabuclient.util.UrlUtils;

/** PikabuApi's jobs, called as the app's loaders, dialogs and services call them, against the site stand-in (stubs/site). */
@RunWith(RobolectricTestRunner.class)
public class PikabuApiSiteTest {

    /**
     * The hot feed URL is built the way the app builds it, by adding the f parameter to the root
     * query.
     */
    private static final String HOT = UrlUtils.appendParam("https://pikabu.ru/?", "f", "act");
    private final Context context = RuntimeEnvironment.getApplication();
    private PikabuApi api;

    @Before
    public void setUp() {
        // Runs before getInstance, so the instance this test uses is made after the site is fresh.
        TestSingletons.freshSite(true);
        api = PikabuApi.getInstance(context);
    }

    @After
    public void tearDown() {
        // Restores the Rx state so it does not carry into the next test.
        TestSingletons.restoreRx();
    }

    /** One feed page as PostsLoader fetches it. */
    private List<PostItem> page(String feedUrl, int page) throws Exception {
        // The query is set before buildUrl so that the page URL is derived from this feed;
        // fetchPage then reads it exactly as paging in the app does.
        PostsLoader loader = new PostsLoader(context);
        loader.setQuery(feedUrl);
        return loader.fetchPage(loader.buildUrl(page));
    }

    private List<Integer> ids(String feedUrl, int page) throws Exception {
        List<Integer> ids = new ArrayList<>();
        // Keeps only the ids, in feed order, so tests compare the order of a page directly.
        for (PostItem post : page(feedUrl, page)) ids.add(post.getId());
        return ids;
    }

    private Map<Integer, CommentItem> comments(int postId) throws Exception {
        Map<Integer, CommentItem> byId = new HashMap<>();
        // Keyed by comment id so parent links are checked without relying on list order. A
        // repeated id would keep only the last comment.
        for (CommentItem c : api.getComments(postId)) byId.put(c.getId(), c);
        return byId;
    }

    private UserInfo loginVasya() {
        // Logs in with fixed session and login cookie values the site knows. blockingFirst waits
        // for the profile emitted after login.
        return api.loginAsync("sess-vasya-1", "dug-vasya-1").blockingFirst();
    }

    @Test
    public void hotFeedPageAndTheNextOne() throws Exception {
        // Page 2 must not repeat any post from page 1.
        assertEquals(List.of(102, 107, 101), ids(HOT, 1));
        assertEquals(List.of(104, 109, 108), ids(HOT, 2));
    }

    @Test
    public void commentsComeWithNestedReplies() throws Exception {
        Map<Integer, CommentItem> comments = comments(101);

        assertEquals(4, comments.size());
        // A top-level comment has parent id 0; 503 sits two levels down, under 502, which is under
        // 501.
        assertEquals(0, comments.get(501).getParentId());
        assertEquals(501, comments.get(502).getParentId());
        assertEquals(502, comments.get(503).getParentId());
        assertEquals("Kolya", comments.get(502).getAuthor());
    }

    @Test
    public void votesOnPostAndCommentChangeTheRatingReadNext() throws Exception {
        loginVasya();

        // Both votes are sent before anything is read back, so a single later fetch of each must
        // show both changes.
        api.votePost(101, PikabuApi.VoteType.GOOD).blockingFirst();
        api.voteCommentAsync(101, 502, PikabuApi.VoteType.BAD).blockingFirst();

        // Index 2 of the first hot page is post 101, per the order checked above. After the upvote
        // its points must be 121, and after the downvote comment 502 must rate 3.
        assertEquals(121, page(HOT, 1).get(2).getPoints());
        assertEquals(3, comments(101).get(502).getRating());
    }

    @Test
    public void replyComesBackUnderItsParent() throws Exception {
        loginVasya();

        // Replies to comment 502 on story 101. The returned IndexedComment carries the new comment
        // and its id, and that id finds it on the next read.
        IndexedComment reply = api.replyComment(ApiUtils.storyUrl(101).toString(), 101, "Согласен", 502);
        assertEquals(VoteState.Enabled, reply.comment.getVoteState()); // no vote of the user's own on it yet

        CommentItem read = comments(101).get(reply.commentId);
        assertEquals(502, read.getParentId());
        assertEquals("Vasya", read.getAuthor());
        // Checked with contains, not equality, so any other content around the reply text in the
        // read-back body still passes.
        assertTrue(read.getText().toString().contains("Согласен"));
    }

    @Test
    public void postIsSavedToACategoryAndRemoved() throws Exception {
        loginVasya();
        // Index 1 is the second category in the list, which the title check pins down.
        FavoriteCategory cats = api.getFavoriteCategories().blockingFirst().get(1);
        assertEquals("Котики", cats.getTitle());

        api.savePost(cats, 101).blockingFirst();
        // After saving, the category's first page has the new post ahead of the one already in it.
        assertEquals(List.of(101, 104), ids(cats.getUrl(), 1));

        // Removal takes only the post id, not the category it was saved to.
        api.removeSavedPost(101).blockingFirst();
        assertEquals(List.of(104), ids(cats.getUrl(), 1));
    }

    @Test
    public void loginWithCookiesFetchesTheProfile() {
        UserInfo profile = loginVasya();

        assertTrue(api.isLoggedIn());
        assertEquals("Vasya", profile.name);
        assertTrue(profile.statistics.contains("Рейтинг 1234"));
        // A later getProfileAsync must return the same logged-in user without another login.
        assertEquals("Vasya", api.getProfileAsync().blockingGet().name);
    }

    @Test
    public void popularTagsAreRead() {
        List<Tag> tags = api.getTags().blockingFirst();

        assertEquals(10, tags.size());
        assertEquals("котики", tags.get(0).getName());
    }

    @Test
    public void searchFindsThePost() throws Exception {
        // Only post 106 matches the query.
        assertEquals(List.of(106), ids(ApiUtils.searchUrl("Байкал").toString(), 1));
    }

    @Test
    public void hiddenVisitedPostIsLeftOut() throws Exception {
        loginVasya();
        String photos = ApiUtils.tagUrl("фото").toString();
        assertEquals(List.of(111, 108, 103), ids(photos, 1)); // also reads the visited buffer id

        // hidePost relies on the buffer id taken during the fetch above, so it must come after
        // that fetch.
        api.hidePost(103);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // VisitedMarker sends its batch
        // With visibility off, the next fetch leaves out the visited post: 103 drops, while 111
        // and 108 keep their order.
        api.setPostsVisible(false);

        assertEquals(List.of(111, 108), ids(photos, 1));
    }
}
