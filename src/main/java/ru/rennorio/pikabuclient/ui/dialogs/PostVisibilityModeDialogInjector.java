package ru.rennorio.pikabuclient.ui.dialogs;

import ru.rennorio.pikabuclient.data.api.PikabuApi;

/**
 * Sets the package-private post field; must share its package.
 */
public final class PostVisibilityModeDialogInjector {
    public static void setPost(PostVisibilityModeDialog instance, PikabuApi post1) {
        instance.post = post1;
    }
}
