package ru.rennorio.pikabuclient.managers.persistentcookiejar.cache;

import d.l;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Two cookies are treated as the same entry when a(), f(), g(), i() and e() match; b() and d() are
 * ignored, so a newer value replaces the older one.
 */
class IdentifiableCookie {
    private l cookie;

    static List<IdentifiableCookie> wrap(Collection<l> cookies) {
        List<IdentifiableCookie> identifiableCookies = new ArrayList<>(cookies.size());
        for (l cookie : cookies) {
            identifiableCookies.add(new IdentifiableCookie(cookie));
        }
        return identifiableCookies;
    }

    IdentifiableCookie(l cookie) {
        this.cookie = cookie;
    }


    l getCookie() {
        return this.cookie;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof IdentifiableCookie)) return false;
        IdentifiableCookie otherCookie = (IdentifiableCookie) other;
        return otherCookie.cookie.a().equals(cookie.a())
                && otherCookie.cookie.f().equals(cookie.f())
                && otherCookie.cookie.g().equals(cookie.g())
                && otherCookie.cookie.i() == cookie.i()
                && otherCookie.cookie.e() == cookie.e();
    }

    /**
     * Uses exactly the fields compared in equals, so equal wrappers always hash alike. It starts
     * at 17 and folds in each field as 31*h+part; booleans add 0 or 1.
     */
    @Override
    public int hashCode() {
        int hash = 17;
        hash = 31 * hash + cookie.a().hashCode();
        hash = 31 * hash + cookie.f().hashCode();
        hash = 31 * hash + cookie.g().hashCode();
        hash = 31 * hash + (cookie.i() ? 0 : 1);
        hash = 31 * hash + (!cookie.e() ? 1 : 0);
        return hash;
    }
}
