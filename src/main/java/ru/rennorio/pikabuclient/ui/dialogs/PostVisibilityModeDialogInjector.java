package ru.rennorio.pikabuclient.ui.dialogs;

import ru.rennorio.pikabuclient.data.api.PikabuApi;

/**
 * Sets the package-private api field; must share its package.
 */
public final class PostVisibilityModeDialogInjector {
    public static void injectApi(PostVisibilityModeDialog instance, PikabuApi api) {
        instance.api = api;
    }
}
