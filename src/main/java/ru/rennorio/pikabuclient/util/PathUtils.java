package ru.rennorio.pikabuclient.util;

import android.text.TextUtils;

import java.io.File;

public class PathUtils {


    public static String getExtension(File f) {
        return getExtension(f.getName());
    }

    /**
     * Text after the last dot: a.tar.gz gives gz, and a name with no dot gives an empty string.
     */
    public static String getExtension(String path) {
        return path.lastIndexOf(".") == -1 ? "" : path.substring(path.lastIndexOf(".") + 1, path.length());
    }

    public static String getLastPathSegment(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // The class [//] matches a single slash. split drops trailing empty strings, so a/b/ gives
        // b, and a path of slashes only gives no segment at all.
        String[] strings = path.split("[//]");
        return strings.length == 0 ? "" : strings[strings.length - 1];
    }

}
