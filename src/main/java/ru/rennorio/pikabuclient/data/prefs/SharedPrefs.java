/*
 * Lazily created singleton around a private SharedPreferences file named after the package;
 * AppSettings builds its Preference wrappers on the object returned by getPreferences. It also
 * offers typed getters and putters keyed by string.
 */
package ru.rennorio.pikabuclient.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {
    private static SharedPrefs instance;

    private final SharedPreferences preferences;

    private SharedPrefs(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * The application context is stored, so the singleton does not keep a shorter-lived context;
     * later calls ignore their argument.
     */
    public static SharedPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPrefs(context.getApplicationContext());
        }
        return instance;
    }

    public static SharedPreferences getPreferences(Context context) {
        return getInstance(context).preferences;
    }

    public Boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        putInt(key, value, false);
    }

    /**
     * commit true writes synchronously; otherwise the write is applied in the background. The
     * other putters always apply.
     */
    public void putInt(String key, int value, boolean commit) {
        SharedPreferences.Editor editor = preferences.edit().putInt(key, value);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }
}
