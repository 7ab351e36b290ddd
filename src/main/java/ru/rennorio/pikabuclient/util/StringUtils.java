/*
 * Strips runs of the given characters from string ends using regular expressions. chars goes
 * unescaped into a character class, so characters such as ] or ^ keep their regex meaning.
 */
package ru.rennorio.pikabuclient.util;

public class StringUtils {

    public static String trimLeading(String source, String chars) {
        return source.replaceAll("^[" + chars + "]+", "");
    }

    public static String trimBoth(String source, String chars) {
        return source.replaceAll(String.format("^[%s]+|[%s]+$", chars, chars), "");
    }

}
