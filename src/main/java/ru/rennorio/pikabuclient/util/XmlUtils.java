/*
 * Pull-parser helpers for reading element text and attributes and skipping subtrees. readText and
 * skipElement expect the parser on a START_TAG and leave it on the matching END_TAG, so callers
 * continue with next().
 */
package ru.rennorio.pikabuclient.util;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlUtils {

    public static String readText(XmlPullParser parser, String tagName) throws XmlPullParserException, IOException {
        String text = "";
        parser.require(XmlPullParser.START_TAG, null, tagName);
        // For <title>Hi</title> this reads Hi and moves to the end tag. For <title/> the next
        // event is already the end tag, so the result is "".
        if (parser.next() == XmlPullParser.TEXT) {
            text = parser.getText();
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, null, tagName);
        return text;
    }

    public static int readIntAttribute(XmlPullParser parser, String attributeName, int defaultValue) {
        int value = defaultValue;
        try {
            // A missing attribute passes null to parseInt, which throws NumberFormatException, so
            // absent and non-numeric values both give defaultValue.
            value = Integer.parseInt(parser.getAttributeValue(null, attributeName));
        } catch (NumberFormatException exception) {
            value = defaultValue;
        }
        return value;
    }

    public static String readAttribute(XmlPullParser parser, String attributeName, String defaultValue) {
        String value = parser.getAttributeValue(null, attributeName);
        return value != null ? value : defaultValue;
    }

    public static void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        // Counts nesting depth. In <a><b/></a> depth goes 1, 2, 1, 0 and stops on </a>. Text and
        // other events leave it unchanged.
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
            }
        }
    }

}
