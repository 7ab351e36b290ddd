/*
 * Boolean binding of Preference: values are written with putBoolean and read with getBoolean under
 * the wrapper's key, giving the default when the key is absent.
 */
package ru.rennorio.pikabuclient.data.prefs;

import android.content.SharedPreferences;

public class BooleanPreference extends Preference<Boolean> {
    public BooleanPreference(SharedPreferences prefs, String key) {
        super(prefs, key);
    }

    @Override
    protected void putValue(SharedPreferences.Editor editor, Boolean value) {
        editor.putBoolean(key, value);
    }

    @Override
    protected Boolean getValue(Boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }
}
