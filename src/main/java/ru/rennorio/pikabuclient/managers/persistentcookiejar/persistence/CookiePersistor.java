package ru.rennorio.pikabuclient.managers.persistentcookiejar.persistence;

import d.l;

import java.util.Collection;
import java.util.List;

/**
 * Storage for cookies that must outlive the process. Every method acts on a whole batch in one
 * call.
 */
public interface CookiePersistor {
    List<l> loadAll();

    void saveAll(Collection<l> collection);

    void clear2();

    void removeAll(Collection<l> collection);
}
