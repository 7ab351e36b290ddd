/*
 * Lets the user pick a post count from four fixed values and posts the chosen number on the event
 * bus as a PositionEvent.
 */
package ru.rennorio.pikabuclient.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialogFragment;

import javax.inject.Inject;

import ru.rennorio.pikabuclient.MainApplication;
import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.bus.PositionEvent;

public class StoragePostsCountDialog extends AppCompatDialogFragment {
    public static String fragmentTag = "DialogStoragePostsCount";
    private static CharSequence postCounts[] = new CharSequence[] {"100", "250", "500", "750"};

    // Шина событий приложения.
    @Inject com.squareup.otto.Bus bus;

    public static void show(FragmentManager fragmentManager) {
        new StoragePostsCountDialog().show(fragmentManager, fragmentTag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The bus must be injected before the list is shown, because the item handler uses it.
        MainApplication.getAppComponent().inject(this);

        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.settings_storage_post_count_title)
                .setItems(postCounts, (dialog, which) -> {
                    // The tapped label is parsed back to an int; which = 2 selects "500" and posts
                    // 500.
                    bus.post(new PositionEvent(Integer.valueOf(postCounts[which].toString())));
                })
                .create();
    }
}
