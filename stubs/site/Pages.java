/*
 * Every feed is rebuilt on each request from the posts held in Data, using one filter and one
 * sort, so ratings, votes and saves show at once. Pages carry only the classes and attributes
 * written here, much less markup than the live site sends.
 */
package site;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import site.Data.Comment;
import site.Data.Post;
import site.Data.User;

/** Chooses the posts of each feed and writes the HTML, XML and JSON the site answers with. */
final class Pages {

    static final int PAGE_SIZE = Integer.getInteger("site.pageSize", 3);
    static final ZoneId MOSCOW = ZoneId.of("Europe/Moscow");
    private static final String[] MONTHS = {"января", "февраля", "марта", "апреля", "мая", "июня", "июля",
            "августа", "сентября", "октября", "ноября", "декабря"};

    private Pages() {}

    // ---- feeds ----

    /** The ordered posts of the feed at this path and query, or null when the path is no feed. */
    static List<Post> feed(Data d, String path, Map<String, String> q, User u) {
        long now = System.currentTimeMillis() / 1000;
        Comparator<Post> byRating = Comparator.comparingInt((Post p) -> -d.rating(p)).thenComparingLong(p -> -p.date);
        Comparator<Post> byDate = Comparator.comparingLong((Post p) -> -p.date).thenComparingInt(p -> -p.id);
        switch (path) {
            case "/": case "/hot": // hot: liked posts of the last week, by rating ("act") or by time
                return select(d, p -> d.rating(p) > 0 && now - p.date <= 7 * 86400, "time".equals(q.get("f")) ? byDate : byRating);
            case "/best": return best(d, now, 86400, byRating);
            case "/best/week": return best(d, now, 7 * 86400, byRating);
            case "/best/month": return best(d, now, 30 * 86400, byRating);
            case "/best/all": return best(d, now, Long.MAX_VALUE, byRating);
            case "/new": return select(d, p -> true, byDate);
            case "/disputed":
                return select(d, p -> true, Comparator.comparingInt((Post p) -> -d.commentCount(p.id)).thenComparing(byDate));
            case "/search.php": {
                if (q.containsKey("q")) {
                    String needle = q.get("q").strip().toLowerCase(Locale.ROOT);
                    return needle.isEmpty() ? new ArrayList<>() : select(d, p -> searchText(p).contains(needle), byDate);
                }
                String n = trimQ(q.get("n"));
                if ("16".equals(n)) return select(d, p -> p.mine, byDate);          // posts by their authors
                if ("32".equals(n)) return select(d, p -> p.straw, "2".equals(trimQ(q.get("st"))) ? byRating : byDate);
                return new ArrayList<>();
            }
            case "/index.php": {
                String cmd = q.getOrDefault("cmd", "");
                if (u == null) return cmd.matches("saved|interested|not-interested") ? new ArrayList<>() : null;
                if (cmd.equals("saved")) {
                    Integer cid = q.containsKey("cid") ? parseInt(q.get("cid"), -1) : null;
                    List<Post> out = new ArrayList<>();
                    u.saved.forEach((id, cat) -> { if (cid == null || cid.equals(cat)) out.add(0, d.posts.get(id)); });
                    return out; // latest saved first
                }
                if (cmd.equals("interested") || cmd.equals("not-interested")) {
                    int want = cmd.equals("interested") ? 1 : -1;
                    List<Post> out = new ArrayList<>();
                    u.postVotes.forEach((id, v) -> { if (v == want) out.add(0, d.posts.get(id)); });
                    return out; // latest vote first
                }
                return null;
            }
            case "/profile.php": // news of the logged-in user: the user's own posts
                return u == null ? new ArrayList<>() : select(d, p -> p.author.equalsIgnoreCase(u.login), byDate);
            case "/subs": {
                if (u == null) return new ArrayList<>();
                String st = q.getOrDefault("st", "");
                boolean all = st.isEmpty();
                return select(d, p -> ((all || st.equals("1")) && u.subsAuthors.contains(p.author))
                        || ((all || st.equals("2")) && p.tags.stream().anyMatch(t -> containsIgnoreCase(u.subsTags, t)))
                        || ((all || st.equals("4")) && !p.community.isEmpty() && u.subsCommunities.contains(p.community)), byDate);
            }
            default:
                if (path.startsWith("/tag/")) { // /tag/<name>/hot or /tag/<name>
                    String rest = path.substring(5);
                    String tag = rest.endsWith("/hot") ? rest.substring(0, rest.length() - 4) : rest;
                    return select(d, p -> containsIgnoreCase(p.tags, tag), byRating);
                }
                if (path.startsWith("/profile/")) {
                    String name = path.substring(9);
                    return select(d, p -> p.author.equalsIgnoreCase(name), byDate);
                }
                if (path.startsWith("/story/_")) {
                    Post p = d.posts.get(parseInt(path.substring(8), -1));
                    return p == null ? null : new ArrayList<>(List.of(p));
                }
                return null;
        }
    }

