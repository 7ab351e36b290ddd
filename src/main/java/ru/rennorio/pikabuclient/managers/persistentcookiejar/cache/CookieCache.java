/*
 * An iterable in-memory cookie store; PersistentCookieJar changes it through addAll, removeAll,
 * clear and iterator removal.
 */
package ru.rennorio.pikabuclient.managers.persistentcookiejar.cache;

import okhttp3.Cookie;

import java.util.Collection;

/**
 * Cache for cookies.
 */
public interface CookieCache extends Iterable<Cookie> {

    void addAll(Collection<Cookie> cookies);

    void removeAll(Collection<Cookie> cookies);

    void clear();
}
