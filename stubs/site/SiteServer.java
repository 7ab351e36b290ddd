/*
 * Local stand-in of the site for tests and local runs: serves the pages, ajax calls, comments XML,
 * images and the app-store page the app reads, built from the data set in data.txt; not the real site.
 *
 * HTTPS on 127.0.0.1:443 (system property site.port), key store target/site/site.p12 made by
 * stubs/site/certs.sh. Paths are relative to the project root: system property site.root, else
 * the working directory (site.data and site.keystore override single files).
 */
package site;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import site.Data.Comment;
import site.Data.Post;
import site.Data.User;

public final class SiteServer {

    /** Set (JVM-wide, so shared by every class loader) once a server answers on the port. */
    public static final String STARTED_PROPERTY = "site.server.started";
    static final String PASSWORD = System.getProperty("site.password", "changeit");
    static final String HTML = "text/html; charset=utf-8", JSON = "application/json; charset=utf-8";
    private static final Pattern VISITED = Pattern.compile("^\\[\\s*\"([^\"]*)\"\\s*,\\s*\\[([-\\d,\\s]*)\\]\\s*\\]$");

    /** JVM-wide key (in System.getProperties()) of a Runnable that reloads the in-process server's data set. */
    public static final String RESET_KEY = "site.server.reset";

    private static HttpsServer server;

    private final Path dataFile;
    /**
     * Votes, comments, saved posts and new categories change only this in-memory copy and are
     * never written back to data.txt, unlike the real site, where they persist; reload() replaces
     * the copy and drops them all.
     */
    private Data data; // guarded by this: every request that reads or changes it holds the lock

    private SiteServer(Path dataFile, Data data) {
        this.dataFile = dataFile;
        this.data = data;
    }

    public static void main(String[] args) throws Exception {
        boot(false);
        Thread.currentThread().join();
    }

    /** Starts the server once per JVM; a port already taken counts as "already running". */
    public static synchronized void start() {
        if (System.getProperty(STARTED_PROPERTY) != null) return;
        try {
            boot(true);
        } catch (BindException e) {
            System.setProperty(STARTED_PROPERTY, "elsewhere");
        } catch (Exception e) {
            throw new IllegalStateException("site stand-in did not start: " + e, e);
        }
    }

    /**
     * Puts the in-process server (started by start() in any class loader of this JVM) back to the
     * data set as loaded from data.txt. Returns false when no in-process server runs here.
     */
    public static boolean reset() {
        Object reset = System.getProperties().get(RESET_KEY);
        if (!(reset instanceof Runnable)) return false;
        ((Runnable) reset).run();
        return true;
    }

