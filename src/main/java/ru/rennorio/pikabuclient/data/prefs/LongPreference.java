/*
 * Long binding of Preference over putLong and getLong; the default passed to getValue is returned
 * when nothing is stored under the key.
 */
package ru.rennorio.pikabuclient.data.prefs;

import android.content.SharedPreferences;

public class LongPreference extends Preference<Long> {
    public LongPreference(SharedPreferences prefs, String key) {
        super(prefs, key);
    }

    @Override
    protected void putValue(SharedPreferences.Editor editor, Long value) {
        editor.putLong(key, value);
    }

    @Override
    protected Long getValue(Long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }
}
