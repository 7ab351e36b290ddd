/*
 * Shows a dialog whose title and HTML body come from string resource ids passed through the
 * fragment arguments, so they are read again when the fragment is re-created. The body is put into
 * a hand-built TextView styled from theme attributes, with tappable links and a single OK button.
 */
package ru.rennorio.pikabuclient.ui.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.util.ThemeColors;

public class InfoDialog extends AppCompatDialogFragment {
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_BODY = "ARG_BODY";

    /**
     * Both ints are string resource ids; the dialog is added under the tag "InfoDialog".
     */
    public static void show(FragmentActivity activity, int title, int body) {
        InfoDialog dialog = new InfoDialog();
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_TITLE, title);
        arguments.putInt(ARG_BODY, body);
        dialog.setArguments(arguments);
        dialog.show(activity.getSupportFragmentManager(), "InfoDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // A missing argument falls back to R.string.yes, for the title and the body alike.
        int titleRes = arguments.getInt(ARG_TITLE, R.string.yes);
        int bodyRes = arguments.getInt(ARG_BODY, R.string.yes);

        TextView textView = new TextView(getContext());
        int padding = getResources().getDimensionPixelSize(R.dimen.md_keyline1);
        // Bottom padding is zero; only the sides and top use the md_keyline1 dimension.
        textView.setPadding(padding, padding, padding, 0);
        textView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        textView.setBackgroundColor(Color.TRANSPARENT);
        // Without LinkMovementMethod, links in the HTML body would be drawn but would not respond
        // to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        TextViewCompat.setTextAppearance(textView, R.style.TextAppearance_AppCompat_Body1);
        int accent = ThemeColors.getColor(getActivity(), R.attr.colorAccent, Color.BLACK);
        textView.setLinkTextColor(accent);
        textView.setText(Html.fromHtml(getString(bodyRes)));
        int textColor = ThemeColors.getColor(getActivity(), R.attr.colorDialogText, Color.WHITE);
        textView.setTextColor(textColor);

        // The OK button's empty listener still closes the dialog, since AlertDialog buttons
        // dismiss it after their listener runs.
        return new AlertDialog.Builder(getActivity())
                .setTitle(titleRes)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {})
                .setView(textView)
                .create();
    }
}
