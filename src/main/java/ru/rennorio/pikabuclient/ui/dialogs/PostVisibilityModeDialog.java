/*
 * Offers two choices, item 0 for visible posts and item 1 for hidden posts, with the current state
 * from api.isPostsVisible() checked. A tap calls setPostsVisible only when the choice differs from
 * the current state, then closes the dialog.
 */
package ru.rennorio.pikabuclient.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialogFragment;

import ru.rennorio.pikabuclient.MainApplication;
import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.data.api.PikabuApi;

public class PostVisibilityModeDialog extends AppCompatDialogFragment {

    /**
     * Package-private so PostVisibilityModeDialogInjector can set it; filled in onCreate before
     * onCreateDialog reads it.
     */
    PikabuApi api;

    public static void show(FragmentManager fm) {
        PostVisibilityModeDialog dialog = new PostVisibilityModeDialog();
        dialog.show(fm, "PostVisibilityModeDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getAppComponent().inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(R.array.post_visibility_choice_items, api.isPostsVisible() ? 0 : 1, (dialog, which) -> {
                    // Read again at tap time. For example, if posts are visible and item 0 is
                    // tapped, no setter is called.
                    boolean visible = api.isPostsVisible();
                    if (which == 0 && !visible) {
                        api.setPostsVisible(true);
                    } else if (which == 1 && visible) {
                        api.setPostsVisible(false);
                    }
                    dismiss();
                })
                .create();
    }
}
