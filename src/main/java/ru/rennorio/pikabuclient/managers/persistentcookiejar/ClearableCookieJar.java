package ru.rennorio.pikabuclient.managers.persistentcookiejar;

import okhttp3.CookieJar;

/**
 * Marker type; it adds no methods of its own to CookieJar.
 */
public interface ClearableCookieJar extends CookieJar {}
