/*
 * Holds the SettingsView passed to its constructor and builds a new SettingsPresenter from the
 * dependencies it is given; the factories below call getView and providePresenter.
 */
package ru.rennorio.pikabuclient.settings;

import android.content.Context;

import com.squareup.otto.Bus;

import ru.rennorio.pikabuclient.data.prefs.AppSettings;

public class SettingsModule {
    private final SettingsView view;

    public SettingsModule(SettingsView view) {
        this.view = view;
    }

    public SettingsView getView() {
        return view;
    }

    public SettingsPresenter providePresenter(Context context, SettingsView view, Bus bus, AppSettings dataManager) {
        return new SettingsPresenter(context, view, bus, dataManager);
    }
}
