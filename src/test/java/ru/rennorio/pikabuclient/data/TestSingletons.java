package ru.rennorio.pikabuclient.data;

import java.lang.reflect.Field;

import ru.rennorio.pikabuclient.data.api.PikabuApi;
import ru.rennorio.pikabuclient.data.cache.DatabaseHelper;
import ru.rennorio.pikabuclient.data.prefs.AppSettings;
import ru.rennorio.pikabuclient.data.prefs.SharedPrefs;
import ru.rennorio.pikabuclient.managers.AppDirectories;

/**
 * Robolectric gives every test a new Application but keeps static fields: the app's singletons
 * are dropped before each test, so none holds the previous test's context or database.
 */
public final class TestSingletons {

    public static void reset() {
        try {
            for (Class<?> type : new Class<?>[]{PikabuApi.class, DatabaseHelper.class,
                    SharedPrefs.class, AppSettings.class, AppDirectories.class}) {
                Field field = type.getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
