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
        // b.
        String[] strings = path.split("[//]");
        return strings[strings.length - 1];
    }

}