    private static List<Post> best(Data d, long now, long period, Comparator<Post> order) {
        return select(d, p -> d.rating(p) > 0 && now - p.date <= period, order);
    }

    private static List<Post> select(Data d, Predicate<Post> filter, Comparator<Post> order) {
        List<Post> out = new ArrayList<>();
        for (Post p : d.posts.values()) if (filter.test(p)) out.add(p);
        out.sort(order);
        return out;
    }

    private static String searchText(Post p) {
        StringBuilder sb = new StringBuilder(p.title).append(' ').append(p.desc);
        for (String[] b : p.blocks) if (b[0].equals("text")) sb.append(' ').append(b[1].replaceAll("<[^>]*>", " "));
        for (String t : p.tags) sb.append(' ').append(t);
        return sb.toString().toLowerCase(Locale.ROOT);
    }

    private static boolean containsIgnoreCase(List<String> list, String s) {
        for (String x : list) if (x.equalsIgnoreCase(s)) return true;
        return false;
    }

    private static String trimQ(String v) {
        return v == null ? null : v.replaceAll("\\?+$", "");
    }

    static int parseInt(String s, int dflt) {
        try { return Integer.parseInt(s.strip()); } catch (RuntimeException e) { return dflt; }
    }

    /** Popular tags: the tags carried by most posts (ties: higher summed rating first). */
    static List<String> popularTags(Data d) {
        List<String> tags = d.allTags();
        Comparator<String> count = Comparator.comparingLong(t -> -d.posts.values().stream().filter(p -> p.tags.contains(t)).count());
        tags.sort(count.thenComparingInt(t -> -d.posts.values().stream().filter(p -> p.tags.contains(t)).mapToInt(d::rating).sum()));
        return tags.subList(0, Math.min(10, tags.size()));
    }

    // ---- HTML pages ----

    /**
     * One feed page: head with initParams, the tag menu, optional extra blocks (categories list,
     * profile), and div.stories with the posts of the page (empty past the end).
     */
    static String feedPage(Data d, String title, List<Post> all, int page, User u, boolean hideVisited, String session, String extra) {
        List<Post> visible = new ArrayList<>();
        for (Post p : all) if (p != null && !(hideVisited && u != null && u.visited.contains(p.id))) visible.add(p);
        StringBuilder sb = new StringBuilder(4096);
        sb.append("<!DOCTYPE html>\n<html lang=\"ru\"><head><meta charset=\"utf-8\"><title>").append(esc(title)).append("</title>\n");
        sb.append("<script>var initParams = {");
        if (u != null) {
            sb.append("\"uniqueBufferID\":").append(json(u.buffer)).append(",\"userKarma\":").append(u.karma).append(',');
        }
        sb.append("\"sessionID\":").append(json(session == null ? "" : session)).append(",\"userName\":")
                .append(json(u == null ? "" : u.login)).append("};</script>\n</head><body>\n");
        sb.append("<div class=\"allMenuTags\">");
        for (String t : popularTags(d)) sb.append("<span class=\"tag no_ch\">").append(esc(t)).append("</span>");
        sb.append("</div>\n").append(extra == null ? "" : extra);
        sb.append("<div class=\"stories\">\n");
        int from = (Math.max(page, 1) - 1) * PAGE_SIZE;
        for (int i = from; i < Math.min(visible.size(), from + PAGE_SIZE); i++) story(sb, d, visible.get(i), u);
        sb.append("</div>\n</body></html>\n");
        return sb.toString();
    }

