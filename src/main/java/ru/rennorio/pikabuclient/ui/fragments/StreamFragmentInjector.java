package ru.rennorio.pikabuclient.ui.fragments;

import com.squareup.otto.Bus;

import ru.rennorio.pikabuclient.data.api.PikabuApi;

/**
 * Writes package-private fields directly. The bus goes to bus2.
 */
public final class StreamFragmentInjector {
    public static void setBus(final StreamFragment2 object, final Bus bus) {
        object.bus2 = bus;
    }
    public static void setApi(final StreamFragment2 object, final PikabuApi api) {
        object.api = api;
    }
}
