/*
 * Lists the comment font size names as single choices, with the current index from AppSettings
 * checked. Picking one posts a PostIdEvent carrying the chosen index on the bus and closes the
 * dialog; the dialog itself never writes the setting.
 */
package ru.rennorio.pikabuclient.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialogFragment;

import com.squareup.otto.Bus;

import ru.rennorio.pikabuclient.MainApplication;
import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.bus.PostIdEvent;
import ru.rennorio.pikabuclient.data.prefs.AppSettings;

public class CommentTextSizeDialog extends AppCompatDialogFragment {

    AppSettings settings;

    Bus bus;


    public static void show(FragmentManager fm) {
        CommentTextSizeDialog dialog = new CommentTextSizeDialog();
        dialog.show(fm, "CommentTextSizeDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills settings and bus, which onCreateDialog and its click handler rely on.
        MainApplication.getAppComponent().inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new android.app.AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(R.array.pref_comment_font_names, settings.getCommentFontSizeIndex(), (dialog, which) -> {
                    // which is the 0-based position in pref_comment_font_names; for example, the
                    // second entry posts 1.
                    bus.post(new PostIdEvent(which));
                    dismiss();
                })
                .create();
    }
}
