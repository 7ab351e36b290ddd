/*
 * String binding of Preference over putString and getString; the default, which may be null, is
 * returned when the key has no stored value.
 */
package ru.rennorio.pikabuclient.data.prefs;

import android.content.SharedPreferences;

public class StringPreference extends Preference<String> {
    public StringPreference(SharedPreferences prefs, String key) {
        super(prefs, key);
    }

    @Override
    protected void putValue(SharedPreferences.Editor editor, String value) {
        editor.putString(key, value);
    }

    @Override
    protected String getValue(String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
}
