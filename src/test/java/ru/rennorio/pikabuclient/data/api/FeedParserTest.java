/*
 * Runs the feed parser on a small story page and checks the fields read from each story. It covers
 * one text story with every marker set, one media story with no rating, and an ad block that must
 * be skipped.
 */
package ru.rennorio.pikabuclient.data.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.rennorio.pikabuclient.data.TestSingletons;
import ru.rennorio.pikabuclient.data.api.model.PostItem;
import ru.rennorio.pikabuclient.data.api.model.VoteState;
import ru.rennorio.pikabuclient.data.api.model.content.ImageContent;
import ru.rennorio.pikabuclient.data.api.model.content.TextContent;

@RunWith(RobolectricTestRunner.class)
public class FeedParserTest {

    /**
     * The first story sets every flag: visited link class, active up-vote, active save, the [моё]
     * authors marker, a comment count with a word after the number, and a tag. The second has an
     * empty rating count and an image with a large-image attribute and size. The third div is an
     * ad.
     */
    private static final String PAGE = "<html><head></head><body><div class=\"stories\">"
            + "<div class=\"story\" data-story-id=\"101\">"
            + " <div class=\"story__rating-block\"><div class=\"story__rating-up story__rating-up_active\"></div>"
            + "  <div class=\"story__rating-count\">42</div></div>"
            + " <div class=\"story__header-title\"><a class=\"story__title-link link_visited_yes\">Title</a>"
            + "<a class=\"story__authors\">[моё]</a></div>"
            + " <div class=\"story__header-additional\"><a class=\"story__comments-count\">7 комментариев</a>"
            + "  <div class=\"story__save story__save_active\"></div>"
            + "  <div class=\"story__date\" title=\"1500000000\">14 июля 2017</div></div>"
            + " <div class=\"story__wrapper\"><div class=\"b-story__content b-story-blocks\"><div class=\"b-story-blocks__wrapper\">"
            + "  <div class=\"b-story-block b-story-block_type_text\"><div><p>Help <b>pop</b></p></div></div>"
            + " </div></div></div>"
            + " <a class=\"story__author\" href=\"https://pikabu.ru/profile/Vasya\">Vasya</a>"
            + " <a class=\"story__tag\">cats</a>"
            + "</div>"
            + "<div class=\"story\" data-story-id=\"102\">"
            + " <div class=\"story__rating-block\"><div class=\"story__rating-count\"></div></div>"
            + " <div class=\"story__header-title\"><a>Picture</a></div>"
            + " <div class=\"story__header-additional\"><div class=\"story__date\" title=\"1500003600\">14 июля 2017</div></div>"
            + " <div class=\"story__wrapper\"><div class=\"b-story__content b-story__content_type_media\">"
            + "  <img src=\"https://img.example/102-s.jpg\" data-large-image=\"https://img.example/102-l.jpg\" width=\"600\" height=\"400\"></div></div>"
            + " <a class=\"story__author\" href=\"https://pikabu.ru/profile/Petya\">Petya</a>"
            + "</div>"
            + "<div class=\"story adv_wrap\">ad</div>"
            + "</div></body></html>";

    @Before
    public void setUp() {
        // Drops the singletons so PikabuApi.getInstance below binds to this test's application.
        TestSingletons.reset();
    }

    @Test
    public void feedPageGivesTextAndImagePosts() {
        List<PostItem> posts = new FeedParser(PikabuApi.getInstance(RuntimeEnvironment.getApplication()), PAGE).parse();

        // Two posts, because the ad block yields none.
        assertEquals(2, posts.size());
        PostItem text = posts.get(0);
        assertEquals(101, text.getId());
        // The story URL is built from data-story-id alone.
        assertEquals("https://pikabu.ru/story/_101", text.getUrl());
        assertEquals("Title", text.getTitle());
        // Visited, favorite and author post come from the link class, the active save block and
        // the authors marker.
        assertTrue(text.isVisited());
        assertTrue(text.isFavorite());
        assertTrue(text.isAuthorPost());
        assertEquals(42, text.getPoints());
        // The active up-arrow becomes VotedUp, and 42 is read from the count block.
        assertEquals(VoteState.VotedUp, text.getVoteState());
        // Only the number is taken from "7 комментариев".
        assertEquals(7, text.getCommentsCount());
        assertEquals("14 июля 2017", text.getDateStr());
        assertEquals("Vasya", text.getAuthorName());
        assertEquals("cats", text.getTags().get(0).getName());
        // The text content keeps the paragraph's inner HTML, tags included.
        assertEquals("Help <b>pop</b>", ((TextContent) text.getContent().get(0)).getHtml());

        PostItem image = posts.get(1);
        // An empty rating count means the post has no points, not zero points.
        assertFalse(image.hasPoints());
        ImageContent content = (ImageContent) image.getContent().get(0);
        // Preview comes from src and the full image from data-large-image.
        assertEquals("https://img.example/102-s.jpg", content.getPreviewUrl());
        assertEquals("https://img.example/102-l.jpg", content.getUrl());
        assertEquals(600, content.getWidth());
    }
}
