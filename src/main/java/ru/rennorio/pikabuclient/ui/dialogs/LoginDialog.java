/*
 * Performs a login with credentials passed in the fragment arguments while showing a loading
 * dialog, then dismisses itself. On success it posts a ScrollToTopEvent and greets the user in a
 * toast. On a rejected login or a mapped error it opens AuthorizationDialog with the same login,
 * password and a message. The request is kept in subscription so it can be cancelled when the view
 * goes away.
 */
package ru.rennorio.pikabuclient.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.widget.Toast;

import javax.inject.Inject;

import io.reactivex.disposables.Disposable;

import ru.rennorio.pikabuclient.MainApplication;
import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.bus.ScrollToTopEvent;
import ru.rennorio.pikabuclient.data.api.PikabuApi;
import ru.rennorio.pikabuclient.data.api.UserInfo;
import ru.rennorio.pikabuclient.data.api.exception.CodedApiException;
import ru.rennorio.pikabuclient.data.api.exception.ConnectionException;
import ru.rennorio.pikabuclient.data.api.exception.MessageException;
import ru.rennorio.pikabuclient.data.api.exception.SimpleApiException;

public class LoginDialog extends AppCompatDialogFragment {
    @Inject PikabuApi api;
    // Шина событий приложения.
    @Inject com.squareup.otto.Bus bus;
    // Текущий запрос входа.
    private Disposable subscription;
    private String login;
    private String password;

    /**
     * Создает экземпляр диалога.
     * @param login Логин на сайте.
     * @param password Пароль на сайте.
     * @return Новый экземпляр диалога.
     */
    public static LoginDialog newInstance(String login, String password) {
        LoginDialog fragment = new LoginDialog();
        Bundle args = new Bundle();
        // Credentials go into the arguments bundle, which the fragment keeps across re-creation,
        // and onCreate reads them back.
        args.putString("LoginDialogFragmentkey-login", login);
        args.putString("LoginDialogFragmentkey-password", password);
        fragment.setArguments(args);
        return fragment;
    }

    public LoginDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection and argument reading happen in onCreate, which runs before onCreateDialog
        // starts the request that needs api, login and password.
        MainApplication.getAppComponent().inject(this);
        login = getArguments().getString("LoginDialogFragmentkey-login");
        password = getArguments().getString("LoginDialogFragmentkey-password");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The builder's show() displays the loading view right away and returns the dialog that is
        // then handed back to the fragment.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.authentication)
                .setView(R.layout.dialog_indetermine_loading)
                .show();

        // The request starts as soon as the dialog is built; its result or error decides what is
        // shown next.
        subscription = api.loginSingle(login, password)
                .subscribe(result -> {
                    // Index 1 means success; 0, -2 and -3 each reopen AuthorizationDialog with
                    // their own message, and any other value only dismisses.
                    switch (result.index) {
                        /* Вход выполнен */
                        case 1:
                            bus.post(new ScrollToTopEvent());
                            String userName;

                            // Falls back to the typed login when no profile is cached, e.g. login
                            // "user1" gives a welcome ending in ", user1!".
                            UserInfo profile = api.getCachedProfile();
                            if (profile == null) {
                                userName = login;
                            } else {
                                userName = profile.name;
                            }
                            Toast.makeText(getActivity(), getString(R.string.welcome)+", " + userName + "!", Toast.LENGTH_LONG).show();
                            break;

                        /* Ошибка входа. Неверные пароль или логин */
                        case 0:
                            AuthorizationDialog.newInstance(login, password, getString(R.string.wrong_login_password))
                                    .show(getFragmentManager(), "AuthorizationDialog");
                            break;
                        /* Ошибка ввода капчи */
                        case -2:
                            AuthorizationDialog.newInstance(login, password, getString(R.string.str_captcha_request_error))
                                    .show(getFragmentManager(), "AuthorizationDialog");
                            break;
                        case -3:
                            AuthorizationDialog.newInstance(login, password, getString(R.string.str_wrong_captcha_error))
                                    .show(getFragmentManager(), "AuthorizationDialog");
                            break;
                    }

                    // Dismissal follows every result, whether or not a switch case matched.
                    dismiss();
                }, throwable -> {
                    // Errors are mapped by type to a message. MessageException and
                    // ConnectionException share the network message, and any other throwable shows
                    // nothing before the dismiss below.
                    if (throwable instanceof CodedApiException) {
                        AuthorizationDialog.newInstance(login, password, getString(R.string.str_unexpected_error))
                                .show(getFragmentManager(), "AuthorizationDialog");
                    } else if (throwable instanceof SimpleApiException) {
                        AuthorizationDialog.newInstance(login, password, getString(R.string.str_api_problem))
                                .show(getFragmentManager(), "AuthorizationDialog");
                    } else if (throwable instanceof MessageException) {
                        AuthorizationDialog.newInstance(login, password, getString(R.string.str_network_problem))
                                .show(getFragmentManager(), "AuthorizationDialog");
                    } else if (throwable instanceof ConnectionException) {
                        AuthorizationDialog.newInstance(login, password, getString(R.string.str_network_problem))
                                .show(getFragmentManager(), "AuthorizationDialog");
                    }

                    dismiss();
                });

        return dialog;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing on view teardown stops the result callbacks from running after the dialog's
        // view is gone, for example on rotation.
        if(subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }
}
