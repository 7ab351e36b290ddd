/*
 * Parses a feed page into PostItems and also refreshes the cached profile from the page's
 * initParams script. The head is read first. Each non-advertising story in the first stories block
 * then goes to PostItemParser. A story that throws is logged and skipped, so the rest of the page
 * still loads.
 */
package ru.rennorio.pikabuclient.data.api;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import ru.rennorio.pikabuclient.data.api.model.PostItem;
import ru.rennorio.pikabuclient.data.api.model.PostItemParser;
import timber.log.Timber;

class FeedParser extends HtmlParser<List<PostItem>> {

  private static final Pattern initParamsPattern =
      Pattern.compile("initParams[ ]+=[ ]+\\{(.*?)\\}", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
  private PikabuApi session;

  FeedParser(PikabuApi session, String html) {
    super(html);
    this.session = session;
  }

  public List<PostItem> parse() {
    List<PostItem> items = new ArrayList<>();
    Document document = Jsoup.parse(html);

    readInitParams(document.head());

    Elements stories = document.select("div.stories");
    if (stories.size() > 0) {
      Elements story = stories.first().select("div.story");
      for (int i = 0; i < story.size(); i++) {
        Element item = story.get(i);
        // skip advertisement blocks
        if (!item.hasClass("adv_wrap")) {
          try {
            items.add(PostItemParser.parseHtml(item));
          } catch (Exception e) {
            Timber.e(e, "Error parse item %d", story.indexOf(item));
          }
        }
      }
    }

    return items;
  }

  private void readInitParams(Element head) {
    // Without a cached profile the init params are ignored.
    UserInfo userInfo = session.getCachedProfile();
    if (userInfo != null) {
      Matcher matcher = initParamsPattern.matcher(head.html());
      if (matcher.find()) {
        try {
          // The braces lie outside the capture group, so they are added back to form a JSON
          // object.
          String sParams = "{" + matcher.group(1) + "}";
          JSONObject jsonParams = new JSONObject(sParams);
          if (jsonParams.has("uniqueBufferID")) {
            userInfo.uniqueBufferID = jsonParams.getString("uniqueBufferID");
          }
          if (jsonParams.has("sessionID")) {
            userInfo.sessionID = jsonParams.getString("sessionID");
          }
          if (jsonParams.has("userKarma")){
            userInfo.rating = jsonParams.getInt("userKarma");
          }
          // Saves after any successful parse, even when none of the three keys is present; a
          // wrongly typed value throws before the save, and fields already set stay changed in
          // memory.
          session.saveProfile();
        } catch (JSONException e) {
          Timber.e(e, "Exception on parsing init params");
        }
      }
    }
  }

}