    static void story(StringBuilder sb, Data d, Post p, User u) {
        String url = "https://pikabu.ru/story/_" + p.id;
        int vote = u == null ? 0 : u.postVotes.getOrDefault(p.id, 0);
        int comments = d.commentCount(p.id);
        sb.append("<div class=\"story\" data-story-id=\"").append(p.id).append("\">\n");
        sb.append(" <div class=\"story__rating-block\"><div class=\"story__rating-up").append(vote > 0 ? " story__rating-up_active" : "")
                .append("\"></div><div class=\"story__rating-count\">").append(d.rating(p))
                .append("</div><div class=\"story__rating-down").append(vote < 0 ? " story__rating-down_active" : "").append("\"></div></div>\n");
        sb.append(" <div class=\"story__header-title\"><a class=\"story__title-link")
                .append(u != null && u.visited.contains(p.id) ? " link_visited_yes" : "").append("\" href=\"").append(url).append("\">")
                .append(esc(p.title)).append("</a>");
        if (p.mine) sb.append(" <a class=\"story__authors\" href=\"https://pikabu.ru/search.php?n=16\">[моё]</a>");
        sb.append("</div>\n <div class=\"story__header-additional\">");
        sb.append("<a class=\"story__comments-count\" href=\"").append(url).append("#comments\">").append(comments).append(' ')
                .append(plural(comments, "комментарий", "комментария", "комментариев")).append("</a>");
        sb.append("<div class=\"story__date\" title=\"").append(p.date).append("\">").append(dateText(p.date)).append("</div>");
        if (p.straw) sb.append("<i class=\"i-sprite--b-straw-18\"></i>");
        if (u != null && u.saved.containsKey(p.id)) sb.append("<div class=\"story__save story__save_active\"></div>");
        sb.append("</div>\n");
        if (!p.community.isEmpty()) sb.append(" <a class=\"story__community\" href=\"https://pikabu.ru/community/")
                .append(esc(p.community)).append("\">").append(esc(p.community)).append("</a>\n");
        if (!p.desc.isEmpty()) sb.append(" <div class=\"story__description\">").append(esc(p.desc)).append("</div>\n");
        sb.append(" <div class=\"story__wrapper\">");
        content(sb, p);
        sb.append("</div>\n <a class=\"story__author\" href=\"https://pikabu.ru/profile/").append(esc(p.author)).append("\">")
                .append(esc(p.author)).append("</a>\n");
        for (String t : p.tags) sb.append(" <a class=\"story__tag\" href=\"https://pikabu.ru/tag/").append(pathEnc(t)).append("/hot\">")
                .append(esc(t)).append("</a>\n");
        sb.append("</div>\n");
    }

    /** The body: "text" and "media" layouts hold one item; "blocks" holds every block, the cut part last. */
    private static void content(StringBuilder sb, Post p) {
        if (p.layout.equals("text")) {
            sb.append("<div class=\"b-story__content b-story__content_type_text\">");
            for (String[] b : p.blocks) if (b[0].equals("text")) sb.append(b[1]);
            sb.append("</div>");
        } else if (p.layout.equals("media")) {
            sb.append("<div class=\"b-story__content b-story__content_type_media\">");
            block(sb, p, 0, false);
            sb.append("</div>");
        } else {
            sb.append("<div class=\"b-story__content b-story-blocks\"><div class=\"b-story-blocks__wrapper\">");
            boolean hidden = false;
            for (int i = 0; i < p.blocks.size(); i++) {
                if (p.blocks.get(i)[0].equals("cut")) {
                    if (!hidden) sb.append("<div class=\"b-story-blocks__hide-wrapper\">");
                    hidden = true;
                } else {
                    block(sb, p, i, true);
                }
            }
            sb.append(hidden ? "</div>" : "").append("</div></div>");
        }
    }

