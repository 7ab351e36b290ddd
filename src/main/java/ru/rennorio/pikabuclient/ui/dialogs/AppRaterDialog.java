/*
 * Decides at most once per process whether to ask for a rating, and shows the prompt when it is
 * due. showIfNeeded counts launches and records the first-launch time in SharedPrefs under
 * package-prefixed keys, then shows the dialog once both limits are met. Only the Rate button sets
 * the status flag that stops all later checks; "not thanks" and "remind later" just dismiss, so
 * the prompt comes back on a later launch.
 */
package ru.rennorio.pikabuclient.ui.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialogFragment;
import android.widget.Toast;

import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.data.prefs.SharedPrefs;

public class AppRaterDialog extends AppCompatDialogFragment {

    /**
     * Static, so it resets only when the process restarts; each process therefore counts as one
     * launch.
     */
    private static boolean sessionChecked = false;

    private final static String statusKey = AppRaterDialog.class.getPackage().getName() + ".KEY_APP_RATER_STATUS";
    private final static String launchCountKey = AppRaterDialog.class.getPackage().getName() + ".KEY_APP_RATER_LAUNCH_COUNT";
    private final static String firstLaunchDateKey = AppRaterDialog.class.getPackage().getName() + ".KEY_APP_RATER_DATE_FIRST_LAUNCH";

    private SharedPrefs prefs;

    public static void showIfNeeded(AppCompatActivity activity) {
        if (sessionChecked) {
            return;
        }

        sessionChecked = true;
        SharedPrefs prefs = SharedPrefs.getInstance(activity);

        boolean done = prefs.getBoolean(statusKey, false);
        if (done) {
            return;
        }

        // The count is saved before the limits are checked, so every launch counts, including
        // those that show nothing.
        long launchCount = prefs.getLong(launchCountKey, 0) + 1;
        prefs.putLong(launchCountKey, launchCount);

        // A stored 0 means no first launch has been recorded yet.
        Long firstLaunchDate = prefs.getLong(firstLaunchDateKey, 0L);
        if (firstLaunchDate == 0) {
            firstLaunchDate = System.currentTimeMillis();
            prefs.putLong(firstLaunchDateKey, firstLaunchDate);
        }
        // Ask only from the seventh launch on and at least three days after the first launch
        if (launchCount < 7 || System.currentTimeMillis() < (firstLaunchDate + 3L * 86400000)) {
            // Example: the seventh launch two days after the first still returns here; the next
            // launch after the first launch plus 259,200,000 ms shows the prompt.
            return;
        }

        new AppRaterDialog().show(activity.getSupportFragmentManager(), AppRaterDialog.class.getSimpleName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = SharedPrefs.getInstance(getContext());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setMessage(R.string.str_please_rate)
                .setNegativeButton(R.string.str_not_thanks, (dialog1, which) -> dismiss())
                .setPositiveButton(R.string.str_rate, (dialog12, which) -> {
                    try {
                        // Opens the app's store page through a market URI; if no activity can
                        // handle it, the exception becomes a toast.
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ru.rennorio.pikabuclient")));
                    } catch (Exception e) {
                        Toast.makeText(getContext(), R.string.str_unable_to_launch_app_voting, Toast.LENGTH_LONG).show();
                    }
                    // Set even when opening the page failed, so the prompt never appears again.
                    prefs.putBoolean(statusKey, true);
                })
                .setNeutralButton(R.string.str_remind_later, (dialog13, which) -> dismiss())
                .create();

        dialog.setOnShowListener(dialog1 -> {
            // -2 and -1 are the negative and positive button ids; getButton only works once the
            // dialog is shown, which is why this runs in the show listener.
            dialog.getButton(-2).setTextColor(getResources().getColor(R.color.md_red_800));
            dialog.getButton(-1).setTextColor(getResources().getColor(R.color.md_green_800));
        });
        return dialog;
    }
}
