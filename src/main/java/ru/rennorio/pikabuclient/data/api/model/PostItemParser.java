/*
 * Turns a story into a PostItem from one of three sources: a streaming JSON reader, a parsed JSON
 * object, or a jsoup HTML element. The two JSON entry points hand the work to PostItem's own
 * parsers. The HTML path first fills the header fields: id, title, flags, author, date, tags,
 * rating, comment count and vote state. It then walks the story body and appends image, GIF,
 * video, text and cut-line content in the order the blocks appear.
 */
package ru.rennorio.pikabuclient.data.api.model;

import android.text.TextUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import com.squareup.moshi.JsonReader;
import hirondelle.date4j.DateTime;
import ru.rennorio.pikabuclient.data.api.model.content.CutLineContent;
import ru.rennorio.pikabuclient.data.api.model.content.GifImageContent;
import ru.rennorio.pikabuclient.data.api.model.content.ImageContent;
import ru.rennorio.pikabuclient.data.api.model.content.TextContent;
import ru.rennorio.pikabuclient.data.api.model.content.VideoContent;
import ru.rennorio.pikabuclient.util.StringUtils;
import ru.rennorio.pikabuclient.util.UrlUtils;

public class PostItemParser {

    private static final DateFormat dateFormat;
    // Text that is one paragraph: its <p> tags are dropped.
    private static final String ONE_PARAGRAPH = "(?s)^<p>((?:(?!</?p>).)*)</p>$";
    static {
        final DateFormatSymbols dateFormatSymbols = new DateFormatSymbols();
        // The months are given in the genitive case, so the "MMMM" pattern renders a date such as
        // "05 марта 2017 в 14:30".
        dateFormatSymbols.setMonths(new String[] { "января", "февраля", "марта", "апреля", "мая", "июня", "июля", "августа", "сентября", "октября", "ноября", "декабря" });
        dateFormat = new SimpleDateFormat("dd MMMM yyyy в HH:mm", dateFormatSymbols);
    }

    /**
     * The reader must sit just before a JSON object. beginObject and endObject enclose
     * PostItem.parseJson, so that call reads only the fields inside the object.
     */
    public static PostItem parseStream(JsonReader reader) throws IOException, JSONException {
        reader.beginObject();
        PostItem item = PostItem.parseJson(reader);
        reader.endObject();
        return item;
    }

    public static PostItem parseJson(JSONObject object) throws JSONException {
        return PostItem.fromJson(object);
    }