    private synchronized void reload() {
        try {
            data = Data.load(dataFile);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static void boot(boolean daemon) throws Exception {
        Path root = Path.of(System.getProperty("site.root", System.getProperty("user.dir")));
        Path dataFile = Path.of(System.getProperty("site.data", root.resolve("stubs/site/data.txt").toString()));
        Path keyFile = Path.of(System.getProperty("site.keystore", root.resolve("target/site/site.p12").toString()));
        if (!Files.exists(keyFile)) { // make it the way run.sh does
            Process p = new ProcessBuilder("bash", root.resolve("stubs/site/certs.sh").toString(), root.toString()).inheritIO().start();
            if (p.waitFor() != 0) throw new IOException("certs.sh failed");
        }
        Data data = Data.load(dataFile);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyFile)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        int port = Integer.getInteger("site.port", 443);
        HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port), 64);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.setExecutor(Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "site-stand-in");
            t.setDaemon(true);
            return t;
        }));
        SiteServer site = new SiteServer(dataFile, data);
        s.createContext("/", site::handle);
        // The dispatcher thread takes the daemon flag of the thread that starts it: from start(),
        // a daemon thread starts it so that an in-process server never keeps a test JVM alive.
        Thread starter = new Thread(s::start, "site-stand-in-start");
        starter.setDaemon(daemon);
        starter.start();
        starter.join();
        server = s;
        System.setProperty(STARTED_PROPERTY, "127.0.0.1:" + port);
        System.getProperties().put(RESET_KEY, (Runnable) site::reload);
        System.out.println("site stand-in on https://127.0.0.1:" + port + " (" + data + ")");
    }

    // ---- request plumbing ----

    /** One request, with its query, cookies and form decoded. */
    static final class Req {
        String method, host, path, rawQuery, body;
        final Map<String, String> query = new LinkedHashMap<>(), cookies = new LinkedHashMap<>(), form = new LinkedHashMap<>();
        HttpExchange ex;

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }
    }

    /** One reply. */
    static final class Resp {
        final int status;
        final String type;
        final byte[] body;
        final List<String[]> headers = new ArrayList<>();

        Resp(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Resp header(String name, String value) {
            headers.add(new String[]{name, value});
            return this;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Resp resp;
        Req r = new Req();
        try {
            r.ex = ex;
            r.method = ex.getRequestMethod();
            String host = ex.getRequestHeaders().getFirst("Host");
            r.host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
            String target = ex.getRequestURI().toString(); // not getRawPath: "//images/x" would read as a host
            int qm = target.indexOf('?');
            r.path = decode((qm < 0 ? target : target.substring(0, qm)).replaceAll("#.*$", "").replaceAll("/{2,}", "/"), false);
            r.rawQuery = qm < 0 ? null : target.substring(qm + 1).replaceAll("#.*$", "");
            parsePairs(r.rawQuery, "&", r.query, false);
            for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) parsePairs(h, ";", r.cookies, null);
            r.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = r.header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) parsePairs(r.body, "&", r.form, true);
            resp = route(r);
        } catch (Exception e) {
            e.printStackTrace();
            resp = new Resp(500, "text/plain; charset=utf-8", "server error: " + e);
        }
        if (Boolean.getBoolean("site.log")) {
            System.out.println(r.method + " https://" + r.host + ex.getRequestURI() + " -> " + resp.status);
        }
        for (String[] h : resp.headers) ex.getResponseHeaders().add(h[0], h[1]);
        if (resp.type != null) ex.getResponseHeaders().set("Content-Type", resp.type);
        boolean body = resp.body.length > 0 && !r.method.equals("HEAD");
        ex.sendResponseHeaders(resp.status, body ? resp.body.length : -1);
        if (body) ex.getResponseBody().write(resp.body);
        ex.close();
    }

    /** Splits "a=b&c=d" (or a Cookie header with ";"); form=true decodes '+' as space, false keeps it, null = raw. */
    private static void parsePairs(String s, String sep, Map<String, String> into, Boolean form) {
        if (s == null) return;
        for (String pair : s.split(sep)) {
            if (pair.isBlank()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            if (form == null) into.putIfAbsent(k.strip(), v.strip());
            else into.put(decode(k, form), decode(v, form));
        }
    }

    static String decode(String s, boolean plusIsSpace) {
        try {
            return URLDecoder.decode(plusIsSpace ? s : s.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private Resp route(Req r) throws IOException {
        switch (r.host) {
            case "pikabu.ru": case "www.pikabu.ru":
                if (r.path.startsWith("/images/")) return image(r.path);
                synchronized (this) {
                    return site(r);
                }
            case "m.pikabu.ru":
                synchronized (this) {
                    return mobile(r);
                }
            case "cs.pikabu.ru":
                return image(r.path);
            case "play.google.com":
                if (r.path.equals("/store/apps/details")) {
                    String version;
                    synchronized (this) {
                        // Only app ids listed in the data set get a store page, with the version
                        // taken from that data, and any other id gives 404, whereas the real store
                        // has a page for every published app.
                        version = data.appVersions.get(r.query.getOrDefault("id", ""));
                    }
                    if (version != null) return new Resp(200, HTML, Pages.storePage(r.query.get("id"), version));
                }
                return notFound();
            default:
                return notFound();
        }
    }

    private static Resp notFound() {
        return new Resp(404, HTML, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>404</title></head><body><h1>Страница не найдена</h1></body></html>\n");
    }

    private static Resp image(String path) throws IOException {
        Images.Image img = Images.render(path);
        if (img == null) return notFound();
        return new Resp(200, img.type(), img.bytes()).header("Cache-Control", "max-age=86400");
    }

    private static Resp json(String body) {
        return new Resp(200, JSON, body);
    }

    static String setCookie(String name, String value) {
        String expires = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC).plusYears(1));
        return name + "=" + value + "; Path=/; Domain=pikabu.ru; Max-Age=31536000; Expires=" + expires;
    }

    private User user(Req r) {
        return data.userFor(r.cookies.get("PHPSESS"), r.cookies.get("phpDug2"));
    }

    private static boolean csrfOk(Req r) {
        String token = r.header("X-Csrf-Token");
        return token != null && !token.isEmpty() && token.equals(r.cookies.get("PHPSESS"));
    }

    // ---- pikabu.ru ----

    private Resp site(Req r) {
        User u = user(r);
        boolean post = r.method.equals("POST");
        switch (r.path) {
            case "/ajax/temp_digs.php": { // §1: hands out a session id
                String sess = r.cookies.containsKey("PHPSESS") ? r.cookies.get("PHPSESS") : data.newSession();
                return new Resp(200, JSON, "").header("Set-Cookie", setCookie("PHPSESS", sess));
            }
            case "/generate_xml_comm.php": { // §3
                Post p = data.posts.get(Pages.parseInt(r.query.getOrDefault("id", ""), -1));
                return p == null ? notFound() : new Resp(200, "text/xml; charset=utf-8", Pages.commentsXml(data, p.id));
            }
            case "/ajax/comments_actions.php": return post ? reply(r, u) : notFound();
            case "/ajax/vote_story.php": return post ? voteStory(r, u) : notFound();
            case "/ajax/vote_comment.php": return post ? voteComment(r, u) : notFound();
            case "/ajax/stories_actions.php": return saveStory(r, u);
            case "/ajax/visited_news_stack.php": return post ? visited(r, u) : notFound();
            case "/ajax/auth.php": return post ? auth(r) : notFound();
            default:
                return feed(r, u);
        }
    }

    /** §2, §6 (categories), §7 (tags on every page), §8 (profile). */
    private Resp feed(Req r, User u) {
        if (!r.method.equals("GET") && !r.method.equals("HEAD")) return notFound();
        if (r.path.equals("/profile.php") && r.rawQuery == null && u == null) return notFound(); // guests have no profile
        List<Post> posts = Pages.feed(data, r.path, r.query, u);
        if (posts == null) return notFound();
        String extra = "";
        if (u != null && r.path.equals("/index.php") && "saved".equals(r.query.get("cmd"))) extra = Pages.categoriesBlock(data, u);
        if (u != null && r.path.equals("/profile.php")) extra = Pages.profileBlock(data, u);
        boolean hide = "2".equals(r.cookies.get("autohide_news")) || "2".equals(r.cookies.get("set_autohide_news"));
        int page = Pages.parseInt(r.query.getOrDefault("page", "1"), 1);
        return new Resp(200, HTML, Pages.feedPage(data, "Стенд сайта: " + r.path, posts, page, u, hide, r.cookies.get("PHPSESS"), extra));
    }

    /** §4: adds a comment and answers with its markup. */
    private Resp reply(Req r, User u) {
        if (!csrfOk(r)) return csrfError();
        if (u == null) return json("{\"result\":false,\"message\":\"Необходимо авторизоваться\"}");
        Post p = data.posts.get(Pages.parseInt(r.form.getOrDefault("story_id", ""), -1));
        int parent = Math.max(0, Pages.parseInt(r.form.getOrDefault("parent_id", "0"), 0));
        Comment parentComment = data.comments.get(parent);
        String desc = r.form.getOrDefault("desc", "").strip();
        String error = !"create".equals(r.form.get("action")) ? "Неизвестное действие"
                : p == null ? "Пост не найден"
                : parent != 0 && (parentComment == null || parentComment.postId != p.id) ? "Комментарий не найден"
                : desc.replaceAll("<[^>]*>", "").isBlank() ? "Пустой комментарий" : null;
        if (error != null) return json("{\"result\":false,\"message\":" + Pages.json(error) + "}");
        Comment c = data.addComment(u, p.id, parent, desc);
        return json("{\"result\":true,\"data\":{\"comment_id\":" + c.id + ",\"html\":" + Pages.json(Pages.commentHtml(data, c, u)) + "}}");
    }

    private Resp voteStory(Req r, User u) {
        if (!csrfOk(r)) return csrfError();
        if (u == null) return json("{\"result\":false,\"message_code\":1,\"message\":\"Необходимо авторизоваться\"}");
        Post p = data.posts.get(Pages.parseInt(r.form.getOrDefault("story_id", ""), -1));
        int vote = Pages.parseInt(r.form.getOrDefault("vote", ""), 99);
        if (p == null || Math.abs(vote) > 1) return json("{\"result\":false,\"message_code\":2,\"message\":\"Неверный запрос\"}");
        Data.vote(u.postVotes, p.id, vote);
        return json("{\"result\":true,\"message_code\":0,\"rating\":" + data.rating(p) + "}");
    }

    private Resp voteComment(Req r, User u) {
        if (!csrfOk(r)) return csrfError();
        if (u == null) return json("{\"result\":false,\"message\":\"Необходимо авторизоваться\"}");
        Comment c = data.comments.get(Pages.parseInt(r.form.getOrDefault("comment_id", ""), -1));
        int vote = Pages.parseInt(r.form.getOrDefault("vote", ""), 99);
        if (c == null || Math.abs(vote) > 1) return json("{\"result\":false,\"message\":\"Неверный запрос\"}");
        Data.vote(u.commentVotes, c.id, vote);
        return json("{\"result\":true,\"rating\":" + data.rating(c) + "}");
    }

    /** §6: save_story+ (into cat_id; a post sits in one category) and save_story- (remove). */
    private Resp saveStory(Req r, User u) {
        if (!csrfOk(r)) return csrfError();
        if (u == null) return json("{\"result\":false,\"message\":\"Необходимо авторизоваться\"}");
        Post p = data.posts.get(Pages.parseInt(r.query.getOrDefault("story_id", ""), -1));
        String action = r.query.getOrDefault("action", "");
        if (p == null) return json("{\"result\":false,\"message\":\"Пост не найден\"}");
        if (action.equals("save_story-")) {
            u.saved.remove(p.id);
            return json("{\"result\":true}");
        }
        if (!action.equals("save_story+") && !action.equals("save_story ")) return json("{\"result\":false,\"message\":\"Неизвестное действие\"}");
        int catId = Pages.parseInt(r.query.getOrDefault("cat_id", "0"), -1);
        String catName = r.query.getOrDefault("cat_name", "").strip();
        if (u.category(catId) == null) {
            if (catId < 0 || catName.isEmpty()) return json("{\"result\":false,\"message\":\"Категория не найдена\"}");
            u.categories.add(new Data.Category(catId, catName)); // a category named by the caller is created
        }
        u.saved.remove(p.id);
        u.saved.put(p.id, catId);
        return json("{\"result\":true}");
    }

    /** §9: body sr=["<uniqueBufferID>",[ids]] (raw; a %-encoded one is decoded too). */
    private Resp visited(Req r, User u) {
        if (!csrfOk(r)) return csrfError();
        String body = r.body.strip();
        if (body.contains("%")) body = decode(body, true);
        Matcher m = VISITED.matcher(body.startsWith("sr=") ? body.substring(3) : body);
        if (u == null || !m.matches() || !m.group(1).equals(u.buffer)) return json("{\"status\":0,\"message\":\"bad request\"}");
        for (String id : Data.list(m.group(2), ",")) {
            int n = Pages.parseInt(id, -1);
            if (data.posts.containsKey(n)) u.visited.add(n);
        }
        return json("{\"status\":1}");
    }

    /** §10: form login; success sets the user's cookie pair. */
    private Resp auth(Req r) {
        if (!csrfOk(r)) return csrfError();
        User u = data.userByLogin(r.form.getOrDefault("username", "").strip(), r.form.getOrDefault("password", ""));
        if (u == null) return json("{\"result\":false,\"message\":\"Неверный логин или пароль\"}");
        return json("{\"result\":true}").header("Set-Cookie", setCookie("PHPSESS", u.phpsess)).header("Set-Cookie", setCookie("phpDug2", u.phpdug2));
    }

    private static Resp csrfError() {
        return new Resp(403, JSON, "{\"result\":false,\"message_code\":403,\"message\":\"csrf token mismatch\"}");
    }

    // ---- m.pikabu.ru (§11) ----

    private Resp mobile(Req r) {
        if (r.path.equals("/") && r.method.equals("GET")) return new Resp(200, HTML, Pages.mobileHome(data, user(r)));
        if (r.path.equals("/login") && r.method.equals("GET")) return new Resp(200, HTML, Pages.loginForm(null));
        if (r.path.equals("/login") && r.method.equals("POST")) {
            User u = data.userByLogin(r.form.getOrDefault("username", "").strip(), r.form.getOrDefault("password", ""));
            if (u == null) return new Resp(200, HTML, Pages.loginForm("Неверный логин или пароль"));
            return new Resp(302, HTML, "").header("Location", "https://m.pikabu.ru/")
                    .header("Set-Cookie", setCookie("PHPSESS", u.phpsess)).header("Set-Cookie", setCookie("phpDug2", u.phpdug2));
        }
        return notFound();
    }
}
