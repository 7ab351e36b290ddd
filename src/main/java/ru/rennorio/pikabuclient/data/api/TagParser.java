/*
 * Collects tag names from every matching span inside every div.allMenuTags, in page order and with
 * duplicates kept; a Tag whose construction throws is silently skipped.
 */
package ru.rennorio.pikabuclient.data.api;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import ru.rennorio.pikabuclient.data.api.model.Tag;

class TagParser extends HtmlParser<List<Tag>> {

    TagParser(String html) {
        super(html);
    }

    List<Tag> parse() {
        Document document = Jsoup.parse(html);
        Elements elements = document.select("div.allMenuTags");
        List<Tag> list = new ArrayList<>();

        for (Element element : elements) {
            // The [class=...] selector matches the whole attribute value, so a span with extra or
            // reordered classes is not picked up.
            Elements tagSpans = element.select("span[class=tag no_ch]");
            for (Element span : tagSpans) {
                try {
                    Tag tag = new Tag(span.text());
                    list.add(tag);
                } catch (Exception ignored) {
                }
            }
        }

        return list;
    }

}
