/*
 * Parses an HTML page into a list of FavoriteCategory values, one for each child element of the
 * first div with class ss-cats-list.
 */
package ru.rennorio.pikabuclient.data.api;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import ru.rennorio.pikabuclient.data.api.model.FavoriteCategory;

public final class FavoriteCategoryParser {

    public static List<FavoriteCategory> parseFavoriteCategories(String html) {
        Element container = Jsoup.parse(html).select("div.ss-cats-list").first();
        List<FavoriteCategory> content = new ArrayList<>();
        for (Element e : container.children()) {
            // The page must contain that div, and each child needs a numeric data-id and a b
            // element holding only digits, or parseInt throws NumberFormatException.
            content.add(new FavoriteCategory(Integer.parseInt(e.attr("data-id")), "https://pikabu.ru" + e.attr("href"),
                    e.select("span").text(), Integer.parseInt(e.select("b").text())));
        }
        return content;
    }

}
