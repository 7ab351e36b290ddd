/*
 * Lets the user sign in to the mobile Pikabu site inside a WebView and, when launched with request
 * code 5, hands the resulting session cookies back to the caller. On a fresh start every WebView
 * cookie is removed. The capturing client then clicks the page's login control after each page
 * load. It scans the page's cookies, and once both PHPSESS and phpDug2 are present it returns them
 * as RESULT_OK extras and closes. The chrome client drives the progress bar, pull-to-refresh
 * reloads the page, and a one-time info dialog explains the screen.
 */
package ru.rennorio.pikabuclient.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import ru.rennorio.pikabuclient.MainApplication;
import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.data.prefs.SharedPrefs;
import ru.rennorio.pikabuclient.ui.dialogs.InfoDialog;

public class AuthorizationWebViewActivity extends BaseActivity {

    @BindView(R.id.webView)
    WebView webView;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.progress_bar)
    MaterialProgressBar progressBar;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @Inject
    SharedPrefs preferences;

    /**
     * Written to the saved state under "is-first-load" and read back in onCreate when the activity
     * is recreated.
     */
    boolean isFirstLoad = true;
    /**
     * Bound to the main looper so the page callback can post setResult and finish as a separate
     * main-thread message.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Read from the "request-code" extra, which defaults to -1; only the value 5 turns on cookie
     * capture.
     */
    int requestCode;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatusBar(true);
        setContentView(R.layout.activity_webview);
        ButterKnife.bind(this);
        MainApplication.getAppComponent().inject(this);

        requestCode = getIntent().getIntExtra("request-code", -1);

        // Cookies are wiped only on a fresh launch, so a rotation keeps a login in progress.
        // Without the wipe, PHPSESS and phpDug2 left from an earlier session would satisfy the
        // check on the very first page load.
        if (savedInstanceState == null) {
            clearCookies(CookieManager.getInstance());
        } else {
            isFirstLoad = savedInstanceState.getBoolean("is-first-load");
        }

        // Runs before the page is configured; the preference flag makes the dialog appear once per
        // installation.
        showInfoDialogIfNeeded();

        toolbar.setTitle(getString(R.string.login_to_pikabu));
        toolbar.setNavigationOnClickListener(v -> finish());
        swipeRefreshLayout.setOnRefreshListener(() -> webView.reload());

        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the injected javascript: URL that clicks the login control to
        // run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setGeolocationEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        // Default client for plain browsing; it is replaced below when the caller asked for
        // cookies.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Ends the pull-to-refresh spinner of a page that is only browsed.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        webView.setWebChromeClient(createChromeClient());
        // Loading proceeds asynchronously, so the client swapped in below is in place before this
        // page reports that it has finished.
        webView.loadUrl("https://m.pikabu.ru/");

        // Only request code 5 installs the cookie-capturing client; any other code leaves a plain
        // browser with no result set.
        if (requestCode == 5) {
            webView.setWebViewClient(createWebViewClient());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Nothing is restored here; isFirstLoad is read from the bundle in onCreate instead.
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is-first-load", isFirstLoad);
    }

    /**
     * Progress 100 hides the bar; any other value shows it and sets that percentage, so each new
     * load makes it visible again.
     */
    private WebChromeClient createChromeClient() {
        return new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        };
    }

    /**
     * The key is set to true right after the first display, so later launches skip the dialog.
     */
    private void showInfoDialogIfNeeded() {
        String showInfoDialogKey = "authorization-web-view-activity-info-dialog";
        boolean isShown = preferences.getBoolean(showInfoDialogKey, false);
        if (!isShown) {
            InfoDialog.show(this, R.string.login_to_pikabu, R.string.authorization_activity_description);
            preferences.putBoolean(showInfoDialogKey, true);
        }
    }

    /**
     * Client used for login capture; every page-finished event is a chance to find the session
     * cookies, including the pages loaded after the form is submitted.
     */
    private WebViewClient createWebViewClient() {

        return new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                // открываем форму входа на странице
                String function = "javascript:(function(){document.getElementsByClassName('tologin_control')[0].click();})()";
                // Runs after every finished page; when no element has that class, the script fails
                // inside the page and the Java code carries on.
                view.loadUrl(function);

                // Stay null until the matching cookie is seen, so a missing cookie is told apart
                // from one with an empty value.
                String phpsess = null, phpdug2 = null;

                // ищем сессионные куки среди куки страницы
                CookieManager cookieManager = CookieManager.getInstance();
                String cookie = cookieManager.getCookie(url);
                // getCookie gives null when the URL has no cookies, which counts as an empty list.
                // For example, "PHPSESS=abc; phpDug2=xyz" splits on ';' and then on the first '='
                // into the keys PHPSESS and phpDug2; a cookie without '=' has an empty value.
                for (String pair : (cookie == null) ? new String[0] : cookie.split(";")) {
                    String[] keyValue = pair.split("=", 2);
                    String key = keyValue[0].trim();
                    String value = keyValue.length > 1 ? keyValue[1].trim() : "";
                    if ("PHPSESS".equals(key)) {
                        phpsess = value;
                    }
                    if ("phpDug2".equals(key)) {
                        phpdug2 = value;
                    }
                }
                // Both cookies are required; with only one, the activity keeps waiting for a later
                // page. They are copied into effectively final locals because the lambda cannot
                // capture the reassigned variables.
                if (phpdug2 != null && phpsess != null) {
                    String session = phpsess;
                    String dug2 = phpdug2;
                    handler.post(() -> {
                        Intent intent = new Intent();
                        intent.putExtra("phpsess", session);
                        intent.putExtra("phpdug2", dug2);
                        setResult(RESULT_OK, intent);
                        finish();
                    });
                }
            }
        };
    }


    /**
     * API 21 and above use the asynchronous removeAllCookies with no completion callback; older
     * versions use the deprecated synchronous call.
     */
    private void clearCookies(CookieManager cookieManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }
    }

    @Override
    protected boolean hasOwnTheme() {
        return false;
    }
}
