/*
 * Wraps the app's HTTP traffic with the site behind one process-wide instance. A single
 * OkHttpClient carries a cookie jar persisted to shared preferences, which holds the session and
 * login cookies. Before sending a request, each network method calls ensureSession so a PHPSESS
 * cookie exists, then usually reads that cookie back as the X-Csrf-Token header. Non-200 responses
 * become CodedApiException, I/O failures become MessageException, and response bodies go to parser
 * classes for feeds, comments, tags, favorites and the profile. The profile is held in
 * currentProfile, cached in the profile table, and cleared by logout together with all cookies,
 * while a visibility flag stored in preferences drives the autohide cookies sent before each feed
 * load.
 */
package ru.rennorio.pikabuclient.data.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import timber.log.Timber;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.data.api.exception.CodedApiException;
import ru.rennorio.pikabuclient.data.api.exception.ConnectionException;
import ru.rennorio.pikabuclient.data.api.exception.DefaultMessageException;
import ru.rennorio.pikabuclient.data.api.exception.MessageException;
import ru.rennorio.pikabuclient.data.api.exception.NoDataException;
import ru.rennorio.pikabuclient.data.api.exception.OutOfMemoryException;
import ru.rennorio.pikabuclient.data.api.exception.ServerException;
import ru.rennorio.pikabuclient.data.api.exception.SimpleApiException;
import ru.rennorio.pikabuclient.data.api.model.CommentItem;
import ru.rennorio.pikabuclient.data.api.model.FavoriteCategory;
import ru.rennorio.pikabuclient.data.api.model.IndexedValue;
import ru.rennorio.pikabuclient.data.api.model.PostItem;
import ru.rennorio.pikabuclient.data.api.model.Tag;
import ru.rennorio.pikabuclient.data.cache.DatabaseHelper;
import ru.rennorio.pikabuclient.managers.persistentcookiejar.PersistentCookieJar;
import ru.rennorio.pikabuclient.managers.persistentcookiejar.cache.SetCookieCache;
import ru.rennorio.pikabuclient.managers.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import ru.rennorio.pikabuclient.util.StringUtils;
import ru.rennorio.pikabuclient.util.UrlUtils;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class PikabuApi {

    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    // An Accept-style list with a quality factor rather than a single content type.
    public static final MediaType jsonAcceptMediaType = MediaType.parse("application/json, text/javascript, */*; q=0.01");

    public static final MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded");

    public static final MediaType formUtf8MediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    public static final MediaType formWin1251MediaType = MediaType.parse("application/x-www-form-urlencoded; charset=windows-1251");

    // Boolean key that loadPostsVisibility reads; the legacy key below held an int (1 meaning
    // visible) and is migrated into this one.
    private static final String PREF_VISITED_POSTS_VISIBLE = "api-visited-posts-visible";
    private static final String LEGACY_PREF_POSTS_VISIBILITY = "Pikabu_api_PREF_POSTS_VISIBILITY";

    static final URI BASE_URI = URI.create("https://pikabu.ru/");
    static final HttpUrl BASE_HTTP_URL = HttpUrl.get(BASE_URI);

    // volatile is what makes the double-checked locking in getInstance publish a fully built
    // instance to other threads.
    private static volatile PikabuApi instance = null;

    private final Context context;
    private final SharedPreferences preferences;
    private final PersistentCookieJar cookieJar;

    private final OkHttpClient httpClient;

    private final String defaultAvatarUrl = "https://pikabu.ru//images/default_avatar.png";
    // Null until a profile is fetched or lazily loaded from the profile table by getCachedProfile;
    // logout sets it back to null.
    private UserInfo currentProfile;
    // Mirrors PREF_VISITED_POSTS_VISIBLE; getPosts turns it into the autohide_news cookie (true
    // sends "0", false sends "2").
    private boolean postsVisible;

    private final int unsetValue = Integer.MIN_VALUE;
    // Built with this instance; hidePost delegates to it.
    private VisitedMarker visitedMarker;

    // The Context only matters on the first call; later calls return the existing instance and
    // ignore it. The application context is stored so the singleton does not hold on to a
    // short-lived component.
    public static PikabuApi getInstance(Context context) {
        // Copying the volatile field into a local means the common path reads it only once.
        PikabuApi localInstance = instance;
        if (localInstance == null) {
            synchronized (PikabuApi.class) {
                localInstance = instance;
                if (localInstance == null)
                    instance = localInstance = new PikabuApi(context.getApplicationContext());
            }
        }
        return localInstance;
    }

    // Order matters: the cookie jar must exist before the client that uses it, and preferences
    // must exist before loadPostsVisibility and the login-flag check below.
    private PikabuApi(Context context) {
        this.context = context;

        cookieJar = new PersistentCookieJar(
                new SetCookieCache(),
                new SharedPrefsCookiePersistor(context)
        );

        // Connects time out after 5 seconds, and OkHttp may retry a request after a connection
        // failure.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .cookieJar(cookieJar)
                .retryOnConnectionFailure(true)
                .addInterceptor(chain -> {
                    // Every request is rewritten with a fixed desktop-browser User-Agent and
                    // Upgrade-Insecure-Requests header; header() replaces any value the caller
                    // set.
                    return chain.proceed(chain.request().newBuilder()
                            .header("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.98 Safari/537.36")
                            .header("Upgrade-Insecure-Requests", "1")
                            .build());
                })
                .build();

        preferences = context.getSharedPreferences("api-preferences", Context.MODE_PRIVATE);

        visitedMarker = new VisitedMarker(this);

        // Visibility: from new key, legacy int key
        loadPostsVisibility();

        //validate login flag
        if (preferences.getBoolean("is-logined", false) && !isLoggedIn()) {
            preferences.edit().remove("is-logined").apply();
        }
    }

    private void loadPostsVisibility() {
        // -1 means the legacy key is absent. For example, a stored 1 becomes true and a stored 0
        // becomes false. Either value is copied to the new key and the old key is removed, so the
        // migration runs once.
        int legacyInt = preferences.getInt(LEGACY_PREF_POSTS_VISIBILITY, -1);
        if (legacyInt != -1) {
            postsVisible = (legacyInt == 1);
            preferences.edit()
                    .putBoolean(PREF_VISITED_POSTS_VISIBLE, postsVisible)
                    .remove(LEGACY_PREF_POSTS_VISIBILITY)
                    .apply();
        } else {
            // Defaults to visible when neither key was ever written.
            postsVisible = preferences.getBoolean(PREF_VISITED_POSTS_VISIBLE, true);
        }
    }

    // Sent to the server as 1, 0 and -1 respectively by votePost and voteComment.
    public enum VoteType {GOOD, NEUTRAL, BAD}

    private void addCookie(String name, String value) {
        // Cookies added by hand live for 800 days: 800L * 24 * 60 * 60 * 1000 = 69,120,000,000 ms.
        // The L suffix keeps this in long arithmetic, since the product overflows an int.
        Cookie cookie = new Cookie.Builder()
                .domain("pikabu.ru")
                .name(name).value(value)
                .path("/")
                .expiresAt(System.currentTimeMillis() + 800L * 24 * 60 * 60 * 1000)
                .build();
        cookieJar.saveCookie(cookie);
    }

    // Order is required: logout wipes all cookies, so it must run before the two supplied cookies
    // are added. fetchProfile then checks them by loading the profile, and any failure reaches the
    // subscriber as onError.
    public Observable<UserInfo> loginAsync(String phpSess, String phpDug2) {
        return Observable
                .fromCallable(() -> {
                    logout();
                    addCookie("PHPSESS", phpSess);
                    addCookie("phpDug2", phpDug2);
                    currentProfile = fetchProfile();
                    return currentProfile;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    // Password login without a captcha code.
    public IndexedValue login(String userName, String password)
            throws CodedApiException, SimpleApiException, MessageException, ConnectionException {
        return performLogin(userName, password, "", false);
    }

    public Single<IndexedValue> loginSingle(String userName, String password) {
        return Single.fromCallable(() -> login(userName, password))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    // Returns IndexedValue(1, "") on success or IndexedValue(0, localized wrong-credentials
    // message) when the server rejects the login. Transport and format problems are thrown as
    // exceptions instead.
    @SuppressWarnings("UnnecessaryBoxing")
    private IndexedValue performLogin(String userName, String password, String cptCode, boolean captcha)
            throws CodedApiException, SimpleApiException, MessageException, ConnectionException {

        // The session cookie must exist before getCookieValue reads it as the CSRF token; if it is
        // still missing, ConnectionException is thrown.
        ensureSession();
        setPostsVisible(true);

        userName = userName.trim();
        String sessId = getCookieValue("PHPSESS");

        Headers headers = new Headers.Builder()
                .add("X-Csrf-Token", sessId)
                .add("Referer", "https://pikabu.ru/")
                .build();

        RequestBody body;

        if (captcha) {
            // The captcha variant sends a pre-encoded string with empty credentials and the code
            // in cpt, while the normal variant uses FormBody with an empty g-recaptcha-response.
            body = RequestBody.create(formMediaType, new UrlUtils.ParamsBuilder()
                    .addParam("mode", "login")
                    .addParam("username", "")
                    .addParam("password", "")
                    .addParam("remember", "1")
                    .addParam("cpt", cptCode)
                    .build());

        } else {
            body = new FormBody.Builder()
                    .add("mode", "login")
                    .add("username", userName)
                    .add("password", password)
                    .add("g-recaptcha-response", "")
                    .build();
        }

        Request request = new Request.Builder()
                .url("https://pikabu.ru/ajax/auth.php")
                .headers(headers)
                .post(body)
                .build();

        try {
            Response response = httpClient.newCall(request).execute();
            if (response.code() != 200) {
                // Closing the body before throwing releases the connection back to the client's
                // pool.
                response.body().close();
                throw new CodedApiException(response.code(), "Wrong response code on login");
            }
            boolean loginSuccess;
            try {
                // A body that is not JSON or lacks a boolean result counts as a failed login, not
                // an exception.
                JSONObject object = new JSONObject(response.body().string());
                loginSuccess = object.getBoolean("result");
            } catch (JSONException e) {
                loginSuccess = false;
            }
            IndexedValue result;
            if (!loginSuccess) {
                result = new IndexedValue(0, context.getString(R.string.wrong_login_password));
            } else {
                result = new IndexedValue(1, "");
                currentProfile = UserInfo.DEFAULT;
                currentProfile.url = "https://pikabu.ru/profile/" + userName;
                currentProfile.name = userName;
                // A failure to load the profile page is swallowed, so a successful login is still
                // reported.
                try {
                    currentProfile = fetchProfile();
                } catch (Exception ignored) {
                }
                saveProfile();
            }
            return result;
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException exception) {
            Timber.e(exception, "JSON parse exception");
            throw new SimpleApiException("Wrong login response format");
        } catch (IOException exception) {
            Timber.e(exception, "Login exception");
            throw new MessageException();
        }
    }

    // Removing every cookie includes PHPSESS, so the next request makes ensureSession obtain a
    // fresh session. The visibility flag is reset to true as well.
    public void logout() {
        setPostsVisible(true);
        cookieJar.clear();
        DatabaseHelper.getProfileTable(context).clear();
        currentProfile = null;
    }

    // Writes both autohide_news and set_autohide_news, and only when the cookie is missing or
    // holds the other value. For example, an existing "2" with isNewsHidden true is replaced by
    // "0"; an existing "0" is left alone.
    private void setAutohideNews(boolean isNewsHidden) {
        String autohideReadNews;
        Cookie ctCookie = cookieJar.findCookie("autohide_news");
        if (ctCookie == null) {
            addCookie("autohide_news", isNewsHidden ? "0" : "2");
            addCookie("set_autohide_news", isNewsHidden ? "0" : "2");
        } else {
            autohideReadNews = ctCookie.value();
            if (isNewsHidden) {
                if (!"0".equals(autohideReadNews)) {
                    addCookie("autohide_news", "0");
                    addCookie("set_autohide_news", "0");
                }
            } else if (!"2".equals(autohideReadNews)) {
                addCookie("autohide_news", "2");
                addCookie("set_autohide_news", "2");
            }
        }
    }

    // Blocking call for the caller's thread. It takes a full feed URL, fetches it and hands the
    // body, trimmed of newlines at both ends, to FeedParser.
    public List<PostItem> getPosts(String contentUrl)
            throws MessageException, CodedApiException, OutOfMemoryException {

        List<PostItem> items;

        try {
            ensureSession();
            // Runs before the request so the request carries the autohide cookie matching the
            // current visibility flag.
            setAutohideNews(isPostsVisible());

            Request request = new Request.Builder()
                    .url(contentUrl)
                    .get()
                    .build();

            Call call = httpClient.newCall(request);
            Response response = call.execute();

            if (response.code() != 200) {
                response.body().close();
                throw new CodedApiException(response.code(), "Wrong response code when getting posts");
            }

            String source = StringUtils.trimBoth(response.body().string(), "\n");

            FeedParser parser = new FeedParser(this, source);
            items = parser.parse();
        } catch (IOException e) {
            Timber.e(e, "getPosts method");
            throw new MessageException();
        } catch (OutOfMemoryError e) {
            Timber.e(e, "getPosts method");
            throw new OutOfMemoryException();
        }
        return items;
    }

    public List<CommentItem> getComments(int postId)
            throws MessageException, CodedApiException, OutOfMemoryException {
        List<CommentItem> comments;
        try {
            ensureSession();

            // Locale.US keeps the id in ASCII digits; postId 12345 yields
            // generate_xml_comm.php?id=12345.
            String commentUrl = String.format(
                    Locale.US,
                    "%s%d",
                    "https://pikabu.ru/generate_xml_comm.php?id=",
                    postId
            );

            Request request = new Request.Builder()
                    .url(commentUrl)
                    .get()
                    .build();

            Call call = httpClient.newCall(request);
            Response response = call.execute();

            if (response.code() != 200) {
                response.body().close();
                throw new CodedApiException(response.code(), "Wrong response code when getting comments");
            }

            // Only leading newlines are trimmed here, unlike the feed, which trims both ends.
            String source = StringUtils.trimLeading(response.body().string(), "\n");
            CommentsParser parser = new CommentsParser(source, postId);
            comments = parser.parse();
        } catch (IOException e) {
            Timber.e(e, "getComments method");
            throw new MessageException();
        } catch (OutOfMemoryError e) {
            Timber.e(e, "getComments method");
            throw new OutOfMemoryException();
        }
        return comments;
    }

    public Observable<List<Tag>> getTags() {
        // No schedulers are applied, so the request runs on whichever thread subscribes. Each
        // emission is guarded by isDisposed, and the body is closed unread if the subscriber has
        // already gone.
        return Observable.create((ObservableOnSubscribe<List<Tag>>) subscriber -> {
            List<Tag> tags;
            try {
                ensureSession();

                Request request = new Request.Builder()
                        .url("https://pikabu.ru/")
                        .get()
                        .build();

                Call call = httpClient.newCall(request);
                Response response = call.execute();

                if (response.code() != 200) {
                    response.body().close();
                    if (!subscriber.isDisposed()) {
                        subscriber.onError(new CodedApiException(response.code(), "Wrong response code when getting tags"));
                    }
                } else if (!subscriber.isDisposed()) {
                    String source = response.body().string();
                    TagParser parser = new TagParser(source);
                    tags = parser.parse();
                    subscriber.onNext(tags);
                } else {
                    response.body().close();
                }
            } catch (IOException e) {
                Timber.e(e, "Get tags method");
                if (!subscriber.isDisposed()) {
                    subscriber.onError(new MessageException());
                }
            }
            // After onError the create emitter reports itself disposed, so completion is only
            // signalled after a successful onNext or a dispose-free path.
            if (!subscriber.isDisposed()) {
                subscriber.onComplete();
            }
        });
    }

    public Observable<PageInfo> votePost(int postId, VoteType voteType) {
        // Exceptions thrown in this lambda, such as from ensureSession or getCookieValue, are
        // routed by Observable.create to onError.
        return Observable.create((ObservableOnSubscribe<PageInfo>) subscriber -> {
            ensureSession();
            String sessId = getCookieValue("PHPSESS");

            Headers headers = new Headers.Builder()
                    .add("X-Csrf-Token", sessId)
                    .build();

            int vote;
            switch (voteType) {
                case GOOD:
                    vote = 1;
                    break;
                case NEUTRAL:
                    vote = 0;
                    break;
                case BAD:
                    vote = -1;
                    break;
                default:
                    vote = 0;
                    break;
            }

            RequestBody body = new FormBody.Builder()
                    .add("story_id", String.valueOf(postId))
                    .add("vote", String.valueOf(vote))
                    .build();

            Request request = new Request.Builder()
                    .url("https://pikabu.ru/ajax/vote_story.php")
                    .headers(headers)
                    .post(body)
                    .build();

            try {
                Response response = httpClient.newCall(request).execute();
                if (response.code() != 200) {
                    response.body().close();
                    Timber.d("Wrong response code: %d", response.code());
                    subscriber.onError(new CodedApiException(response.code(), "Wrong response code when post voting"));
                } else {
                    String responseBody = response.body().string();
                    Timber.d("Vote result: %s", responseBody);
                    JSONObject jsonObject = new JSONObject(responseBody);
                    // PageInfo carries the vote outcome here: hasMore receives the JSON result
                    // flag and total receives message_code, which becomes the error code when the
                    // vote is refused.
                    PageInfo result = new PageInfo(
                            postId,
                            jsonObject.getBoolean("result"),
                            jsonObject.getInt("message_code")
                    );
                    // A refused vote fails, so the caller reverts its optimistic vote.
                    if (result.hasMore) subscriber.onNext(result);
                    else subscriber.onError(new CodedApiException(result.total, "Post vote refused"));
                }
            } catch (IOException e) {
                Timber.e(e, "Post vote error");
                subscriber.onError(new MessageException());
            } catch (JSONException e) {
                Timber.e(e, "JSON parse exception");
                subscriber.onError(new SimpleApiException("Wrong post response JSON format"));
            }
            // Completes after a successful onNext; after onError the emitter is already terminated
            // and this call has no effect.
            subscriber.onComplete();
        });
    }

    // Emits true only when voteComment returns normally; any thrown exception reaches the
    // subscriber as onError.
    public Observable<Boolean> voteCommentAsync(int postId, int commentId, VoteType voteType) {
        return Observable
                .fromCallable(() -> {
                    voteComment(postId, commentId, voteType);
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    @SuppressWarnings("UnnecessaryBoxing")
    public void voteComment(int postId, int commentId, VoteType voteType)
            throws CodedApiException, SimpleApiException, MessageException, NoDataException, ConnectionException {
        ensureSession();
        String sessId = getCookieValue("PHPSESS");

        // The Referer is the story page URL built from postId, while the body only needs
        // commentId.
        Headers headers = new Headers.Builder()
                .add("X-Csrf-Token", sessId)
                .add("Referer", ApiUtils.storyUrl(postId).toString())
                .build();

        int vote;
        switch (voteType) {
            case GOOD:
                vote = 1;
                break;
            case BAD:
                vote = -1;
                break;
            case NEUTRAL:
            default:
                vote = 0;
                break;
        }

        RequestBody body = new FormBody.Builder()
                .add("comment_id", String.valueOf(commentId))
                .add("vote", String.valueOf(vote))
                .build();

        Request request = new Request.Builder()
                .url("https://pikabu.ru/ajax/vote_comment.php")
                .headers(headers)
                .post(body)
                .build();

        try {
            Response response = httpClient.newCall(request).execute();
            if (response.code() != 200) {
                response.body().close();
                throw new CodedApiException(response.code(), "Wrong response code when comment voting");
            }
            String responseBody = response.body().string();
            JSONObject jsonObject = new JSONObject(responseBody);
            Timber.d(responseBody);
            // A false result means the vote was not accepted and surfaces as NoDataException.
            if (!jsonObject.getBoolean("result"))
                throw new NoDataException();
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException exception) {
            Timber.e(exception, "Parse exception");
            throw new SimpleApiException("Wrong comment vote response format");
        } catch (IOException exception) {
            Timber.e(exception, "Vote comment");
            throw new MessageException();
        } catch (JSONException e) {
            Timber.e(e, "Json parse exception");
            throw new SimpleApiException("Wrong comment vote response format");
        } catch (NoDataException exception) {
            Timber.e(exception, "Vote exception");
            throw exception;
        }
    }

    // Posts a comment and returns the id assigned by the server together with the comment parsed
    // from the HTML the server returns.
    public IndexedComment replyComment(String requestUrl, int postId, String text, int parentId)
            throws CodedApiException, SimpleApiException, MessageException, ConnectionException {

        ensureSession();
        String sessId = getCookieValue("PHPSESS");

        Headers headers = new Headers.Builder()
                .add("X-Csrf-Token", sessId)
                .add("Referer", requestUrl)
                .build();

        RequestBody body = new FormBody.Builder()
                .add("action", "create")
                .add("story_id", String.valueOf(postId))
                .add("desc", String.format("<p>%s</p>", text))
                .add("images", "[]")
                .add("parent_id", parentId < 0 ? "0" : String.valueOf(parentId))
                .build();

        Request request = new Request.Builder()
                .url("https://pikabu.ru/ajax/comments_actions.php")
                .headers(headers)
                .post(body)
                .build();

        try {
            Response response = httpClient.newCall(request).execute();
            if (response.code() != 200) {
                response.body().close();
                throw new CodedApiException(response.code(), "Wrong response code when comment reply");
            }
            JSONObject rootObject = new JSONObject(response.body().string());
            JSONObject object = rootObject.getJSONObject("data");

            // The response must hold data.comment_id and data.html; a missing key raises
            // JSONException and becomes SimpleApiException.
            int realId = object.getInt("comment_id");
            CommentItem comment = new CommentParser(object.getString("html"), postId).parse();
            return new IndexedComment(realId, comment);
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException exception) {
            Timber.e(exception, "JSON parse exception");
            throw new SimpleApiException("Wrong comment reply response format");
        } catch (IOException exception) {
            Timber.e(exception, "Reply comment method");
            throw new MessageException();
        } catch (JSONException e) {
            Timber.e(e, "JSON parse exception");
            throw new SimpleApiException("Wrong comment reply response JSON format");
        }
    }

    public Observable<List<FavoriteCategory>> getFavoriteCategories() {
        return Observable.fromCallable(() -> {
            ensureSession();
            String sessId = getCookieValue("PHPSESS");

            Headers headers = new Headers.Builder()
                    .add("X-Csrf-Token", sessId)
                    .add("Referer", "https://pikabu.ru/")
                    .build();

            Request request = new Request.Builder()
                    .url("https://pikabu.ru/index.php?cmd=saved")
                    .headers(headers)
                    .get()
                    .build();

            try {
                Response response = httpClient.newCall(request).execute();
                if (response.code() != 200) {
                    response.body().close();
                    // The error message is the localized response_error format filled with the
                    // status code.
                    throw new CodedApiException(response.code(), String.format(context.getString(R.string.response_error), response.code()));
                }
                ResponseBody body = response.body();
                try {
                    // Any parser failure is reported as a single localized handling error, and the
                    // finally block closes the body whichever way parsing ends.
                    return FavoriteCategoryParser.parseFavoriteCategories(body.string());
                } catch (Exception exception) {
                    throw new SimpleApiException(context.getString(R.string.response_handling_error));
                } finally {
                    body.close();
                }
            } catch (IOException e) {
                // Keeps the I/O error's message, unlike most methods here, which throw a bare
                // MessageException.
                throw new MessageException(e.getMessage());
            }

        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    @SuppressWarnings("UnnecessaryBoxing")
    public Observable<Boolean> savePost(FavoriteCategory category, int postId) {
        return Observable.fromCallable(() -> {
            ensureSession();
            String sessId = getCookieValue("PHPSESS");

            Headers headers = new Headers.Builder()
                    .add("X-Csrf-Token", sessId)
                    .add("Referer", "https://pikabu.ru/")
                    .build();

            // HttpUrl's builder encodes each query value, so category titles with spaces or
            // Cyrillic characters are escaped.
            HttpUrl httpUrl = HttpUrl.parse("https://pikabu.ru/ajax/stories_actions.php").newBuilder()
                    .addQueryParameter("story_id", String.valueOf(postId))
                    .addQueryParameter("action", "save_story+")
                    .addQueryParameter("cat_id", String.valueOf(category.getId()))
                    .addQueryParameter("cat_name", category.getTitle())
                    .build();

            Request request = new Request.Builder()
                    .url(httpUrl)
                    .headers(headers)
                    .get()
                    .build();

            try {
                Response response = httpClient.newCall(request).execute();
                if (response.code() != 200) {
                    response.body().close();
                    throw new CodedApiException(response.code(), "Wrong response code when post saving");
                }
                try {
                    String body = response.body().string();
                    Timber.d(body);
                    JSONObject jsonObject = new JSONObject(body);
                    boolean result = jsonObject.getBoolean("result");
                    // A JSON result of false becomes DefaultMessageException, so this Observable
                    // only ever emits true.
                    if (!result) {
                        throw new DefaultMessageException();
                    }
                    return result;
                } catch (JSONException e) {
                    e.printStackTrace();
                    throw new SimpleApiException("Unable to parse json while saving post.");
                }
            } catch (IOException e) {
                Timber.e(e, "Save post method");
                throw new MessageException();
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    @SuppressWarnings({"UnnecessaryBoxing", "unused"})
    public Observable<Boolean> removeSavedPost(int postId) {
        return Observable.fromCallable(() -> {
            ensureSession();
            String sessId = getCookieValue("PHPSESS");

            Headers headers = new Headers.Builder()
                    .add("X-Csrf-Token", sessId)
                    .add("Referer", "https://pikabu.ru/")
                    .build();

            HttpUrl httpUrl = HttpUrl.parse("https://pikabu.ru/ajax/stories_actions.php").newBuilder()
                    .addQueryParameter("story_id", String.valueOf(postId))
                    .addQueryParameter("action", "save_story-")
                    .build();

            Request request = new Request.Builder()
                    .url(httpUrl)
                    .headers(headers)
                    .get()
                    .build();

            try {
                Response response = httpClient.newCall(request).execute();
                if (response.code() != 200) {
                    response.body().close();
                    throw new CodedApiException(response.code(), "Wrong response code when post saving");
                }
                // Success is judged on the status code alone; the body is closed unread.
                response.body().close();
                return true;
            } catch (IOException e) {
                Timber.e(e, "Remove saved post method");
                throw new MessageException();
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    public boolean isLoggedIn() {
        // Only checks that the cookie is present, not that the server still accepts it.
        return cookieJar.findCookie("phpDug2") != null;
    }

    public Single<UserInfo> getProfileAsync() {
        return Single.fromCallable(this::fetchProfile)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    public UserInfo fetchProfile()
            throws CodedApiException, ServerException, MessageException, SimpleApiException {

        // Read first so the cached profile URL, when known, is passed to ProfileParser; otherwise
        // profile.php is used.
        UserInfo existingProfile = getCachedProfile();
        try {
            ensureSession();

            String url = "https://pikabu.ru/profile.php";
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .header("Referer", "https://pikabu.ru/profile.php")
                    .build();

            Call call = httpClient.newCall(request);
            Response response = call.execute();

            // 404 is reported as ServerException; any other non-200 code as CodedApiException.
            if (response.code() == 404) {
                response.body().close();
                throw new ServerException();
            }

            if (response.code() != 200) {
                response.body().close();
                throw new CodedApiException(response.code(), "Wrong response code when getting profile info");
            }

            try {
                String body = response.body().string();
                ProfileParser parser = new ProfileParser(body, existingProfile != null ? existingProfile.url : url);
                currentProfile = parser.parse();
            } catch (Exception e) {
                throw new SimpleApiException("Can`t handle profile format.");
            }

        } catch (IOException e) {
            Timber.e(e, "getPosts method");
            throw new MessageException();
        } catch (IllegalArgumentException e) {
            logout();
            throw new SimpleApiException(e.getMessage());
        }
        // Reached only on success, so the profile table is updated only with freshly parsed data.
        saveProfile();
        return currentProfile;
    }

    // Loads from the database only while currentProfile is null. Unreadable stored JSON is
    // ignored, so the method can still return null.
    public UserInfo getCachedProfile() {
        if (currentProfile == null) {
            JSONObject data = DatabaseHelper.getProfileTable(context).loadProfile();
            if (data != null) {
                try {
                    currentProfile = UserInfo.fromJson(data);
                } catch (JSONException ignored) {
                }
            }
        }
        return currentProfile;
    }

    // Callers use this for the CSRF token; a missing cookie is treated as a connection problem.
    private String getCookieValue(String name) throws ConnectionException {
        Cookie cookie = cookieJar.findCookie(name);
        if (cookie == null)
            throw new ConnectionException();
        return cookie.value();
    }

    Observable<Boolean> markPostsVisited(List<Integer> postIds) {
        return Observable.create((ObservableOnSubscribe<Boolean>) subscriber -> {

            UserInfo profile = getCachedProfile();
            // Emits false without an error when there is nothing to send or no logged-in profile
            // with a uniqueBufferID.
            if (!isLoggedIn() || profile == null || TextUtils.isEmpty(profile.uniqueBufferID) || postIds.size() <= 0) {
                subscriber.onNext(false);
                subscriber.onComplete();
                return;
            }

            try {
                ensureSession();
                String sessId = getCookieValue("PHPSESS");

                Headers headers = new Headers.Builder()
                        .add("X-Csrf-Token", sessId)
                        .add("Referer", "https://pikabu.ru/")
                        .build();

                JSONArray postsIds = new JSONArray();
                for (Integer postId : postIds)
                    postsIds.put(postId);

                // The payload is a JSON array of the buffer id and the id list; for ids 10 and 11
                // it is ["<id>",[10,11]], and String.format places this text directly after sr=.
                JSONArray data = new JSONArray()
                        .put(profile.uniqueBufferID)
                        .put(postsIds);

                RequestBody body = RequestBody.create(
                        formUtf8MediaType,
                        String.format(Locale.ROOT, "sr=%s", data.toString())
                );

                Request request = new Request.Builder()
                        .url("https://pikabu.ru/ajax/visited_news_stack.php")
                        .headers(headers)
                        .post(body)
                        .build();

                Response response = httpClient.newCall(request).execute();
                if (response.code() != 200) {
                    response.body().close();
                    subscriber.onError(new CodedApiException(response.code(), "markPostsVisited"));
                } else {
                    String bodyString = response.body().string();
                    Timber.d("Set posts read. Body: %s", bodyString);
                    JSONObject object = new JSONObject(bodyString);
                    // Success requires a status field equal to 1; any other body is passed on as
                    // the error message.
                    if (object.has("status") && object.getInt("status") == 1) {
                        subscriber.onNext(true);
                    } else {
                        subscriber.onError(new SimpleApiException(bodyString));
                    }
                }
            } catch (IOException exception) {
                subscriber.onError(new MessageException(exception.getMessage()));
            } catch (JSONException exception) {
                subscriber.onError(new DefaultMessageException(exception.getMessage()));
            }
            // Completes after onNext; after onError the emitter is already terminated and this has
            // no effect.
            subscriber.onComplete();
        });
    }

    public void hidePost(int postId) {
        visitedMarker.markVisited(postId);
    }

    public boolean isPostsVisible() {
        return postsVisible;
    }

    // The field changes immediately; apply() writes the preference in the background.
    public void setPostsVisible(boolean postsVisible) {
        this.postsVisible = postsVisible;
        preferences.edit().putBoolean(PREF_VISITED_POSTS_VISIBLE, postsVisible).apply();
    }

    // Cheap when the cookie is already stored. Otherwise it makes one request whose only purpose
    // is to let the cookie jar store the Set-Cookie header. It does not check that a cookie
    // arrived; getCookieValue reports that later.
    private void ensureSession() throws MessageException {
        //try to use saved value
        Cookie cookie = cookieJar.findCookie("PHPSESS");
        if (cookie != null) {
            return;
        }

        Request request = new Request.Builder()
                .url("https://pikabu.ru/ajax/temp_digs.php?act=pop")
                .header("Host", "pikabu.ru")
                .header("Upgrade-Insecure-Requests", "1")
                .get()
                .build();
        try {
            //we only need to get a session id, any response code is okay
            httpClient.newCall(request).execute().body().close();
        } catch (IOException e) {
            throw new MessageException("Unable to get session id");
        }
    }

    // No-op while no profile is held; otherwise the profile is stored as its JSON form.
    void saveProfile() {
        if (this.currentProfile != null) {
            DatabaseHelper.getProfileTable(context).saveProfile(this.currentProfile.toJson());
        }
    }
}
