/*
 * Shows one message with an Ok button whose empty handler leaves closing to the dialog's default
 * button behaviour. The message is passed in the arguments under "key-content-message", so it
 * survives re-creation.
 */
package ru.rennorio.pikabuclient.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;

public class MessageDialog extends AppCompatDialogFragment {

    public static void showDialog(FragmentManager fm, String message) {
        Bundle bundle = new Bundle();
        // A null message is stored as ""; onCreateDialog then shows "???" for both null and empty
        // input.
        bundle.putString("key-content-message", TextUtils.isEmpty(message) ? "" : message);
        AppCompatDialogFragment f = new MessageDialog();
        f.setArguments(bundle);
        f.show(fm, MessageDialog.class.getName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString("key-content-message");
        if (TextUtils.isEmpty(message)) {
            message = "???";
        }

        return new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton("Ok", (dialog, which) -> {
                })
                .create();
    }
}
