/*
 * Offers an app update once per pair of versions: the static show method checks a stored flag and,
 * if it is unset, creates the dialog with both versions in its arguments. When the dialog is
 * built, the versions are read back and turned into the same preference key. The decline and
 * update buttons set that flag, so later calls to show do nothing for that pair. The remind-later
 * button stores nothing, so the offer comes back on the next call.
 */
package ru.rennorio.pikabuclient.ui.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.widget.Toast;

import javax.inject.Inject;

import ru.rennorio.pikabuclient.MainApplication;
import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.data.prefs.SharedPrefs;

public class AppUpdateDialog extends AppCompatDialogFragment {
    @Inject SharedPrefs preferences;

    public static void show(FragmentManager fragmentManager, SharedPrefs preferences, String oldVersion, String newVersion) {
        String key = preferenceKey(oldVersion, newVersion);
        boolean showDialog = !preferences.getBoolean(key, false);
        if(showDialog) {
            Bundle args = new Bundle();
            args.putString("key-old-app-version", oldVersion);
            args.putString("key-new-app-version", newVersion);

            AppUpdateDialog dialog = new AppUpdateDialog();
            dialog.setArguments(args);
            dialog.show(fragmentManager, AppUpdateDialog.class.getName());
        }
    }

    /**
     * Joins the prefix and both versions with no separator, e.g. "1.0" and "1.1" give
     * "key-new-app-version-pref1.01.1".
     */
    private static String preferenceKey(String oldVersion, String newVersion) {
        return "key-new-app-version-pref" + oldVersion + newVersion;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Injection runs here, before any button can be pressed, because the click handlers write
        // through preferences.
        MainApplication.getAppComponent().inject(this);

        Bundle args = getArguments();
        String oldVersion = args.getString("key-old-app-version");
        String newVersion = args.getString("key-new-app-version");
        String key = preferenceKey(oldVersion, newVersion);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(String.format(getString(R.string.new_version_available), newVersion))
                .setNegativeButton(R.string.str_not_thanks, (dialog1, which) -> preferences.putBoolean(key, true))
                .setPositiveButton(R.string.update_app, (dialog1, which) -> {
                    try {
                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
                    } catch (Exception ignored) {
                        Toast.makeText(getActivity(), R.string.str_unable_to_open_google_play, Toast.LENGTH_LONG).show();
                    }
                    // Runs after the try block, so the flag is set even when the store page could
                    // not be opened.
                    preferences.putBoolean(key, true);
                })
                .setNeutralButton(R.string.str_remind_later, (dialog12, which) -> {})
                .create();

        // Buttons are only available after the dialog is shown, so their colors are set in the
        // show listener.
        dialog.setOnShowListener(dialog1 -> {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.md_red_800));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.md_green_800));
        });

        return dialog;
    }
}
