/*
 * Wraps okhttp cookies so that hash-based collections compare them by identity fields instead of
 * by value. SetCookieCache wraps incoming cookies with wrap and unwraps them with getCookie.
 */
package ru.rennorio.pikabuclient.managers.persistentcookiejar.cache;

import okhttp3.Cookie;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Two cookies are treated as the same entry when name, domain, path, secure and hostOnly match;
 * value and expiresAt are ignored, so a newer value replaces the older one.
 */
class IdentifiableCookie {
    private Cookie cookie;

    static List<IdentifiableCookie> wrap(Collection<Cookie> cookies) {
        // Input order is kept, and so are duplicates; only a Set collapses them.
        List<IdentifiableCookie> identifiableCookies = new ArrayList<>(cookies.size());
        for (Cookie cookie : cookies) {
            identifiableCookies.add(new IdentifiableCookie(cookie));
        }
        return identifiableCookies;
    }

    IdentifiableCookie(Cookie cookie) {
        this.cookie = cookie;
    }


    Cookie getCookie() {
        return this.cookie;
    }

    @Override
    public boolean equals(Object other) {
        // Null and objects of other types compare unequal.
        if (!(other instanceof IdentifiableCookie)) return false;
        IdentifiableCookie otherCookie = (IdentifiableCookie) other;
        return otherCookie.cookie.name().equals(cookie.name())
                && otherCookie.cookie.domain().equals(cookie.domain())
                && otherCookie.cookie.path().equals(cookie.path())
                && otherCookie.cookie.secure() == cookie.secure()
                && otherCookie.cookie.hostOnly() == cookie.hostOnly();
    }

    @Override
    public int hashCode() {
        // This hashes exactly the fields that equals compares, so equal wrappers get equal hashes.
        // Each flag adds 0 or 1: a secure cookie adds 0, a non-secure one 1, and a cookie that is
        // not host-only adds 1.
        int hash = 17;
        hash = 31 * hash + cookie.name().hashCode();
        hash = 31 * hash + cookie.domain().hashCode();
        hash = 31 * hash + cookie.path().hashCode();
        hash = 31 * hash + (cookie.secure() ? 0 : 1);
        hash = 31 * hash + (!cookie.hostOnly() ? 1 : 0);
        return hash;
    }
}
