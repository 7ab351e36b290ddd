/*
 * Keeps a list of Tag objects as one string by joining tag names with slashes, and splits that
 * string back into Tag objects on read. Only tag names survive a round trip.
 */
package ru.rennorio.pikabuclient.data.prefs;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.rennorio.pikabuclient.data.api.model.Tag;

public class TagListPreference extends Preference<List<Tag>> {
    public TagListPreference(SharedPreferences prefs, String key) {
        super(prefs, key);
    }

    @Override
    protected void putValue(SharedPreferences.Editor editor, List<Tag> tags) {
        String serialized = serialize(tags);
        editor.putString(key, serialized);
    }

    @Override
    protected List<Tag> getValue(List<Tag> defaultValue) {
        // The default is serialized for comparison; when the stored string matches it, including
        // when the key is absent, the default list object itself is returned.
        String defaultSerialized = serialize(defaultValue);
        String value = preferences.getString(key, defaultSerialized);
        if (!value.equals(defaultSerialized)) {
            return deserialize(value);
        }
        return defaultValue;
    }

    // Tags are stored as one string joined with "/"
    private String serialize(List<Tag> tags) {
        if (tags == null) {
            return "";
        }

        // The builder is made lazily so no separator precedes the first name: names a, b, c give
        // a/b/c, and an empty or null list gives an empty string.
        StringBuilder value = null;
        for (Tag tag : tags) {
            if (value != null) {
                value.append("/");
            } else {
                value = new StringBuilder(100);
            }

            value.append(tag.getName());
        }
        return value == null ? "" : value.toString();
    }

    private List<Tag> deserialize(String value) {
        final List<Tag> tags = new ArrayList<>(10);
        // An empty stored string yields an empty list.
        if (!TextUtils.isEmpty(value)) {
            if (!value.contains("/")) {
                tags.add(new Tag(value));
            } else {
                for (String part : value.split("/")) {
                    tags.add(new Tag(part));
                }
            }
        }
        return tags;
    }
}
