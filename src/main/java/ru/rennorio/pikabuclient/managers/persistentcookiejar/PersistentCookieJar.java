package ru.rennorio.pikabuclient.managers.persistentcookiejar;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ru.rennorio.pikabuclient.managers.persistentcookiejar.cache.CookieCache;
import ru.rennorio.pikabuclient.managers.persistentcookiejar.persistence.CookiePersistor;

/**
 * A cookie jar that is persistent across app restarts.
 */
public class PersistentCookieJar implements ClearableCookieJar {

    /**
     * All public methods are synchronized, since the cache is a plain set that is changed while it
     * is being iterated.
     */
    private CookieCache cookieCache;
    private CookiePersistor cookiePersistor;

    /**
     * Persisted cookies are copied into the cache once; after that, every change is applied to
     * both stores.
     */
    public PersistentCookieJar(CookieCache cache, CookiePersistor persistor) {
        cookieCache = cache;
        cookiePersistor = persistor;
        cookieCache.addAll(cookiePersistor.loadAll());
    }

    /**
     * Removes cookies marked as deleted, caches the others and persists the persistent ones.
     * If the cache previously contained an equivalent cookie, the new value overwrites the previous one.
     *
     * @param url Url that is creating the cookie
     * @param cookies List of cookies to be added to jar
     */
    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        List<Cookie> persistentCookies = new ArrayList<>();
        List<Cookie> expiredOrDeleted = new ArrayList<>();

        for (Cookie cookie : cookies) {
            if (isDeleted(cookie)) {
                expiredOrDeleted.add(cookie);
            } else {
                persistentCookies.add(cookie);
            }
        }
        // Expiry is not checked when saving, so an already expired cookie is cached and only
        // dropped on the next read.
        cookiePersistor.removeAll(expiredOrDeleted);
        cookieCache.removeAll(expiredOrDeleted);
        cookieCache.addAll(persistentCookies);
        cookiePersistor.saveAll(PersistentCookieJar.filterPersistent(persistentCookies));
    }

    private static List<Cookie> filterPersistent(List<Cookie> cookies) {
        List<Cookie> persistentCookies = new ArrayList<>();
        for (Cookie cookie : cookies) {
            if (cookie.persistent()) {
                persistentCookies.add(cookie);
            }
        }
        return persistentCookies;
    }

    /**
     * Each lookup also sweeps expired or deleted cookies out of both the cache and the persistor;
     * only the remaining cookies for which matches(url) is true are returned.
     */
    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookiesToRemove = new ArrayList<>();
        List<Cookie> validCookies = new ArrayList<>();
        for (Iterator<Cookie> it = cookieCache.iterator(); it.hasNext(); ) {
            Cookie currentCookie = it.next();
            if (isExpired(currentCookie) || isDeleted(currentCookie)) {
                cookiesToRemove.add(currentCookie);
                it.remove();
            } else if (currentCookie.matches(url)) {
                validCookies.add(currentCookie);
            }
        }
        cookiePersistor.removeAll(cookiesToRemove);
        return validCookies;
    }

    /**
     * Removes every cookie with this name, whatever its other fields, and reports whether any
     * matched.
     */
    public synchronized boolean removeByName(String name) {
        boolean result = false;
        for (Iterator<Cookie> it = cookieCache.iterator(); it.hasNext(); ) {
            Cookie currentCookie = it.next();
            if (currentCookie.name().equals(name)) {
                cookiePersistor.removeAll(Collections.singletonList(currentCookie));
                it.remove();
                result = true;
            }
        }
        return result;
    }

    /**
     * Removing by name first means only one cookie with this name is kept afterwards.
     */
    public synchronized void saveCookie(Cookie cookie) {
        removeByName(cookie.name());
        List<Cookie> newCookieList = new ArrayList<>(1);
        newCookieList.add(cookie);
        cookieCache.addAll(newCookieList);
        cookiePersistor.saveAll(PersistentCookieJar.filterPersistent(newCookieList));
    }

    /**
     * Stale matches are deleted while searching; returns the first live cookie with the name, or
     * null.
     */
    public synchronized Cookie findCookie(String name) {
        Cookie result = null;
        for (Iterator<Cookie> it = cookieCache.iterator(); it.hasNext(); ) {
            Cookie currentCookie = it.next();
            if (currentCookie.name().equals(name)) {
                if (isExpired(currentCookie) || isDeleted(currentCookie)) {
                    cookiePersistor.removeAll(Collections.singletonList(currentCookie));
                    it.remove();
                } else {
                    result = currentCookie;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * A cookie whose expiresAt() is earlier than the current time in milliseconds counts as expired.
     */
    private static boolean isExpired(Cookie cookie) {
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    private static boolean isDeleted(Cookie cookie) {
        return "deleted".equals(cookie.value());
    }

    public synchronized void clear() {
        cookieCache.clear();
        cookiePersistor.clear();
    }
}
