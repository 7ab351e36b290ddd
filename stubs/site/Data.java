/*
 * Builds an in-memory model of the site from a text file and keeps the per-user state that the
 * rest of the server reads and changes. load reads the file line by line: newRecord opens a record
 * and set fills its fields, then a second pass turns each comment's time offset into an absolute
 * time. Ratings are derived on demand from the base ratings plus every user's stored votes, and
 * comment depth is derived from the parent chain. New comment ids continue from the highest
 * existing id.
 */
package site;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The data set read from data.txt, plus the state that requests change (votes, comments,
 * favourites, visited marks). Callers hold the instance's lock while they read or change it.
 *
 * File format: blank lines and lines starting with '#' are ignored; "[kind id]" starts a record
 * (kind = site, post, comment, user); every other line is "key: value" for the current record.
 * Times are relative to the server start: "age: 2d 3h" (post) and "at: 15m" (comment, after its
 * post) so that the "best of the day/week/month" feeds stay meaningful whenever the server runs.
 */
final class Data {

    /**
     * A post as loaded; date is absolute, counted back from the server start by its age, and
     * blocks keep the body pieces in file order.
     */
    static final class Post {
        int id, baseRating;
        long date; // epoch seconds
        String author = "", title = "", desc = "", layout = "blocks", community = "";
        boolean mine, straw;
        final List<String> tags = new ArrayList<>();
        final List<String[]> blocks = new ArrayList<>(); // {kind, value}: text/image/gif/video/cut
    }

    /**
     * parent is a comment id; when no comment has that id, the comment sits at level 0. date holds
     * the "at" offset until load adds the post's date.
     */
    static final class Comment {
        int id, postId, parent, baseRating;
        long date;
        String author = "", html = "";
    }

    static final class Category {
        final int id;
        final String title;
        Category(int id, String title) { this.id = id; this.title = title; }
    }

    /**
     * userFor matches on phpsess and phpdug2; saved and postVotes keep insertion order, and vote()
     * relies on that order to put the latest change last.
     */
    static final class User {
        String login, password = "", phpsess = "", phpdug2 = "", buffer = "", avatar = "";
        int karma;
        final List<Category> categories = new ArrayList<>();
        final LinkedHashMap<Integer, Integer> saved = new LinkedHashMap<>();     // post -> category, oldest first
        final LinkedHashMap<Integer, Integer> postVotes = new LinkedHashMap<>(); // post -> +1/-1, oldest first
        final Map<Integer, Integer> commentVotes = new LinkedHashMap<>();
        final Set<Integer> visited = new HashSet<>();
        final List<String> subsAuthors = new ArrayList<>(), subsTags = new ArrayList<>(), subsCommunities = new ArrayList<>();

        Category category(int id) {
            for (Category c : categories) if (c.id == id) return c;
            return null;
        }
    }

    /**
     * This is fixed at construction; post ages and the newSession ids are both based on it.
     */
    final long startSeconds = System.currentTimeMillis() / 1000;
    final Map<Integer, Post> posts = new LinkedHashMap<>();
    /**
     * A TreeMap, so that addComment can take lastKey() + 1 as the next id.
     */
    final Map<Integer, Comment> comments = new TreeMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> appVersions = new LinkedHashMap<>(); // package -> version
    int sessionCounter;

    // ---- reading data.txt ----

