package ru.rennorio.pikabuclient.managers.persistentcookiejar.cache;

import d.l;

import java.util.Collection;

/**
 * Cache for cookies.
 */
public interface CookieCache extends Iterable<l> {

    /**
     * Implementations must support Iterator.remove, which PersistentCookieJar uses while
     * iterating.
     */
    void addAll(Collection<l> cookies);

    void removeAll(Collection<l> cookies);

    void clear();
}
