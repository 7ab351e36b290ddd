/*
 * Keeps cookies as IdentifiableCookie wrappers in a HashSet, so each identity appears at most
 * once. The iterator unwraps the cookies, and its remove deletes from the set; PersistentCookieJar
 * relies on this when it sweeps out stale cookies while looping.
 */
package ru.rennorio.pikabuclient.managers.persistentcookiejar.cache;

import okhttp3.Cookie;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Cache layer that stores cookies in a set.
 */
public class SetCookieCache implements CookieCache {

    private Set<IdentifiableCookie> cookies = new HashSet<>();

    @Override
    public void addAll(Collection<Cookie> newCookies) {
        for (IdentifiableCookie cookie : IdentifiableCookie.wrap(newCookies)) {
            // HashSet.add keeps an existing equal element, so the old entry is removed first.
            // Without this, a cookie with a new value for the same name, domain and path would be
            // dropped.
            cookies.remove(cookie);
            cookies.add(cookie);
        }
    }

    @Override
    public void removeAll(Collection<Cookie> oldCookies) {
        for (IdentifiableCookie cookie : IdentifiableCookie.wrap(oldCookies)) {
            cookies.remove(cookie);
        }
    }

    @Override
    public void clear() {
        cookies.clear();
    }

    @Override
    public Iterator<Cookie> iterator() {
        return new SetCookieCacheIterator();
    }

    private class SetCookieCacheIterator implements Iterator<Cookie> {

        private Iterator<IdentifiableCookie> delegate;

        public SetCookieCacheIterator() {
            delegate = cookies.iterator();
        }

        @Override
        public boolean hasNext() {
            return delegate.hasNext();
        }

        @Override
        public Cookie next() {
            return delegate.next().getCookie();
        }

        @Override
        public void remove() {
            delegate.remove();
        }
    }
}
