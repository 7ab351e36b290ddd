package ru.rennorio.pikabuclient.ui.fragments;

import com.squareup.otto.Bus;

import ru.rennorio.pikabuclient.data.api.PikabuApi;

/**
 * Writes package-private fields directly. The bus goes to eventBus.
 */
public final class StreamFragmentInjector {
    public static void injectBus(final StreamFragment2 object, final Bus bus) {
        object.eventBus = bus;
    }
    public static void injectApi(final StreamFragment2 object, final PikabuApi api) {
        object.api = api;
    }
}
