package ru.rennorio.pikabuclient.ui.dialogs;

import com.c.b.b_2;

import ru.rennorio.pikabuclient.data.api.PikabuApi;

public final class LoginDialogInjector {
    public static void injectBus(LoginDialog target, b_2 value) {
        target.bus = value;
    }

    public static void injectApi(LoginDialog target, PikabuApi value) {
        target.api = value;
    }
}
