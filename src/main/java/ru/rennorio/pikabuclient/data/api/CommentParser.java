/*
 * Turns the HTML of one comment into a CommentItem tied to the story id given to the constructor.
 * Each field comes from the first element that matches its selector, and jsoup's first() gives
 * null when nothing matches. A missing required element therefore makes the parse throw.
 */
package ru.rennorio.pikabuclient.data.api;

import java.util.List;
import java.util.TimeZone;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import hirondelle.date4j.DateTime;

import ru.rennorio.pikabuclient.data.api.model.CommentItem;
import ru.rennorio.pikabuclient.data.api.model.VoteState;

class CommentParser extends HtmlParser<List<CommentItem>> {

  private final int storyId;

  CommentParser(String html, int storyId) {
    super(html);
    this.storyId = storyId;
  }

  CommentItem parse() {
    Document document = Jsoup.parse(html);
    Element text = document.select("div.b-comment__content").first();
    Element user = document.select("div.b-comment__user").first();
    Element avatar = user.select("img").first();
    Element ratingCount = document.select("div.b-comment__rating-count").first();
    Element header = document.select("div.b-comment").first();
    // The user's own vote is the direction whose active icon is present.
    boolean votedUp = document.select("i.i-sprite--comments__rating-up-active").first() != null;
    boolean votedDown =
        document.select("i.i-sprite--comments__rating-down-active").first() != null;
    String timestamp =
        document.select("time").first().attr("datetime");

    CommentItem item = new CommentItem();
    item.setPostId(storyId);
    // Integer.valueOf throws NumberFormatException if data-id or data-level is not a number.
    item.setId(Integer.valueOf(header.attr("data-id")));
    item.setText(text.text());
    item.setLevel(Integer.valueOf(header.attr("data-level")));
    // A missing data-parent-id becomes 0, which sortComments treats as a root.
    item.setParentId(header.hasAttr("data-parent-id") ? Integer.valueOf(header.attr("data-parent-id")) : 0);
    item.setAuthor(user.select("span").first().text());
    item.setUserAvatar(avatar == null ? "" : avatar.attr("src"));
    // When the rating element has child elements the rating is 0; otherwise its text must parse as
    // an integer.
    item.setRating(ratingCount.children().size() <= 0 ? Integer.valueOf(ratingCount.text()) : 0);
    // If both active icons are present, VotedUp wins.
    item.setVoteState(votedUp ? VoteState.VotedUp : votedDown ? VoteState.VotedDown : VoteState.Enabled);
    DateTime df = null;
    try {
      // the page gives seconds, the date expects milliseconds
      df = DateTime.forInstant(Long.parseLong(timestamp + "000"), TimeZone.getTimeZone("GMT+3"));
    } catch (NumberFormatException e) {
      // falls back to the current time below
    }
    item.setDate(df == null ? DateTime.now(TimeZone.getTimeZone("GMT+3")) : df);
    return item;
  }
}
