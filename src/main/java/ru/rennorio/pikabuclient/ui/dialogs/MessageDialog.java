package ru.rennorio.pikabuclient.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.n;
import android.support.v7.app.m;
import android.text.TextUtils;

/**
 * Shows a plain message. The text comes from the arguments, not a field, so a re-created instance
 * still has it.
 */
public class MessageDialog extends m {

    public static void show(n fm, String message) {
        Bundle bundle = new Bundle();
        // Null and empty messages are both stored as "", which the builder then replaces with
        // "???".
        bundle.putString("key-content-message", TextUtils.isEmpty(message) ? "" : message);
        m f = new MessageDialog();
        f.g(bundle);
        f.a(fm, MessageDialog.class.getName());
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        String message = j().getString("key-content-message");
        if (TextUtils.isEmpty(message)) {
            message = "???";
        }

        return new android.support.v7.app.b_2.a_2(l())
                .b(message)
                .a("Ok", (dialog, which) -> {
                })
                .b();
    }
}
