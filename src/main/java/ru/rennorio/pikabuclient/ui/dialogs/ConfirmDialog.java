/*
 * Yes/No confirmation dialog. The message travels in the arguments bundle under "MESSAGE", so it
 * survives re-creation, but the callback lives only in a field and is lost when the dialog is
 * re-created. With no callback set, both buttons only close the dialog.
 */
package ru.rennorio.pikabuclient.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import ru.rennorio.pikabuclient.R;

public class ConfirmDialog extends AppCompatDialogFragment {

    /**
     * Not saved with the instance state; setCallback must be called again on a re-created
     * instance.
     */
    private Callback callback;

    public static ConfirmDialog newInstance(String message) {

        Bundle args = new Bundle();
        args.putString("MESSAGE", message);

        ConfirmDialog fragment = new ConfirmDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments() holds the message only for instances built with newInstance.
        String message = getArguments().getString("MESSAGE");

        return new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton(R.string.yes, (dialog1, which1) -> {
                    if (callback != null) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(R.string.no, (dialog, which) -> {
                    if (callback != null) {
                        callback.onCancel();
                    }
                })
                .create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // After onDestroy() neither button can reach the old callback.
        if (callback != null) {
            callback = null;
        }
    }


    /**
     * No-op implementation for callers that need a non-null Callback but react to neither button.
     */
    public static class EmptyCallback implements Callback {
        @Override
        public void onConfirm() {
        }

        @Override
        public void onCancel() {
        }
    }

    public interface Callback {
        void onConfirm();

        void onCancel();
    }

}
