/*
 * Base for one typed setting bound to a key in a SharedPreferences; subclasses supply only how a
 * value goes into an editor and how it is read back.
 */
package ru.rennorio.pikabuclient.data.prefs;

import android.content.SharedPreferences;
import android.text.TextUtils;

abstract class Preference<T> {
    protected final SharedPreferences preferences;
    protected final String key;

    /**
     * Rejects a null store or an empty key up front, so every subclass has a usable key.
     */
    public Preference(SharedPreferences prefs, String key) {
        if (prefs == null) {
            throw new IllegalArgumentException("Preferences is null");
        }
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("key is null or empty");
        }
        this.preferences = prefs;
        this.key = key;
    }

    public void set(T value) {
        save(value, false);
    }

    /**
     * Each save opens its own editor and writes one key; commit returns after the write, apply
     * does not wait.
     */
    public void save(T value, boolean commit) {
        SharedPreferences.Editor editor = preferences.edit();
        putValue(editor, value);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public T get(T defaultValue) {
        return getValue(defaultValue);
    }

    protected abstract void putValue(SharedPreferences.Editor editor, T value);

    protected abstract T getValue(T defaultValue);
}
