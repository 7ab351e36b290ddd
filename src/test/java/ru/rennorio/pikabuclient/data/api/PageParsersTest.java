/*
 * Checks three HTML parsers against small inline pages. A profile page is parsed and saved to the
 * profile table, then a feed page's initParams update it, and the result is read back through a
 * new API instance. Popular tags come only from spans carrying both tag classes. Favourite
 * categories come from the links inside the category list. TestSingletons.reset runs before each
 * test so that shared instances from earlier tests are not reused.
 */
package ru.rennorio.pikabuclient.data.api;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.rennorio.pikabuclient.data.TestSingletons;
import ru.rennorio.pikabuclient.data.api.model.FavoriteCategory;
import ru.rennorio.pikabuclient.data.api.model.Tag;
import ru.rennorio.pikabuclient.data.cache.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class PageParsersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSingletons.reset();
    }

    @Test
    public void profilePageIsCachedAndFeedInitParamsUpdateIt() {
        String page = "<div class=\"b-user-profile\"><img class=\"b-user-profile__avatar\" src=\"https://img.example/ava.jpg\">"
                + "<div><a href=\"https://pikabu.ru/profile/Vasya\">Vasya</a> пикабушник рейтинг 120 комментариев 35</div></div>";

        // Parse first, then save the JSON form; the feed parse that follows is expected to change
        // this saved row, not a separate object.
        UserInfo parsed = new ProfileParser(page, "https://pikabu.ru/profile.php").parse();
        DatabaseHelper.getProfileTable(context).saveProfile(parsed.toJson());
        PikabuApi api = PikabuApi.getInstance(context);
        // The feed page holds nothing but an initParams script. Its uniqueBufferID and userKarma
        // are what later appear on the cached profile as uniqueBufferID and rating (77).
        new FeedParser(api, "<html><head><script>var initParams = {\"uniqueBufferID\":\"buf-1\",\"userKarma\":77};"
                + "</script></head><body></body></html>").parse();
        // A second reset makes getCachedProfile come from a new instance, so the values checked
        // below must have reached storage.
        TestSingletons.reset();
        UserInfo cached = PikabuApi.getInstance(context).getCachedProfile();

        assertEquals("Vasya", cached.name);
        assertEquals("https://img.example/ava.jpg", cached.avatarUrl);
        // The lowercase words and numbers of the profile line come back capitalised, one group per
        // line, each ending in a space before the newline.
        assertEquals("Пикабушник \nРейтинг 120 \nКомментариев 35", cached.statistics);
        assertEquals("buf-1", cached.uniqueBufferID);
        assertEquals(77, cached.rating);
    }

    @Test
    public void popularTagsAreTheExactTagSpans() {
        // The third span has only the class tag, so it must be skipped; the size check of 2 proves
        // that.
        List<Tag> tags = new TagParser("<div class=\"allMenuTags\"><span class=\"tag no_ch\">котики</span>"
                + "<span class=\"tag no_ch\">кот и пёс</span><span class=\"tag\">ignored</span></div>").parse();

        assertEquals(2, tags.size());
        assertEquals("котики", tags.get(0).getName());
        // The space in the tag name is percent-encoded as %20, and the hot path with a trailing
        // question mark is appended.
        assertEquals("https://pikabu.ru/tag/кот%20и%20пёс/hot?", tags.get(1).getUrl());
    }

    @Test
    public void favouriteCategoriesAreTheListChildren() {
        // Each link in the list becomes one category. data-id gives the id, the relative href is
        // made absolute with &amp; turned into &, the span gives the title and the b element the
        // count.
        List<FavoriteCategory> categories = FavoriteCategoryParser.parseFavoriteCategories("<div class=\"ss-cats-list\">"
                + "<a data-id=\"0\" href=\"/index.php?cmd=saved&amp;cid=0\"><span>Общее</span><b>3</b></a>"
                + "<a data-id=\"7\" href=\"/index.php?cmd=saved&amp;cid=7\"><span>Котики</span><b>12</b></a></div>");

        assertEquals(2, categories.size());
        FavoriteCategory cats = categories.get(1);
        assertEquals(7, cats.getId());
        assertEquals("https://pikabu.ru/index.php?cmd=saved&cid=7", cats.getUrl());
        assertEquals("Котики", cats.getTitle());
        assertEquals(12, cats.getCount());
    }
}
