/*
 * Writes the event bus and the API instance directly into the bus and api fields of a LoginDialog.
 */
package ru.rennorio.pikabuclient.ui.dialogs;

import com.squareup.otto.Bus;

import ru.rennorio.pikabuclient.data.api.PikabuApi;

public final class LoginDialogInjector {
    public static void injectBus(LoginDialog target, Bus bus) {
        target.bus = bus;
    }

    public static void injectApi(LoginDialog target, PikabuApi api) {
        target.api = api;
    }
}
