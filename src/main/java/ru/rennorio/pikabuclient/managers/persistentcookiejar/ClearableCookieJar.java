package ru.rennorio.pikabuclient.managers.persistentcookiejar;

import d.m;

/**
 * Marker type; it adds no methods of its own to m.
 */
public interface ClearableCookieJar extends m {}
