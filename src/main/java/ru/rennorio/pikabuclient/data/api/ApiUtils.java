/*
 * Builds site URLs for tags, search, profiles, stories and comments, and turns a flat comment list
 * into a thread. sortComments sorts the root comments, then walks the growing result list and
 * inserts each comment's sorted direct replies right after it. Replies to replies are therefore
 * reached in turn, so the output is depth-first.
 */
package ru.rennorio.pikabuclient.data.api;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import okhttp3.HttpUrl;
import timber.log.Timber;

import ru.rennorio.pikabuclient.data.api.model.CommentItem;

public class ApiUtils {

  public static Uri tagUrl(String tag) {
    // Only spaces are escaped to %20; other characters in the tag go into the URI as given.
    return Uri.parse("https://pikabu.ru/tag/" + tag.replace(" ", "%20") + "/hot?");
  }

  public static HttpUrl searchUrl(String query) {
    // The builder percent-encodes the query, unlike the string concatenation used for tags.
    return HttpUrl.parse("https://pikabu.ru/")
        .newBuilder().addPathSegment("search.php")
        .setQueryParameter("q", query)
        .build();
  }

  public static Uri profileUrl(String userName) {
    return Uri.parse("https://pikabu.ru/profile/" + userName);
  }

  public static HttpUrl storyUrl(int storyId) {
    return HttpUrl.parse("https://pikabu.ru/story/_" + storyId);
  }

  public static HttpUrl commentUrl(String postUrl, int commentId) {
    // Adds a fragment such as comment_42 for id 42; HttpUrl.parse gives null for an unparsable
    // postUrl, so this then throws NullPointerException.
    return HttpUrl.parse(postUrl).newBuilder().fragment(String.format(Locale.US, "comment_%d", commentId)).build();
  }

  /**
   * Orders comments as a tree: each root comment is followed by its replies,
   * every level sorted with the given sort type.
   */
  public static List<CommentItem> sortComments(
      List<CommentItem> comments,
      CommentSort commentSort
  ) {

    List<CommentItem> copy = new ArrayList<>(comments);
    List<CommentItem> tmp = new ArrayList<>(comments.size());

    List<CommentItem> shallowComments = copy;
    List<CommentItem> deepComments;

    int count = shallowComments.size();
    for (int i = 0; i < count; i++) {
      CommentItem item = shallowComments.get(i);
      if (item.getParentId() == 0) {
        tmp.add(item);
      }
    }

    Collections.sort(tmp, commentSort.comparator());
    for (CommentItem item : tmp) {
      copy.remove(item);
    }

    count = tmp.size();
    for (int i = 0; i < count; i++) {
      CommentItem shallowComment = tmp.get(i);

      deepComments = new ArrayList<>();
      int countDeep = copy.size();
      for (int j = 0; j < countDeep; j++) {
        CommentItem deepComment = copy.get(j);
        if (deepComment.getParentId() == shallowComment.getId()) {
          deepComments.add(deepComment);
          // Roots keep their own level; each reply gets its parent's level plus one.
          deepComment.setLevel(shallowComment.getLevel() + 1);
        }
      }

      Collections.sort(deepComments, commentSort.comparator());

      if (i + 1 >= count) {
        tmp.addAll(deepComments);
      } else {
        // The replies sit right after their parent, so the loop visits them next: roots A and B,
        // with C replying to A and D replying to C, give A, C, B and then A, C, D, B.
        tmp.addAll(i + 1, deepComments);
      }
      count = tmp.size();
      copy.removeAll(deepComments);
    }

    // Whatever remains here has no parent in the list; it is logged and left out of the result.
    if (!copy.isEmpty()) {
      Timber.w("Copy is not empty");
    }
    return tmp;
  }

  public enum CommentSort {
    RATING,
    TIME;

    /**
     * Compares rhs to lhs, so higher ratings come first; timeComparator puts the oldest dates
     * first.
     */
    private static Comparator<CommentItem> ratingComparator = (lhs, rhs) ->
        Integer.valueOf(rhs.getRating()).compareTo(lhs.getRating());
    private static Comparator<CommentItem> timeComparator = (lhs, rhs) ->
        lhs.getDate().compareTo(rhs.getDate());

    public Comparator<CommentItem> comparator() {
      if (this == CommentSort.RATING) {
        return ratingComparator;
      } else if (this == CommentSort.TIME) {
        return timeComparator;
      }
      // Neither of the two current constants reaches this line; a new constant needs its own
      // branch.
      throw new IllegalStateException("Unknown sort type");
    }
  }
}
