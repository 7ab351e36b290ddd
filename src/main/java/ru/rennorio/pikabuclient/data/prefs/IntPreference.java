/*
 * Integer binding of Preference over putInt and getInt; the default passed to getValue is returned
 * when nothing is stored under the key.
 */
package ru.rennorio.pikabuclient.data.prefs;

import android.content.SharedPreferences;

public class IntPreference extends Preference<Integer> {
    public IntPreference(SharedPreferences prefs, String key) {
        super(prefs, key);
    }

    @Override
    protected void putValue(SharedPreferences.Editor editor, Integer value) {
        editor.putInt(key, value);
    }

    @Override
    protected Integer getValue(Integer defaultValue) {
        return preferences.getInt(key, defaultValue);
    }
}
