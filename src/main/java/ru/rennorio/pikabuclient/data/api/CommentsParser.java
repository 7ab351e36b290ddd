package ru.rennorio.pikabuclient.data.api;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.rennorio.pikabuclient.data.api.model.CommentItem;
import ru.rennorio.pikabuclient.data.api.model.CommentParser;
import ru.rennorio.pikabuclient.util.XmlUtils;
import timber.log.Timber;

/**
 * Reads the comments XML of one post: every comment element under the root, in thread order
 * (each reply after its parent, one level deeper).
 */
class CommentsParser {

    private final String xml;
    private final int postId;

    CommentsParser(String xml, int postId) {
        this.xml = xml;
        this.postId = postId;
    }

    /**
     * A document that is not well-formed gives the comments read before the fault.
     */
    List<CommentItem> parse() throws IOException {
        List<CommentItem> comments = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("comment".equals(parser.getName())) {
                    comments.add(CommentParser.parse(parser).setPostId(postId));
                } else if (parser.getDepth() > 1) {
                    XmlUtils.skipElement(parser);
                }
            }
        } catch (XmlPullParserException e) {
            Timber.e(e, "Comments parse exception");
        }
        // Replies get their level from the parent named by "answer".
        return ApiUtils.sortComments(comments, ApiUtils.CommentSort.TIME);
    }
}