    /**
     * The header title, header-additional, rating block, story wrapper and author nodes must all
     * be present, because their results are used without null checks. The description, comment
     * link and body content may be absent.
     */
    public static PostItem parseHtml(Element element) {
        final PostItem result = new PostItem();
        Element ratingBlockElement = element.select("div.story__rating-block").first();
        Element headerTitleElement = element.select("div.story__header-title").first();
        Element descriptionElement = element.select("div.story__description").first();
        Element headerAdditionalElement = element.select("div.story__header-additional").first();
        Element postWrapperElement = element.select("div.story__wrapper").first();
        Element authorElement = element.select("a.story__author").first();
        Elements tagsElements = element.select("a.story__tag");
        // A missing or non-numeric data-story-id gives a NumberFormatException that is not caught
        // here.
        result.setId(Integer.parseInt(element.attr("data-story-id")));
        result.setUrl(UrlUtils.getStoryUrl(result.getId()));
        // The visited flag is a plain substring test on the title's inner HTML, so the marker
        // counts wherever it appears in that markup.
        result.setVisited(headerTitleElement.html().contains("link_visited_yes"));
        result.setTitle(headerTitleElement.text());
        // The trailing five-character marker is cut from the text, so "Кот [моё]" becomes "Кот "
        // with its space kept.
        if (result.getTitle().endsWith("[моё]")) {
            result.setTitle(result.getTitle().substring(0, result.getTitle().length() - 5));
        }
        // The same date node also supplies the timestamp: its title attribute gets "000" appended,
        // so seconds become milliseconds, for example "1500000000" becomes 1500000000000. An empty
        // title parses as "000", which is the epoch.
        result.setDateStr(headerAdditionalElement.select("div.story__date").text());
        result.setDescription(descriptionElement == null ? null : descriptionElement.text());

        // The erotic flag is set by any icon whose class begins with the straw sprite name. The
        // favorite flag is set by any div whose class attribute ends in save_active.
        result.setErotic(headerAdditionalElement.select("i[class^=i-sprite--b-straw]").size() > 0);
        result.setFavorite(headerAdditionalElement.select("div[class$=save_active]").size() > 0);
        result.setAuthorPost(headerTitleElement.select("a.story__authors").size() > 0);
        result.setAuthorName(authorElement.text());
        result.setAuthorProfileUrl(authorElement.attr("href"));
        // the title attribute holds the date in seconds
        result.setDate(DateTime.forInstant(Long.parseLong(headerAdditionalElement.select("div.story__date").attr("title") + "000"),
                TimeZone.getTimeZone("GMT+3")));
        // Tags are appended to the list PostItem already holds, in page order.
        int tagsCount = tagsElements.size();
        for (int i = 0; i < tagsCount; i++) {
            result.getTags().add(new Tag(tagsElements.get(i).text()));
        }
        // When the rating text is not an integer (empty or a symbol), hasPoints becomes false and
        // the points value is left untouched.
        String ratingStr = ratingBlockElement.select("div.story__rating-count").text();
        try {
            result.setPoints(Integer.parseInt(ratingStr));
        } catch (NumberFormatException e) {
            result.setHasPoints(false);
        }
        try {
            // The count is the first space-separated word of the link's own text, so "15
            // комментариев" gives 15. A missing link throws NullPointerException, and that case,
            // like a non-number, gives 0.
            result.setCommentsCount(Integer.parseInt(headerAdditionalElement.select("a.story__comments-count").first().ownText().split(" ")[0]));
        } catch (NumberFormatException | NullPointerException e) {
            result.setCommentsCount(0);
        }
        // The down-vote class is checked before the up-vote class, so it wins if both match. If
        // neither matches, PostItem keeps whatever vote state it already had.
        VoteState voteState = null;
        if (ratingBlockElement.select("div[class$=down_active]").first() != null) {
            voteState = VoteState.VotedDown;
        } else if (ratingBlockElement.select("div[class$=up_active]").first() != null) {
            voteState = VoteState.VotedUp;
        }
        if (voteState != null) {
            result.setVoteState(voteState);
        }
        Element postContentElement = postWrapperElement.select("div.b-story__content").first();
        if (postContentElement != null) {
            if (postContentElement.hasClass("b-story-blocks")) {
                Element blocksWrapper = postContentElement.select("div.b-story-blocks__wrapper").first();
                // childs is cached but is reassigned together with blocksWrapper when a hidden
                // wrapper is entered.
                int childs = blocksWrapper.children().size();
                for (int i=0; i<childs; i++) {
                    Element entry = blocksWrapper.child(i);
                    // Children that are not divs are skipped without adding content.
                    if (entry.tagName().toLowerCase().equals("div")) {
                        if (entry.hasClass("b-story-block_type_image")) {
                            Element gifElement = entry.select("div.b-gifx").first();
                            if (gifElement == null) {
                                Element imgElement = entry.getElementsByTag("img").first();
                                // The preview URL falls back from src to data-src to
                                // data-large-image. The full URL prefers data-large-image and
                                // otherwise uses the preview. For example, an empty src with
                                // data-src "a.jpg" and no large image gives "a.jpg" for both URLs.
                                final String largeImageUrl = imgElement.hasAttr("data-large-image") ? imgElement.attr("data-large-image") : "";
                                String imageUrl = imgElement.attr("src");
                                if (TextUtils.isEmpty(imageUrl)) {
                                    imageUrl = imgElement.attr("data-src");
                                }
                                if (TextUtils.isEmpty(imageUrl)) {
                                    imageUrl = largeImageUrl;
                                }
                                ImageContent.ImageContentBuilder contentBuilder = new ImageContent.ImageContentBuilder()
                                        .setPreviewUrl(imageUrl)
                                        .setUrl(TextUtils.isEmpty(largeImageUrl) ? imageUrl : largeImageUrl);
                                // Width and height are set only when the attributes exist. A
                                // present but non-numeric value throws.
                                if (imgElement.hasAttr("width")) {
                                    contentBuilder.setWidth(Integer.parseInt(imgElement.attr("width")));
                                }
                                if (imgElement.hasAttr("height")) {
                                    contentBuilder.setHeight(Integer.parseInt(imgElement.attr("height")));
                                }
                                result.getContent().add(contentBuilder.build());
                            } else {
                                // A GIF block needs numeric data-width and data-height plus both
                                // the image and the save link. Otherwise parsing throws.
                                int width = Integer.parseInt(gifElement.attr("data-width"));
                                int height = Integer.parseInt(gifElement.attr("data-height"));
                                String previewUrl = gifElement.select("img.b-gifx__image").first().attr("src");
                                String srcUrl = gifElement.select("a.b-gifx__save").first().attr("href");
                                GifImageContent content = new GifImageContent.GifImageContentBuilder()
                                        .setUrl(srcUrl)
                                        .setPreviewUrl(previewUrl)
                                        .setWidth(width)
                                        .setHeight(height)
                                        .build();
                                result.getContent().add(content);
                            }
                        } else if (entry.hasClass("b-story-block_type_text")) {
                            // Empty <p><br></p> paragraphs are removed before the surrounding
                            // paragraph tags of a single paragraph are dropped.
                            TextContent content = new TextContent.TextContentBuilder()
                                    .setHtml(entry.child(0).html().replace("<p><br></p>", "").replaceAll(ONE_PARAGRAPH, "$1"))
                                    .build();
                            result.getContent().add(content);
                        } else if (entry.hasClass("b-story-block_type_video")) {
                            // The preview URL comes from the inline style. "background-image:
                            // url('x.jpg');" loses its prefix and its ");" to become "'x.jpg'",
                            // which is then passed to StringUtils.trimBoth with the quote
                            // character.
                            String srcUrl = entry.select("div.b-video").attr("data-url");
                            String previewUrl = StringUtils.trimBoth(entry.select("div.b-video__preview").first().attr("style")
                                    .replace("background-image: url(", "")
                                    .replace(");", "")
                                    .trim(), "'");
                            VideoContent content = new VideoContent.VideoContentBuilder()
                                    .setUrl(srcUrl)
                                    .setPreviewUrl(previewUrl)
                                    .build();
                            result.getContent().add(content);
                        } else if (entry.hasClass("b-story-blocks__hide-wrapper")) {
                            // continue with the blocks inside the hidden part
                            blocksWrapper = entry;
                            childs = blocksWrapper.children().size();
                            // Setting i to -1 makes the loop increment land on 0, so the walk
                            // restarts at the first child of the hidden wrapper.
                            i = -1;
                            // The cut line is added before any hidden block is read, so in the
                            // content list it comes ahead of them.
                            result.getContent().add(new CutLineContent());
                        }
                    }
                }
            } else if (postContentElement.hasClass("b-story__content_type_media")) {
                // In a single-media story, a GIF container is looked for first, then a video, and
                // an img is the fallback. A body with none of these throws on the missing img.
                Element gifElement = postContentElement.select("div.b-gifx").first();
                if (gifElement == null) {
                    Element videoElement = postContentElement.select("div.b-video").first();
                    if (videoElement == null) {
                        Element imageElement = postContentElement.getElementsByTag("img").first();
                        final String largeImageUrl = imageElement.hasAttr("data-large-image") ? imageElement.attr("data-large-image") : "";
                        String imageUrl = imageElement.attr("src");
                        if (TextUtils.isEmpty(imageUrl)) {
                            imageUrl = imageElement.attr("data-src");
                        }
                        if (TextUtils.isEmpty(imageUrl)) {
                            imageUrl = largeImageUrl;
                        }
                        ImageContent.ImageContentBuilder contentBuilder = new ImageContent.ImageContentBuilder()
                                .setPreviewUrl(imageUrl)
                                .setUrl(TextUtils.isEmpty(largeImageUrl) ? imageUrl : largeImageUrl);
                        if (imageElement.hasAttr("width")) {
                            contentBuilder.setWidth(Integer.parseInt(imageElement.attr("width")));
                        }
                        if (imageElement.hasAttr("height")) {
                            contentBuilder.setHeight(Integer.parseInt(imageElement.attr("height")));
                        }
                        result.getContent().add(contentBuilder.build());
                    } else {
                        String srcUrl = videoElement.attr("data-url");
                        String previewUrl = StringUtils.trimBoth(postContentElement.select("div.b-video__preview").first().attr("style")
                                .replace("background-image: url(", "")
                                .replace(");", "")
                                .trim(), "'");
                        VideoContent content = new VideoContent.VideoContentBuilder()
                                .setUrl(srcUrl)
                                .setPreviewUrl(previewUrl)
                                .build();
                        result.getContent().add(content);
                    }
                } else {
                    int width = Integer.parseInt(gifElement.attr("data-width"));
                    int height = Integer.parseInt(gifElement.attr("data-height"));
                    String previewUrl = gifElement.select("img.b-gifx__image").first().attr("src");
                    String srcUrl = gifElement.select("a.b-gifx__save").first().attr("href");
                    GifImageContent content = new GifImageContent.GifImageContentBuilder()
                            .setUrl(srcUrl)
                            .setPreviewUrl(previewUrl)
                            .setWidth(width)
                            .setHeight(height)
                            .build();
                    result.getContent().add(content);
                }
            } else if (postContentElement.hasClass("b-story__content_type_text")) {
                // "<p>Hi</p><p><br></p>" first loses its empty paragraph and then the single
                // wrapper, leaving "Hi". Text like "<p>A</p><p>B</p>" keeps its tags, because the
                // pattern does not match across inner p tags.
                TextContent content = new TextContent.TextContentBuilder()
                        .setHtml(postContentElement.html().replace("<p><br></p>", "").replaceAll(ONE_PARAGRAPH, "$1"))
                        .build();
                result.getContent().add(content);
            }
        }
        return result;
    }
}
