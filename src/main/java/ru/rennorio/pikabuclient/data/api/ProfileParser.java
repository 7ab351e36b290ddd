/*
 * Builds a UserInfo from a profile page. The avatar and name come from lookups that fall back to
 * an empty string. The statistics text is reshaped so that each entry sits on its own line.
 */
package ru.rennorio.pikabuclient.data.api;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import ru.rennorio.pikabuclient.util.StringUtils;

public class ProfileParser extends HtmlParser<UserInfo> {

    private final String url;

    ProfileParser(String html, String url) {
        super(html);
        this.url = url;
    }

    UserInfo parse() {
        Document document = Jsoup.parse(html);
        Element profile = document.select("div.b-user-profile").first();

        String avatarUrl = selectAttr(profile, "img.b-user-profile__avatar", "src");
        String name = selectText(profile, "a[href^=https://pikabu.ru/profile/]");

        // split the profile summary into one line per statistic
        Element statsParent = profile.select("a[href^=https://pikabu.ru/profile/]").first().parent();
        // Removes the name and turns non-breaking spaces (char 160) into spaces. Every keyword
        // after the first starts a new line with a capital letter, so 'рейтинг 5 комментариев 3'
        // becomes 'Рейтинг 5' and 'Комментариев 3' on separate lines.
        String statistics = statsParent.text()
                .replace(name, "")
                .replace(String.valueOf((char) 160), " ")
                .replace("пикабушник", "Пикабушник")
                .replace("рейтинг", "\nРейтинг")
                .replace("комментариев", "\nКомментариев")
                .replace("добавил", "\nДобавил")
                .replace("сообщества", "\nСообщества")
                .replace("поставил", "\nПоставил");

        statistics = StringUtils.trimBoth(statistics, " ");

        // Rating, pluses and minuses are fixed values and both ids are empty; FeedParser can
        // overwrite rating and ids on the cached profile.
        return new UserInfo(url, avatarUrl, name, statistics, 999, 10, 10, "", "");
    }

    /**
     * Any exception, such as no matching element, yields an empty string.
     */
    private String selectText(Element parentElement, String query) {
        String value = "";
        try {
            value = parentElement.select(query).first().text();
        } catch (Exception e) {
        }
        return value;
    }

    private String selectAttr(Element parentElement, String query, String attrKey) {
        String value = "";
        try {
            value = parentElement.select(query).first().attr(attrKey);
        } catch (Exception e) {
        }
        return value;
    }

}
