/*
 * Shows a titled list of three feedback choices. The click handler picks an action by the tapped
 * row's position, so the order of the strings in the item array must match the switch cases.
 */
package ru.rennorio.pikabuclient.ui.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.widget.Toast;

import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.util.AndroidUtils;

/**
 * Обратная связь.
 * */
public class FeedbackDialog extends AppCompatDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.feedback)
                .setItems(new String[] {
                        getString(R.string.suggestions),
                        getString(R.string.rate_app),
                        getString(R.string.str_testing_goup)
                }, (dialog, which) -> {
                    switch (which) {
                        case 0:
                            // Row 0 builds a plain-text send intent with a fixed recipient, the
                            // suggestions title as subject and device details from
                            // AndroidUtils.getDeviceInfo() as body.
                            Intent feedbackSender = new Intent(Intent.ACTION_SEND);
                            feedbackSender.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                            feedbackSender.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.suggestions));
                            feedbackSender.putExtra(Intent.EXTRA_TEXT, AndroidUtils.getDeviceInfo());
                            feedbackSender.setType("text/plain");
                            // Wrapping the intent in a chooser asks the user to pick the sending
                            // app each time.
                            startActivity(Intent.createChooser(feedbackSender, getString(R.string.email_send)));
                            break;

                        case 1:
                            // Открываем страницу приложения в Google Play
                            String appPackageName = "ru.rennorio.pikabuclient";
                            // Row 1 opens the app's store listing through a market: URI built from
                            // a fixed package name, not from getPackageName().
                            Uri googlePlay = Uri.parse("market://details?id=" + appPackageName);
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW, googlePlay);
                            try {
                                startActivity(marketIntent);
                            } catch (ActivityNotFoundException ignored) {
                                // If no activity handles market: links, a long toast is shown
                                // instead of letting the exception escape.
                                Toast.makeText(getContext(), R.string.looks_like_you_have_no_google_play, Toast.LENGTH_LONG).show();
                            }
                            break;

                        case 2:
                            // Row 2 opens a web page in whatever app handles ACTION_VIEW for that
                            // URI.
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse("https://plus.google.com/communities/100000000000000000000"));
                            startActivity(i);
                            break;
                    }
                })
                .create();
    }
}
