package ru.rennorio.pikabuclient.data.api;

import java.util.List;
import java.util.TimeZone;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import ru.rennorio.pikabuclient.data.api.model.CommentItem;
import ru.rennorio.pikabuclient.data.api.model.VoteState;

class CommentParser extends HtmlParser<List<CommentItem>> {

  private final int storyId;

  CommentParser(String html, int storyId) {
    super(html);
    this.storyId = storyId;
  }

  /**
   * Expects the html of a single comment. A missing user, rating, header or time element throws
   * NullPointerException, and non-numeric ids throw NumberFormatException.
   */
  CommentItem parse() {
    Document document = Jsoup.parse(html);
    Element text = document.select("div.b-comment__content").first();
    Element user = document.select("div.b-comment__user").first();
    Element avatar = user.select("img").first();
    Element ratingCount = document.select("div.b-comment__rating-count").first();
    Element header = document.select("div.b-comment").first();
    // A vote direction counts as available when its active icon is absent.
    boolean canVotePlus = document.select("i.i-sprite--comments__rating-up-active").first() == null;
    boolean canVoteMinus =
        document.select("i.i-sprite--comments__rating-down-active").first() == null;
    String timestamp =
        document.select("time").first().attr("datetime");

    CommentItem item = new CommentItem();
    item.setStoryId(storyId);
    item.setId(Integer.valueOf(header.attr("data-id")));
    item.setText(text.text());
    item.setLevel(Integer.valueOf(header.attr("data-level")));
    // Comments without a parent id get 0, which sortComments treats as a root.
    item.setParentId(header.hasAttr("data-parent-id") ? Integer.valueOf(header.attr("data-parent-id")) : 0);
    item.setUserName(user.select("span").first().text());
    item.setAvatarUrl(avatar == null ? "" : avatar.attr("src"));
    // The rating is read only when the counter has no child elements; otherwise it is 0.
    item.setRating(ratingCount.children().size() <= 0 ? Integer.valueOf(ratingCount.text()) : 0);
    item.setVoteState(canVotePlus ? VoteState.VotedUp : canVoteMinus ? VoteState.VotedDown : VoteState.Enabled);
    b.a.a_2 df = null;
    // Example: "1500000000" becomes 1500000000000 ms.
    try {
      // the page gives seconds, the date expects milliseconds
      df = b.a.a_2.a(Long.parseLong(timestamp + "000"), TimeZone.getTimeZone("UTC+3"));
    } catch (NumberFormatException e) {
      // falls back to the current time below
    }
    item.setDate(df == null ? b.a.a_2.b(TimeZone.getTimeZone("UTC+3")) : df);
    return item;
  }
}
