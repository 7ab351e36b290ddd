/*
 * Converts tags to and from one string in which the names are joined by semicolons.
 */
package ru.rennorio.pikabuclient.data.api.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TagConverter {

    /**
     * A separator goes only between names, and an empty collection gives "".
     */
    public static String joinTags(Collection<Tag> tags) {
        StringBuilder builder = new StringBuilder();
        for (Tag tag : tags) {
            if (builder.length() != 0) {
                builder.append(";");
            }
            builder.append(tag.getName());
        }

        return builder.toString();
    }

    public static List<Tag> splitTags(String tagsStr) {
        // Empty pieces are dropped, so "a;;b" yields a and b. A name that contains ";" comes back
        // as two tags.
        String[] split = tagsStr.split(";");
        List<Tag> result = new ArrayList<>(split.length);
        for (String str: split) {
            if (!TextUtils.isEmpty(str)) {
                result.add(new Tag(str));
            }
        }
        return result;
    }
}
