/*
 * Checks that PersistentCookieJar, built from a SetCookieCache and a SharedPrefsCookiePersistor
 * over the app's preferences, keeps cookies that have a lifetime across new jars and drops
 * session-only ones. It also checks that domain cookies are sent to a subdomain and that a later
 * value of deleted logs the user out. Every check reads through a jar built after the writes, so
 * only what was persisted can be seen.
 */
package ru.rennorio.pikabuclient.managers.persistentcookiejar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.rennorio.pikabuclient.managers.persistentcookiejar.cache.SetCookieCache;
import ru.rennorio.pikabuclient.managers.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

@RunWith(RobolectricTestRunner.class)
public class PersistentCookieJarTest {

    /**
     * Cookies are parsed against this URL, so a cookie without Domain becomes host-only for its
     * host.
     */
    private static final HttpUrl SITE = HttpUrl.get("https://pikabu.ru/profile.php");

    private static PersistentCookieJar newJar() {
        return new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void loginCookiesOutliveTheJarButSessionOnlyCookiesDoNot() {
        // The first jar is discarded after saving; only its persisted cookies reach the jar built
        // next.
        newJar().saveFromResponse(SITE, Arrays.asList(
                Cookie.parse(SITE, "PHPSESS=s3ss10n; Domain=pikabu.ru; Path=/; Max-Age=31536000"),
                Cookie.parse(SITE, "phpDug2=user; Domain=pikabu.ru; Path=/; Max-Age=31536000; Secure; HttpOnly"),
                Cookie.parse(SITE, "temp=1; Path=/")));

        PersistentCookieJar jar = newJar();
        // A request to a subdomain still gets both domain cookies, which is why the count is 2.
        // temp was host-only and session-only, so it is absent.
        List<Cookie> sent = jar.loadForRequest(HttpUrl.get("https://m.pikabu.ru/"));

        assertEquals(2, sent.size());
        assertEquals("s3ss10n", jar.findCookie("PHPSESS").value());
        Cookie login = jar.findCookie("phpDug2");
        assertEquals("user", login.value());
        assertEquals("pikabu.ru", login.domain());
        // The Secure and HttpOnly attributes must survive the round trip through preferences.
        assertEquals(true, login.secure() && login.httpOnly());
        assertNull(jar.findCookie("temp"));
    }

    @Test
    public void deletedValueLogsOut() {
        newJar().saveFromResponse(SITE, Arrays.asList(
                Cookie.parse(SITE, "phpDug2=user; Domain=pikabu.ru; Path=/; Max-Age=31536000")));
        // Same name, domain and path, so this replaces the earlier cookie. Its deleted value then
        // makes findCookie return null.
        newJar().saveFromResponse(SITE, Arrays.asList(
                Cookie.parse(SITE, "phpDug2=deleted; Domain=pikabu.ru; Path=/; Max-Age=31536000")));

        assertNull(newJar().findCookie("phpDug2"));
    }
}