    private static void block(StringBuilder sb, Post p, int i, boolean wrap) {
        String kind = p.blocks.get(i)[0], v = p.blocks.get(i)[1];
        String name = p.id + "-" + (i + 1);
        String size = v.split("\\s+")[0];
        if (wrap) sb.append("<div class=\"b-story-block b-story-block_type_").append(kind.equals("gif") ? "image" : kind).append("\">");
        switch (kind) {
            case "text":
                sb.append("<div class=\"b-story-block__content\">").append(v).append("</div>");
                break;
            case "image": {
                String src = Data.imageUrl("post_img", name, size, "jpg");
                String large = Data.imageUrl("post_img/big", name, Data.twice(size), "jpg");
                if (v.contains("nosize")) { // no width/height: the app has to download it to learn the size
                    sb.append("<img data-src=\"").append(src).append("\" data-large-image=\"").append(large).append("\">");
                } else {
                    String[] wh = size.split("x");
                    sb.append("<img src=\"").append(src).append("\" data-large-image=\"").append(large)
                            .append("\" width=\"").append(wh[0]).append("\" height=\"").append(wh[1]).append("\">");
                }
                break;
            }
            case "gif": {
                String[] wh = size.split("x");
                sb.append("<div class=\"b-gifx\" data-width=\"").append(wh[0]).append("\" data-height=\"").append(wh[1])
                        .append("\"><img class=\"b-gifx__image\" src=\"").append(Data.imageUrl("post_img", name, size, "jpg"))
                        .append("\"><a class=\"b-gifx__save\" href=\"").append(Data.imageUrl("post_img", name, size, "gif"))
                        .append("\">GIF</a></div>");
                break;
            }
            case "video":
                sb.append("<div class=\"b-video\" data-url=\"https://cs.pikabu.ru/video/").append(name).append(".mp4\">")
                        .append("<div class=\"b-video__preview\" style=\"background-image: url('")
                        .append(Data.imageUrl("post_img", name, size, "jpg")).append("');\"></div></div>");
                break;
            default:
                break;
        }
        if (wrap) sb.append("</div>");
    }

    static String categoriesBlock(Data d, User u) {
        StringBuilder sb = new StringBuilder("<div class=\"ss-cats-list\">");
        for (Data.Category c : u.categories) {
            long n = u.saved.values().stream().filter(id -> id == c.id).count();
            sb.append("<a data-id=\"").append(c.id).append("\" href=\"/index.php?cmd=saved&amp;cid=").append(c.id).append("\"><span>")
                    .append(esc(c.title)).append("</span><b>").append(n).append("</b></a>");
        }
        return sb.append("</div>\n").toString();
    }

    /** The profile block: avatar and a line of statistics counted from the current state. */
    static String profileBlock(Data d, User u) {
        long posts = d.posts.values().stream().filter(p -> p.author.equalsIgnoreCase(u.login)).count();
        long comments = d.comments.values().stream().filter(c -> c.author.equalsIgnoreCase(u.login)).count();
        long plus = u.postVotes.values().stream().filter(v -> v > 0).count();
        long minus = u.postVotes.size() - plus;
        return "<div class=\"b-user-profile\"><img class=\"b-user-profile__avatar\" src=\"" + esc(u.avatar) + "\">"
                + "<div class=\"b-user-profile__info\"><a href=\"https://pikabu.ru/profile/" + esc(u.login) + "\">" + esc(u.login)
                + "</a> пикабушник рейтинг " + u.karma + " комментариев " + comments + " добавил " + posts + " "
                + plural((int) posts, "пост", "поста", "постов") + " поставил " + plus + " "
                + plural((int) plus, "плюс", "плюса", "плюсов") + " и " + minus + " " + plural((int) minus, "минус", "минуса", "минусов")
                + "</div></div>\n";
    }

    // ---- comments ----

