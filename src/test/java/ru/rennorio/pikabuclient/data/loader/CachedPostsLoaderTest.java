/*
 * Checks that PostsLoader.loadFromCache returns posts that were saved to the posts table under its
 * feed URL while they are fresh, and returns null once they are three hours old. One fully filled
 * post, with a tag and an image content item, is used so that the database round trip covers the
 * date, the vote state, the flags, the tags and the content.
 */
package ru.rennorio.pikabuclient.data.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hirondelle.date4j.DateTime;
import ru.rennorio.pikabuclient.data.TestSingletons;
import ru.rennorio.pikabuclient.data.api.model.PostItem;
import ru.rennorio.pikabuclient.data.api.model.Tag;
import ru.rennorio.pikabuclient.data.api.model.VoteState;
import ru.rennorio.pikabuclient.data.api.model.content.ImageContent;
import ru.rennorio.pikabuclient.data.cache.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class CachedPostsLoaderTest {

    /**
     * This is the cache key: the loader's query and the URL passed to savePosts must match for
     * loadFromCache to find the rows.
     */
    private static final String FEED = "https://pikabu.ru/new?";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSingletons.reset();
    }

    private PostsLoader loader() {
        PostsLoader loader = new PostsLoader(context);
        loader.setQuery(FEED);
        return loader;
    }

    /**
     * Builds a new, equal post on each call, so the comparison after loading is against an object
     * that never went through the cache.
     */
    private static PostItem post() {
        PostItem post = new PostItem().setId(101).setUrl("https://pikabu.ru/story/_101").setTitle("Title")
                .setDescription("").setDateStr("14 июля").setAuthorName("Vasya").setAuthorProfileUrl("")
                .setDate(DateTime.forInstant(1500000000000L, TimeZone.getTimeZone("GMT+3")))
                .setFavorite(true).setVoteState(VoteState.VotedUp).setPoints(42)
                .setTags(Arrays.asList(new Tag("cats")));
        // The content is added through the list that getContent returns, after the fluent setters.
        post.getContent().add(new ImageContent.ImageContentBuilder()
                .setPreviewUrl("https://img.example/s.jpg").setUrl("https://img.example/l.jpg").build());
        return post;
    }

    @Test
    public void savedPostsLoadBackWhileFresh() throws Exception {
        // The save date is now, which counts as fresh.
        DatabaseHelper.getPostsTable(context).savePosts(FEED, Arrays.asList(post()), new Date());

        List<PostItem> cached = loader().loadFromCache();

        assertEquals(1, cached.size());
        // The comparison uses equals on the whole post, and the favourite flag and preview URL are
        // then checked separately.
        assertEquals(post(), cached.get(0));
        assertTrue(cached.get(0).isFavorite());
        assertEquals("https://img.example/s.jpg", ((ImageContent) cached.get(0).getContent().get(0)).getPreviewUrl());
    }

    @Test
    public void postsOlderThanTwoHoursAreStale() throws Exception {
        // 3 × 60 × 60 × 1000 = 10,800,000 ms, which is past the two-hour limit.
        long threeHoursAgo = System.currentTimeMillis() - 3 * 60 * 60 * 1000;
        DatabaseHelper.getPostsTable(context).savePosts(FEED, Arrays.asList(post()), new Date(threeHoursAgo));

        // A stale entry makes loadFromCache return null rather than an empty list.
        assertNull(loader().loadFromCache());
    }
}
