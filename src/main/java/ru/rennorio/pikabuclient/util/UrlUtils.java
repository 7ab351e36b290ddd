/*
 * Builds URLs with query parameters whose values are URL-encoded, by default in windows-1251.
 * ParamsBuilder stores pairs in order and feeds them through appendParam one by one. Each call
 * picks its separator from the string built so far.
 */
package ru.rennorio.pikabuclient.util;

import android.support.v4.util.Pair;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class UrlUtils {

    public static class ParamsBuilder {

        private String baseUrl;
        private List<Pair<String, String>> params = new ArrayList<>();

        public ParamsBuilder(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        public ParamsBuilder() {
            this("");
        }

        public ParamsBuilder addParam(String name, String value) {
            params.add(new Pair<>(name, value));
            return this;
        }

        public String build() {
            return build("windows-1251");
        }

        public String build(String encoding) {
            // The question mark is added only when there is a base URL. With an empty base, the
            // result is a bare query such as x=1&y=2.
            String result = baseUrl + (TextUtils.isEmpty(baseUrl) ? "" : "?");
            for (Pair<String, String> pair : params) {
                result = appendParam(result, pair.first, pair.second, encoding);
            }
            return result;
        }
    }

    public static String appendParam(String baseUrl, String name, String value, String encoding) {
        String url = baseUrl;
        if (!TextUtils.isEmpty(baseUrl)) {
            // The separator comes from the existing text. For "a?" none is added, giving a?x=1.
            // Since that now contains =, the next pair gets & (a?x=1&y=2), and text with neither
            // gets ?. Only values are encoded, not names.
            url += baseUrl.endsWith("?") ? "" : baseUrl.contains("=") ? "&" : "?";
        }
        try {
            url += String.format("%s=%s", name, URLEncoder.encode(value, encoding));
        } catch (UnsupportedEncodingException e) {
            // On an unknown encoding the separator stays appended but the pair is dropped.
            e.printStackTrace();
        }
        return url;
    }

    public static String appendParam(String baseUrl, String name, String value) {
        return appendParam(baseUrl, name, value, "windows-1251");
    }

    public static String getStoryUrl(int id) {
        return String.format("%sstory/_%d", "https://pikabu.ru/", id);
    }

}
