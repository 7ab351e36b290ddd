/*
 * Shows a sign-in form that can start with a username, password and error text from its arguments,
 * and hands the typed credentials to LoginDialog when the positive button is pressed. newInstance
 * stores the three strings. onCreateDialog builds and shows an AlertDialog, binds its views, fills
 * the fields on first creation and shows or hides the error line. A show listener colours the
 * buttons and keeps the positive button enabled only while both fields hold non-blank text. It
 * also switches the password field between masked and plain input as the checkbox changes.
 */
package ru.rennorio.pikabuclient.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.util.ThemeColors;

public class AuthorizationDialog extends AppCompatDialogFragment implements DialogInterface.OnShowListener {

    /**
     * Assigned by AuthorizationDialog_ViewBinding when ButterKnife.bind runs in onCreateDialog,
     * and nulled again by its unbind.
     */
    @BindView(R.id.text_username)
    AppCompatEditText mUsernameEditText;
    @BindView(R.id.text_password)
    AppCompatEditText mPasswordEditText;
    @BindView(R.id.text_error_message)
    AppCompatTextView mErrorTextView;
    @BindView(R.id.checkbox_show_password)
    AppCompatCheckBox showPasswordCheckbox;

    /**
     * Null and empty inputs are both stored as "", so onCreateDialog never reads null from the
     * arguments; for example newInstance(null, "abc", null) stores "", "abc" and "", which leaves
     * the username field empty and the error line hidden.
     */
    public static AuthorizationDialog newInstance(String login, String password, String error) {
        Bundle args = new Bundle();
        args.putString("key-login", TextUtils.isEmpty(login) ? "" : login);
        args.putString("key-password", TextUtils.isEmpty(password) ? "" : password);
        args.putString("key-error", TextUtils.isEmpty(error) ? "" : error);
        AuthorizationDialog fragment = new AuthorizationDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments() is used without a null check, so the dialog has to be created through
        // newInstance, which writes these three keys.
        String login = getArguments().getString("key-login");
        String password = getArguments().getString("key-password");
        String error = getArguments().getString("key-error");

        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.authorization)
                .setView(R.layout.dialog_authentication)
                .setPositiveButton(R.string.login, (d, which) -> {
                    // Passes the raw field text, not the trimmed text used to enable the button,
                    // so surrounding spaces reach LoginDialog; this dialog is dismissed after the
                    // login dialog is shown.
                    LoginDialog.newInstance(
                            mUsernameEditText.getText().toString(),
                            mPasswordEditText.getText().toString()
                    ).show(getActivity().getSupportFragmentManager(), "LoginDialogFragment");
                    dismiss();
                })
                .setNeutralButton(R.string.str_registration, (d, which) -> {
                    // Opens the registration page in whatever app handles ACTION_VIEW, then closes
                    // this dialog.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://pikabu.ru/"));
                    getActivity().startActivity(intent);
                    dismiss();
                })
                .setNegativeButton(R.string.str_cancel, (d, which) -> dismiss())
                .create();

        // The listener reads the bound views and the prefilled text, so it must run after
        // ButterKnife.bind and the setText calls further down in this method.
        dialog.setOnShowListener(d -> {

            // The neutral colour comes from the theme; negative red and positive green, as in the
            // other dialogs.
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(ThemeColors.getColor(getContext(), R.attr.colorDialogNeutralAccent));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.md_red_800));

            // Getting the Alert Dialog Positive Button
            final Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setTextColor(ContextCompat.getColor(getContext(), R.color.md_green_800));
            // Enabled only while both fields are non-blank: checked below for the prefilled fields,
            // then by the watcher on every edit.
            positiveButton.setEnabled(false);

            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Trimming makes whitespace-only input count as empty: a username of "  " with
                    // password "pw" keeps the button disabled, while "a" with "pw" enables it.
                    String username = mUsernameEditText.getText().toString().trim();
                    String password = mPasswordEditText.getText().toString().trim();
                    boolean match = username.length() > 0 && password.length() > 0;
                    positiveButton.setEnabled(match);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };

            mUsernameEditText.addTextChangedListener(textWatcher);
            mPasswordEditText.addTextChangedListener(textWatcher);
            // Runs the check once for text already in the fields, so a prefilled login and
            // password enable the button at once; the null argument is never read.
            textWatcher.onTextChanged(null, 0, 0, 0);

            // Unchecked restores the password variation and the dot transformation; checked
            // switches to the visible-password variation and removes the transformation so the
            // characters show.
            showPasswordCheckbox.setOnCheckedChangeListener((v, checked) -> {
                mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                        | (!checked ? InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
                mPasswordEditText.setTransformationMethod(!checked ? PasswordTransformationMethod.getInstance() : null);
            });

            // The field starts masked, and stays so until the checkbox changes.
            mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        });

        // show() makes the dialog inflate its layout, so the views exist when ButterKnife.bind
        // looks them up on the next line.
        dialog.show();

        // Fails if any of the four bound ids is missing from the dialog's layout.
        ButterKnife.bind(this, dialog);

        // Only on first creation; after recreation the fields keep their restored view state
        // instead of being reset to the arguments.
        if (savedInstanceState == null) {
            mUsernameEditText.setText(login);
            mPasswordEditText.setText(password);
        }

        // An empty error string, which newInstance stores for null, removes the error line from
        // the layout rather than leaving an empty gap.
        if (TextUtils.isEmpty(error)) {
            mErrorTextView.setVisibility(View.GONE);
        } else {
            mErrorTextView.setVisibility(View.VISIBLE);
            mErrorTextView.setText(error);
        }

        return dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {

    }
}
