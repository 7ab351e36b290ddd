package ru.rennorio.pikabuclient.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.m;

import ru.rennorio.pikabuclient.R;

/**
 * Yes/no dialog. Only the message travels in the arguments; the callback is a plain field set
 * through setCallback.
 */
public class ConfirmDialog extends m {

    private Callback callback;

    public static ConfirmDialog newInstance(String message) {

        Bundle args = new Bundle();
        args.putString("MESSAGE", message);

        ConfirmDialog fragment = new ConfirmDialog();
        fragment.g(args);
        return fragment;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        String message = j().getString("MESSAGE");

        return new android.support.v7.app.b_2.a_2(l())
                .b(message)
                .a(R.string.yes, (dialog1, which1) -> {
                    // Both buttons tolerate a missing callback and then do nothing.
                    if (callback != null) {
                        callback.onConfirm();
                    }
                })
                .b(R.string.no, (dialog, which) -> {
                    if (callback != null) {
                        callback.onCancel();
                    }
                })
                .b();
    }

    @Override
    public void x() {
        super.x();

        // After x() neither button can reach the old callback.
        if (callback != null) {
            callback = null;
        }
    }


    /**
     * No-op callback for callers that need neither outcome.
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
