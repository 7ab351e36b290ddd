/*
 * Supplies the app-wide services from one application Context: the context itself, the
 * preferences, settings and api through their getInstance methods, and the event bus.
 */
package ru.rennorio.pikabuclient;

import android.content.Context;

import com.squareup.otto.Bus;

import ru.rennorio.pikabuclient.data.api.PikabuApi;
import ru.rennorio.pikabuclient.data.prefs.AppSettings;
import ru.rennorio.pikabuclient.data.prefs.SharedPrefs;

public class AppModule {
    private final Context appContext;

    public AppModule(Context context) {
        // Stores the application context rather than the caller's, so a module built from an
        // Activity does not keep that Activity alive.
        this.appContext = context.getApplicationContext();
    }

    public Context provideContext() {
        return appContext;
    }

    public SharedPrefs providePreferences() {
        return SharedPrefs.getInstance(appContext);
    }

    public AppSettings provideSettings() {
        return AppSettings.getInstance(appContext);
    }

    public PikabuApi provideApi() {
        return PikabuApi.getInstance(appContext);
    }

    public Bus provideBus() {
        return new Bus();
    }
}
