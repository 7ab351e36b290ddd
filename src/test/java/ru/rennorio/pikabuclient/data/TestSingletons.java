package ru.rennorio.pikabuclient.data;

import java.lang.reflect.Field;

import ru.rennorio.pikabuclient.data.api.PikabuApi;
import ru.rennorio.pikabuclient.data.cache.DatabaseHelper;

/**
 * Robolectric gives every test a new Application but keeps static fields: the app's singletons
 * are dropped before each test, so none holds the previous test's context or database.
 */
public final class TestSingletons {

    public static void reset() {
        try {
            for (Class<?> type : new Class<?>[]{PikabuApi.class, DatabaseHelper.class}) {
                Field field = type.getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
