package ru.rennorio.pikabuclient.ui.fragments;

import com.squareup.otto.Bus;

import ru.rennorio.pikabuclient.data.api.PikabuApi;

public final class ProfileFragmentInjector {
    /**
     * The bus is stored in the dialog's eventBus field, the api in its api field.
     */
    public static void injectBus(final ProfileFragment.LogoutDialogFragment object, final Bus bus) {
        object.eventBus = bus;
    }
    public static void injectApi(final ProfileFragment.LogoutDialogFragment object, final PikabuApi api) {
        object.api = api;
    }
}
