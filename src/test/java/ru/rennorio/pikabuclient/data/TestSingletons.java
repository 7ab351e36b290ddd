package ru.rennorio.pikabuclient.data;

import java.lang.reflect.Field;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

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

    /**
     * The site stand-in started (once per JVM) with its data set reloaded, and the singletons
     * dropped. With inlineRx the app's io and main-thread schedulers run in the calling thread, so a
     * test can wait for them; {@link #restoreRx()} undoes it.
     */
    public static void freshSite(boolean inlineRx) {
        site.SiteServer.start();
        site.SiteServer.reset();
        reset();
        if (inlineRx) {
            RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
            RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        }
    }

    public static void restoreRx() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }
}
