package ru.rennorio.pikabuclient.ui.fragments;

import com.squareup.otto.Bus;

import ru.rennorio.pikabuclient.data.api.PikabuApi;

public final class ProfileFragmentInjector {
    /**
     * The bus is stored in eventBus and the api in authManager, whatever the setter names say.
     */
    public static void setBus(final ProfileFragment.LogoutDialogFragment object, final Bus bus) {
        object.eventBus = bus;
    }
    public static void setApi(final ProfileFragment.LogoutDialogFragment object, final PikabuApi api) {
        object.authManager = api;
    }
}
