/*
 * Defines storage for OkHttp cookies: load every stored cookie, save or remove a given collection
 * of them, or clear the whole store.
 */
package ru.rennorio.pikabuclient.managers.persistentcookiejar.persistence;

import okhttp3.Cookie;

import java.util.Collection;
import java.util.List;

public interface CookiePersistor {
    List<Cookie> loadAll();

    void saveAll(Collection<Cookie> collection);

    void clear();

    void removeAll(Collection<Cookie> collection);
}
