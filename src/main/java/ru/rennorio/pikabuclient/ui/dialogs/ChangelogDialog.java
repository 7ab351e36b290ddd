/*
 * Shows the changelog, an HTML string resource, in an alert dialog with clickable links tinted in
 * the theme's accent colour and one OK button that closes it.
 */
package ru.rennorio.pikabuclient.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.util.ThemeColors;

public class ChangelogDialog extends AppCompatDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The text view is built in code with the fragment's theme instead of being inflated from
        // a layout.
        TextView linkText = new TextView(getActivity(), null, getTheme());

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int padding = getResources().getDimensionPixelSize(R.dimen.md_keyline1);
        linkText.setPadding(padding, padding, padding, 0);
        linkText.setLayoutParams(lp);
        linkText.setBackgroundColor(Color.TRANSPARENT);
        // Without LinkMovementMethod, the links produced by Html.fromHtml would be drawn but would
        // not react to taps.
        linkText.setMovementMethod(LinkMovementMethod.getInstance());
        linkText.setLinkTextColor(ThemeColors.getColor(getContext(), R.attr.colorAccent, Color.BLACK));
        linkText.setText(Html.fromHtml(getString(R.string.changing_text)));

        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.change_info)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dismiss())
                .setView(linkText)
                .create();
    }
}
