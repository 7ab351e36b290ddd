/*
 * Stores OkHttp cookies in a private SharedPreferences file, one string entry per cookie. Each
 * entry's key is built by cookieKey, and its value is produced by SerializableCookie.encode and
 * read back by decode. saveAll, removeAll and clear each batch their edits in one editor and
 * commit them synchronously.
 */
package ru.rennorio.pikabuclient.managers.persistentcookiejar.persistence;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import okhttp3.Cookie;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

@SuppressLint({"CommitPrefEdits"})
public class SharedPrefsCookiePersistor implements CookiePersistor {
    private final SharedPreferences prefs;

    public SharedPrefsCookiePersistor(Context context) {
        this(context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE));
    }

    public SharedPrefsCookiePersistor(SharedPreferences sharedPreferences) {
        this.prefs = sharedPreferences;
    }

    @Override
    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>(this.prefs.getAll().size());
        // Every value in this preferences file must be a String written by saveAll, or the cast
        // throws ClassCastException.
        for (Map.Entry entry : this.prefs.getAll().entrySet()) {
            Cookie cookie = new SerializableCookie().decode((String) entry.getValue());
            // Entries that decode to null are skipped, so the result can be shorter than the
            // number of stored entries.
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    @Override
    public void saveAll(Collection<Cookie> collection) {
        SharedPreferences.Editor edit = this.prefs.edit();
        for (Cookie cookie : collection) {
            // A cookie with the same scheme, domain, path and name as a stored one gets the same
            // key and overwrites it.
            edit.putString(cookieKey(cookie), new SerializableCookie().encode(cookie));
        }
        // commit writes to disk before returning, so it blocks the calling thread.
        edit.commit();
    }

    @Override
    public void removeAll(Collection<Cookie> collection) {
        SharedPreferences.Editor edit = this.prefs.edit();
        for (Cookie cookie : collection) {
            edit.remove(cookieKey(cookie));
        }
        edit.commit();
    }

    // Key format: scheme://domain + path|name
    private static String cookieKey(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name();
    }

    @Override
    public void clear() {
        this.prefs.edit().clear().commit();
    }
}
