package ru.rennorio.pikabuclient.ui.dialogs;

import com.squareup.otto.Bus;

import ru.rennorio.pikabuclient.data.api.PikabuApi;

public final class LoginDialogInjector {
    public static void injectBus(LoginDialog target, Bus value) {
        target.bus = value;
    }

    public static void injectApi(LoginDialog target, PikabuApi value) {
        target.api = value;
    }
}
