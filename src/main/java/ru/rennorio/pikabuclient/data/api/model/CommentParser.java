/*
 * Turns one comment element from an XML pull parser into a CommentItem. Attributes are read before
 * the element text, while the parser still sits on the start tag, where XmlPullParser exposes
 * them. The text is parsed as HTML with Jsoup. Image blocks and linked images are cut out of it
 * into a list of ImageUrl, and the markup that remains becomes the comment text.
 */
package ru.rennorio.pikabuclient.data.api.model;

import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import hirondelle.date4j.DateTime;
import ru.rennorio.pikabuclient.util.XmlUtils;

public class CommentParser {

    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd k:m", Locale.US);

    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
    }

    public static CommentItem parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        final CommentItem item = new CommentItem();

        final int answer = XmlUtils.readIntAttribute(parser, "answer", 0);
        final int rating = XmlUtils.readIntAttribute(parser, "rating", 0);
        final int id = XmlUtils.readIntAttribute(parser, "id", 0);
        final String nickname = XmlUtils.readAttribute(parser, "nick", "");
        DateTime dateTime;
        try {
            dateTime = new DateTime(XmlUtils.readAttribute(parser, "date", ""));
            // DateTime parses lazily: reading a field makes a bad date fail here.
            dateTime.getYear();
        } catch (Exception e) {
            // Any date the library rejects falls back to the current time in GMT+3, so a bad date
            // does not fail the whole comment.
            dateTime = DateTime.now(TimeZone.getTimeZone("GMT+3"));
        }
        item.setId(id);
        item.setRating(rating);
        item.setAuthor(nickname);
        item.setDate(dateTime);
        item.setParentId(answer);

        List<ImageUrl> images = new ArrayList<>();

        Document document = Jsoup.parse(XmlUtils.readText(parser, "comment"));
        Elements imageHolder = document.select("div[class=b-p b-p_type_image]");
        for (Element element : imageHolder) {
            // Any failure inside, such as first() finding no img or a element, skips just this
            // block: it adds no image and stays in the text.
            try {
                // A preview block is a GIF. The first img inside it gives the preview, and the img
                // with class b-preview__gif gives the full link in data-src. An empty data-src
                // adds nothing, though the block is still removed.
                if (element.children().size() > 0 &&
                        (("b-preview b-preview_state_old".equals(element.child(0).attr("class"))) ||
                        ("b-preview b-preview_state_new".equals(element.child(0).attr("class"))))) {
                    String preview = element.child(0).select("img").first().attr("src");
                    String linkGif = element.child(0).select("img[class=b-preview__gif]").first().attr("data-src");
                    if (!TextUtils.isEmpty(linkGif))
                        images.add(new ImageUrl(linkGif, preview));
                } else {
                    String linkImg = element.select("a").first().attr("href");
                    String thumb = element.select("img").attr("src");
                    images.add(new ImageUrl(linkImg, thumb));
                }
                element.remove();
            } catch (Exception e) {

            }
        }
        // Runs after the blocks are removed, so only img elements sitting directly inside a link
        // remain. Each one becomes an ImageUrl built from an absolute URL and is taken out of the
        // text.
        Elements smileHolder = document.select("a > img");
        for (Element element : smileHolder) {
            images.add(new ImageUrl(toAbsoluteUrl(element.attr("src"))));
            element.remove();
        }
        item.setImages(images);
        // Jsoup wraps the fragment in html, head and body, and document.html() keeps that wrapper
        // in the stored text.
        String html = document.html();
        // Drops a backslash in front of a quote entity: \&quot; becomes &quot;.
        html = html.replaceAll("\\\\&quot", "&quot");
        item.setText(html);
        return item;
    }

    private static String toAbsoluteUrl(String imgUrl) {
        return Uri.parse(imgUrl).isRelative() ? "https://pikabu.ru/" + imgUrl : imgUrl;
    }
}
