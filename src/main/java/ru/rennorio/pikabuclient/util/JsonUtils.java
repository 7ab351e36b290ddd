/*
 * Typed JSON readers that return the fallback only when the key is absent. A key that is present
 * with a value that cannot convert still throws JSONException.
 */
package ru.rennorio.pikabuclient.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static String optString(JSONObject object,  String name, String fallback) throws JSONException {
        return object.has(name) ? object.getString(name) : fallback;
    }

    public static boolean optBoolean(JSONObject object,  String name, boolean fallback) throws JSONException {
        return object.has(name) ? object.getBoolean(name) : fallback;
    }

    public static int optInt(JSONObject object,  String name, int fallback) throws JSONException {
        return object.has(name) ? object.getInt(name) : fallback;
    }

}
