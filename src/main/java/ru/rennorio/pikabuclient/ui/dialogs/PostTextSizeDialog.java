/*
 * Lists the post font size names as single choices, with the current index from AppSettings
 * checked. Choosing one posts a CountEvent with the 0-based index on the bus and closes the
 * dialog; the setting itself is not changed here.
 */
package ru.rennorio.pikabuclient.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.squareup.otto.Bus;

import ru.rennorio.pikabuclient.MainApplication;
import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.bus.CountEvent;
import ru.rennorio.pikabuclient.data.prefs.AppSettings;

public class PostTextSizeDialog extends AppCompatDialogFragment {

    AppSettings settings;

    Bus bus;

    public static void show(FragmentManager fm) {
        PostTextSizeDialog dialog = new PostTextSizeDialog();
        dialog.show(fm, "PostTextSizeDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills settings and bus, which onCreateDialog and its click handler dereference.
        MainApplication.getAppComponent().inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(R.array.pref_post_font_names, settings.getPostFontSizeIndex(), (dialog, which) -> {
                    // which is the position in pref_post_font_names; for example, the third entry
                    // posts CountEvent(2).
                    bus.post(new CountEvent(which));
                    dismiss();
                })
                .create();
    }
}