    static Data load(Path file) throws IOException {
        // There are two passes. Comment dates can only be made absolute after the loop, because a
        // comment's post may appear later in the file.
        Data d = new Data();
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        String kind = null;
        // current is the record that key lines apply to; for a site record it is this Data itself,
        // so set falls through to the site keys.
        Object current = null;
        for (int n = 0; n < lines.size(); n++) {
            String line = lines.get(n).strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                // "[post 12]" gives kind "post" and argument "12"; "[site]" has no argument, so ""
                // is passed.
                if (line.startsWith("[") && line.endsWith("]")) {
                    String[] head = line.substring(1, line.length() - 1).strip().split("\\s+", 2);
                    kind = head[0];
                    current = d.newRecord(kind, head.length > 1 ? head[1] : "");
                    continue;
                }
                int colon = line.indexOf(':');
                // Only the first colon splits the line, so values may themselves contain colons. A
                // key line before any record header is an error.
                if (colon < 0 || kind == null) throw new IllegalArgumentException("expected 'key: value'");
                d.set(kind, current, line.substring(0, colon).strip(), line.substring(colon + 1).strip());
            } catch (RuntimeException e) {
                // Every parse failure, including NumberFormatException, is rethrown with the file
                // and the 1-based line number, e.g. "data.txt:14: unknown post key foo".
                throw new IllegalArgumentException(file + ":" + (n + 1) + ": " + e.getMessage(), e);
            }
        }
        // A comment that names a missing post fails the whole load here, outside the per-line
        // handler, so its message carries no line number.
        for (Comment c : d.comments.values()) {
            Post p = d.posts.get(c.postId);
            if (p == null) throw new IllegalArgumentException("comment " + c.id + ": no post " + c.postId);
            c.date += p.date; // "at" was stored as an offset from the post
        }
        return d;
    }

    /**
     * A second record with the same id or login replaces the first in its map. "[post]" with no
     * number throws from parseInt and is reported with its line.
     */
    private Object newRecord(String kind, String arg) {
        switch (kind) {
            case "site": return this;
            case "post": { Post p = new Post(); p.id = Integer.parseInt(arg); posts.put(p.id, p); return p; }
            case "comment": { Comment c = new Comment(); c.id = Integer.parseInt(arg); comments.put(c.id, c); return c; }
            case "user": { User u = new User(); u.login = arg; users.put(arg, u); return u; }
            default: throw new IllegalArgumentException("unknown record kind " + kind);
        }
    }

    /**
     * Dispatches on the record's runtime type, not on kind. List-like keys (tags, blocks, text,
     * categories, votes) add to what is already there; single keys overwrite.
     */
    private void set(String kind, Object rec, String key, String v) {
        if (rec instanceof Post) {
            Post p = (Post) rec;
            switch (key) {
                case "author": p.author = v; break;
                // "2d 3h" gives startSeconds - 183600, that is 2*86400 + 3*3600 seconds before the
                // server start.
                case "age": p.date = startSeconds - seconds(v); break;
                case "rating": p.baseRating = Integer.parseInt(v); break;
                case "title": p.title = v; break;
                case "desc": p.desc = v; break;
                case "tags": p.tags.addAll(list(v, ";")); break;
                case "layout": p.layout = v; break;
                // Any value other than exactly "yes" means false.
                case "mine": p.mine = v.equals("yes"); break;
                case "strawberry": p.straw = v.equals("yes"); break;
                case "community": p.community = v; break;
                case "text": case "image": case "gif": case "video": case "cut":
                    // The key itself becomes the block kind, so the order of these lines is the
                    // order of the body.
                    p.blocks.add(new String[]{key, v}); break;
                default: throw new IllegalArgumentException("unknown post key " + key);
            }
        } else if (rec instanceof Comment) {
            Comment c = (Comment) rec;
            switch (key) {
                case "post": c.postId = Integer.parseInt(v); break;
                case "parent": c.parent = Integer.parseInt(v); break;
                case "author": c.author = v; break;
                // This is only the offset from the post; load adds the post's date once every line
                // has been read.
                case "at": c.date = seconds(v); break;
                case "rating": c.baseRating = Integer.parseInt(v); break;
                // text, image, gif and smile lines all append to html in file order, so one
                // comment body can be built from several lines.
                case "text": c.html += v; break;
                // Attachments are written into the body the way the site's comment markup has them.
                case "image": c.html += "<div class=\"b-p b-p_type_image\"><a href=\"" + imageUrl("comment_img/big", c.id + "", twice(v), "jpg")
                        + "\"><img src=\"" + imageUrl("comment_img", c.id + "", v, "jpg") + "\"></a></div>"; break;
                // A gif is shown as a jpg preview, with the gif in data-src, both at the given
                // size; for comment 7 with "gif: 300x200", the files are 7_300x200.jpg and
                // 7_300x200.gif.
                case "gif": c.html += "<div class=\"b-p b-p_type_image\"><div class=\"b-preview b-preview_state_old\"><img src=\""
                        + imageUrl("comment_img", c.id + "", v, "jpg") + "\"><img class=\"b-preview__gif\" data-src=\""
                        + imageUrl("comment_img", c.id + "", v, "gif") + "\"></div></div>"; break;
                case "smile": c.html += "<a href=\"https://pikabu.ru/images/smiles/" + v + "_32x32.png\"><img src=\"images/smiles/" + v + "_32x32.png\"></a>"; break;
                default: throw new IllegalArgumentException("unknown comment key " + key);
            }
        } else if (rec instanceof User) {
            User u = (User) rec;
            switch (key) {
                case "password": u.password = v; break;
                case "phpsess": u.phpsess = v; break;
                case "phpdug2": u.phpdug2 = v; break;
                case "buffer": u.buffer = v; break;
                case "karma": u.karma = Integer.parseInt(v); break;
                // The value is appended to the login, e.g. login user1 with "avatar: 3" gives an
                // avatar file named user1_3.png.
                case "avatar": u.avatar = "https://cs.pikabu.ru/avatars/" + u.login + "_" + v + ".png"; break;
                case "category": { // "<id> | <title> | <post ids>"
                    // The -1 limit keeps empty trailing fields. "3 | Cats | 101 102" adds category
                    // 3 and saves posts 101 and 102 into it; a post saved again goes to the later
                    // category.
                    String[] f = v.split("\\|", -1);
                    int id = Integer.parseInt(f[0].strip());
                    u.categories.add(new Category(id, f[1].strip()));
                    for (String s : list(f.length > 2 ? f[2] : "", " ")) u.saved.put(Integer.parseInt(s), id);
                    break;
                }
                case "votes": // "+101 -105"
                    // The sign comes from the first character and the id from the rest, so "+101
                    // -105" stores 101 as 1 and 105 as -1. Any first character other than '-'
                    // counts as +1.
                    for (String s : list(v, " ")) u.postVotes.put(Integer.parseInt(s.substring(1)), s.startsWith("-") ? -1 : 1);
                    break;
                case "comment-votes":
                    for (String s : list(v, " ")) u.commentVotes.put(Integer.parseInt(s.substring(1)), s.startsWith("-") ? -1 : 1);
                    break;
                case "visited": for (String s : list(v, " ")) u.visited.add(Integer.parseInt(s)); break;
                case "subs-authors": u.subsAuthors.addAll(list(v, ";")); break;
                case "subs-tags": u.subsTags.addAll(list(v, ";")); break;
                case "subs-communities": u.subsCommunities.addAll(list(v, ";")); break;
                default: throw new IllegalArgumentException("unknown user key " + key);
            }
        } else {
            switch (key) {
                // Needs two whitespace-separated fields, package then version; with fewer, an
                // ArrayIndexOutOfBoundsException is reported with the line.
                case "app": { String[] f = v.split("\\s+"); appVersions.put(f[0], f[1]); break; }
                default: throw new IllegalArgumentException("unknown site key " + key);
            }
        }
    }

    /**
     * A single space as separator means any run of whitespace; other separators are used as a
     * regex. Blank pieces are dropped and the rest stripped, so "a; ;b" gives [a, b].
     */
    static List<String> list(String v, String sep) {
        List<String> out = new ArrayList<>();
        for (String s : v.split(sep.equals(" ") ? "\\s+" : sep)) if (!s.isBlank()) out.add(s.strip());
        return out;
    }

    /** "2d 3h 10m" -> seconds. */
    static long seconds(String v) {
        // Each part is a number followed by one unit letter, and the parts are summed: "2d 3h 10m"
        // is 172800 + 10800 + 600 = 184200.
        long total = 0;
        for (String part : list(v, " ")) {
            long n = Long.parseLong(part.substring(0, part.length() - 1));
            switch (part.charAt(part.length() - 1)) {
                case 'd': total += n * 86400; break;
                case 'h': total += n * 3600; break;
                case 'm': total += n * 60; break;
                default: throw new IllegalArgumentException("bad time " + part);
            }
        }
        return total;
    }

    /** Image URLs carry their pixel size ("_WxH") so the image host can draw them at that size. */
    static String imageUrl(String dir, String name, String size, String ext) {
        return "https://cs.pikabu.ru/" + dir + "/" + name + "_" + size + "." + ext;
    }

    /**
     * Doubles both sides of a "WxH" size for the full-size link: "300x200" gives "600x400".
     */
    static String twice(String size) {
        String[] wh = size.split("x");
        return Integer.parseInt(wh[0]) * 2 + "x" + Integer.parseInt(wh[1]) * 2;
    }

    // ---- state ----

    /** The logged-in user: both cookies of the user's pair must be present; anything else is a guest. */
    User userFor(String phpsess, String phpdug2) {
        if (phpdug2 == null || phpsess == null) return null;
        // Both cookies are compared exactly; if several users share a pair, the first in file
        // order wins.
        for (User u : users.values()) if (u.phpdug2.equals(phpdug2) && u.phpsess.equals(phpsess)) return u;
        return null;
    }

    User userByLogin(String login, String password) {
        // The login match ignores case and the password match is exact, even though the users map
        // is keyed by the login as written.
        for (User u : users.values()) if (u.login.equalsIgnoreCase(login) && u.password.equals(password)) return u;
        return null;
    }

    /** The base rating plus the current vote of every user. */
    int rating(Post p) {
        // e.g. a base of 10, with one user's +1 and another's -1, gives 10.
        int r = p.baseRating;
        for (User u : users.values()) r += u.postVotes.getOrDefault(p.id, 0);
        return r;
    }

    int rating(Comment c) {
        int r = c.baseRating;
        for (User u : users.values()) r += u.commentVotes.getOrDefault(c.id, 0);
        return r;
    }

    /**
     * Scans every comment on each call.
     */
    int commentCount(int postId) {
        int n = 0;
        for (Comment c : comments.values()) if (c.postId == postId) n++;
        return n;
    }

    int level(Comment c) {
        int level = 0;
        // Counts ancestors up to a cap of 100, which also stops a cycle of parents from looping
        // forever.
        for (Comment p = comments.get(c.parent); p != null && level < 100; p = comments.get(p.parent)) level++;
        return level;
    }

    /** Records a vote of 1, -1 or 0 (undo); the latest vote moves to the end of the order. */
    static void vote(Map<Integer, Integer> votes, int id, int vote) {
        // Removing first makes a repeated vote move to the end of a LinkedHashMap, which a plain
        // put would not do. Any positive vote is stored as 1, any negative vote as -1, and 0 only
        // removes.
        votes.remove(id);
        if (vote != 0) votes.put(id, vote > 0 ? 1 : -1);
    }

    Comment addComment(User u, int postId, int parent, String html) {
        Comment c = new Comment();
        // One past the highest id, so no existing id is reused; the cast relies on comments being
        // the TreeMap created above.
        c.id = comments.isEmpty() ? 1 : ((TreeMap<Integer, Comment>) comments).lastKey() + 1;
        c.postId = postId;
        c.parent = parent;
        c.author = u.login;
        c.html = html;
        // Already absolute, since load's offset step does not run again for comments added later.
        c.date = System.currentTimeMillis() / 1000;
        comments.put(c.id, c);
        return c;
    }

    String newSession() {
        // The base-36 prefix of startSeconds tells apart runs started at different seconds, and
        // the counter keeps ids distinct within one run.
        return "s" + Long.toString(startSeconds, 36) + "-" + (++sessionCounter);
    }

    List<String> allTags() {
        List<String> out = new ArrayList<>();
        // Keeps each tag once, in the order it first appears across posts in load order.
        for (Post p : posts.values()) for (String t : p.tags) if (!out.contains(t)) out.add(t);
        return out;
    }

    @Override
    public String toString() {
        // Summarises what was loaded: the counts, the user logins, the app versions and the
        // distinct tags.
        return posts.size() + " posts, " + comments.size() + " comments, users " + users.keySet() + ", apps " + appVersions
                + ", tags " + Arrays.toString(allTags().toArray());
    }
}