    static String commentsXml(Data d, int postId) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<comments story_id=\"" + postId + "\">\n");
        for (Comment c : d.comments.values()) {
            if (c.postId != postId) continue;
            sb.append(" <comment id=\"").append(c.id).append("\" answer=\"").append(c.parent).append("\" rating=\"").append(d.rating(c))
                    .append("\" nick=\"").append(esc(c.author)).append("\" date=\"")
                    .append(String.format(Locale.ROOT, "%1$tY-%1$tm-%1$td %1$tH:%1$tM", Instant.ofEpochSecond(c.date).atZone(MOSCOW)))
                    .append("\">").append(esc(c.html)).append("</comment>\n");
        }
        return sb.append("</comments>\n").toString();
    }

    /** One comment as the site's comment markup (the html of the reply JSON). */
    static String commentHtml(Data d, Comment c, User u) {
        int vote = u == null ? 0 : u.commentVotes.getOrDefault(c.id, 0);
        return "<div class=\"b-comment\" data-id=\"" + c.id + "\" data-level=\"" + d.level(c) + "\" data-parent-id=\"" + c.parent + "\">"
                + "<div class=\"b-comment__header\"><div class=\"b-comment__user\"><img src=\"" + esc(u == null ? "" : u.avatar)
                + "\"><span>" + esc(c.author) + "</span></div><time datetime=\"" + c.date + "\">" + dateText(c.date) + "</time></div>"
                + "<div class=\"b-comment__rating\">" + (vote > 0 ? "<i class=\"i-sprite--comments__rating-up-active\"></i>" : "")
                + "<div class=\"b-comment__rating-count\">" + d.rating(c) + "</div>"
                + (vote < 0 ? "<i class=\"i-sprite--comments__rating-down-active\"></i>" : "") + "</div>"
                + "<div class=\"b-comment__content\">" + c.html + "</div></div>";
    }

    // ---- other hosts ----

    static String mobileHome(Data d, User u) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html lang=\"ru\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>Мобильная версия</title></head><body>\n");
        if (u == null) sb.append("<a class=\"tologin_control\" href=\"/login\">Войти</a>\n");
        else sb.append("<div class=\"user\">Вы вошли как <b>").append(esc(u.login)).append("</b></div>\n");
        sb.append("<ul>");
        for (Post p : feed(d, "/new", Map.of(), u)) sb.append("<li><a href=\"https://pikabu.ru/story/_").append(p.id).append("\">").append(esc(p.title)).append("</a></li>");
        return sb.append("</ul>\n</body></html>\n").toString();
    }

    static String loginForm(String error) {
        return "<!DOCTYPE html>\n<html lang=\"ru\"><head><meta charset=\"utf-8\"><title>Вход</title></head><body>\n"
                + (error == null ? "" : "<div class=\"error\">" + esc(error) + "</div>\n")
                + "<form method=\"post\" action=\"/login\"><input name=\"username\" placeholder=\"Логин\">"
                + "<input name=\"password\" type=\"password\" placeholder=\"Пароль\"><button type=\"submit\">Войти</button></form>\n</body></html>\n";
    }

    static String storePage(String pkg, String version) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(pkg) + "</title></head><body>\n"
                + "<div class=\"details\"><h1>" + esc(pkg) + "</h1><div class=\"meta\">Current version: "
                + "<div itemprop=\"softwareVersion\">" + esc(version) + "</div></div></div>\n</body></html>\n";
    }

    // ---- helpers ----

    static String pathEnc(String s) {
        return java.net.URLEncoder.encode(s, java.nio.charset.StandardCharsets.UTF_8).replace("+", "%20");
    }

    static String dateText(long seconds) {
        ZonedDateTime t = Instant.ofEpochSecond(seconds).atZone(MOSCOW);
        return String.format(Locale.ROOT, "%02d %s %d в %02d:%02d", t.getDayOfMonth(), MONTHS[t.getMonthValue() - 1], t.getYear(), t.getHour(), t.getMinute());
    }

    static String plural(int n, String one, String few, String many) {
        int m10 = n % 10, m100 = n % 100;
        if (m10 == 1 && m100 != 11) return one;
        if (m10 >= 2 && m10 <= 4 && (m100 < 12 || m100 > 14)) return few;
        return many;
    }

    static String esc(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    static String json(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20 || ch == '}' || ch == '{') sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }
}
