/*
 * Checks that the comments parser orders replies under their parents with depth levels, copies
 * each comment's attributes, and survives bad dates and truncated XML.
 */
package ru.rennorio.pikabuclient.data.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.rennorio.pikabuclient.data.api.model.CommentItem;

@RunWith(RobolectricTestRunner.class)
public class CommentsParserTest {

    /**
     * The reply 502 comes last in the XML but answers 501, so the expected order is 501, 502, 503.
     * Its body is CDATA with an image block, while the others are escaped HTML.
     */
    private static final String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<comments>\n"
            + " <comment id=\"501\" answer=\"0\" rating=\"5\" nick=\"Vasya\" date=\"2017-07-14 10:20\">&lt;p&gt;First!&lt;/p&gt;</comment>\n"
            + " <comment id=\"503\" answer=\"0\" rating=\"0\" nick=\"Kolya\" date=\"2017-07-14 10:30\">&lt;p&gt;Later&lt;/p&gt;</comment>\n"
            + " <comment id=\"502\" answer=\"501\" rating=\"-1\" nick=\"Petya\" date=\"2017-07-14 10:25:07\"><![CDATA[<p>Look</p>"
            + "<div class=\"b-p b-p_type_image\"><a href=\"https://img.example/c1-l.jpg\"><img src=\"https://img.example/c1-s.jpg\"></a></div>]]></comment>\n"
            + "</comments>";

    @Test
    public void replyFollowsItsParentOneLevelDeeper() throws Exception {
        // The second argument is the post id given to every parsed comment.
        List<CommentItem> comments = new CommentsParser(XML, 101).parse();

        assertEquals(3, comments.size());
        assertEquals(501, comments.get(0).getId());
        assertEquals(0, comments.get(0).getLevel());
        CommentItem reply = comments.get(1);
        assertEquals(502, reply.getId());
        assertEquals(1, reply.getLevel());
        assertEquals(501, reply.getParentId());
        assertEquals(101, reply.getPostId());
        assertEquals("Petya", reply.getAuthor());
        assertEquals(-1, reply.getRating());
        // The expected image URL is the link's href, not the img src.
        assertEquals("https://img.example/c1-l.jpg", reply.getImages().get(0).getUrl());
        // The image block is not part of the text; only the paragraph remains once trimmed.
        assertEquals("Look", reply.getText().toString().trim());
        assertEquals(503, comments.get(2).getId());
        assertEquals(0, comments.get(2).getLevel());
        // The comment link is the post URL plus a comment anchor holding the comment id.
        assertEquals("https://pikabu.ru/story/_101#comment_502",
                ApiUtils.commentUrl(reply.getPostUrl(), reply.getId()).toString());
    }

    @Test
    public void badDateFallsBackToNowAndBrokenDocumentKeepsWhatWasRead() throws Exception {
        // The date cannot be parsed, and the document stops inside the second comment.
        String xml = "<comments><comment id=\"1\" answer=\"0\" date=\"yesterday\">a</comment><comment id=\"2\"";

        List<CommentItem> comments = new CommentsParser(xml, 7).parse();

        assertEquals(1, comments.size());
        // Read in GMT+3; the fallback date must lie within one minute of now.
        long date = comments.get(0).getDate().getMilliseconds(TimeZone.getTimeZone("GMT+3"));
        assertTrue(Math.abs(System.currentTimeMillis() - date) < 60000);
    }
}
