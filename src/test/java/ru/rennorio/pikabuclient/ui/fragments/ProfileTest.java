/*
 * Drives MainActivity under Robolectric through login, the profile screen and the saved feed,
 * tapping views as a user would. Each test starts from a fresh site and waits for the Hot feed's
 * first page. Helpers click the drawer header, give the login activity the site's session cookies
 * and relay its result back to MainActivity. open() hands each intent the router starts to the
 * running activity and returns the tag of the screen that lands in the container. Posted work runs
 * only when idle() drains the main looper. The feed loader's own thread is polled by posts(), and
 * tearDown calls TestSingletons.restoreRx after every test.
 */
package ru.rennorio.pikabuclient.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.data.TestSingletons;
import ru.rennorio.pikabuclient.data.api.PikabuApi;
import ru.rennorio.pikabuclient.data.api.model.PostItem;
import ru.rennorio.pikabuclient.data.nav.NavItem;
import ru.rennorio.pikabuclient.data.prefs.SharedPrefs;
import ru.rennorio.pikabuclient.navigation.entries.NavigationHeader;
import ru.rennorio.pikabuclient.ui.AuthorizationWebViewActivity;
import ru.rennorio.pikabuclient.ui.MainActivity;

/**
 * Login, profile and the saved feed as a user reaches them: drawer header, login screen (its WebView loads no page
 * under Robolectric, so the test sets the site's cookies and finishes the page), profile screen and its menu,
 * against the site stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Drives the activity's lifecycle and delivers new intents to it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The site is reset before the activity is built, so the activity's first requests already
        // see the new state.
        TestSingletons.freshSite(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Consumes the section intent started at launch, so later open() calls pick up the screens
        // the tests ask for, not this one.
        open();
        // Hot's first load gets a guest session (temp_digs) on its loader thread: let it land before login() stores
        // Vasya's cookies, else its late Set-Cookie overwrites PHPSESS and the site takes the user for a guest
        posts((StreamFragment2) main.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    @After
    public void tearDown() {
        // Runs after every test, passed or failed.
        TestSingletons.restoreRx();
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Delivers the screen the router asked MainActivity for (CLEAR_TOP | SINGLE_TOP: onNewIntent); returns its tag. */
    private String open() {
        // Robolectric hands back the most recently started intent first; intents without a
        // component are skipped, and an empty queue would give null here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        while (intent.getComponent() == null) intent = shadowOf(main).getNextStartedActivity(); // the permission request
        // onNewIntent reaches the running activity, as a real CLEAR_TOP | SINGLE_TOP start would.
        controller.newIntent(intent);
        idle();
        // The tag names the screen, for example "HOT" or "ProfileFragment".
        return main.getSupportFragmentManager().findFragmentById(R.id.container).getTag();
    }

    private NavigationHeader header() {
        // The drawer header object is kept as the tag of its container view.
        return (NavigationHeader) main.findViewById(R.id.header_container).getTag();
    }

    /** Header tap as a guest -> login screen (request code 5) -> its result back to the drawer. */
    private void login() {
        main.findViewById(R.id.header_container).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // Built from the same request intent, so the login activity sees the extras MainActivity
        // sent.
        AuthorizationWebViewActivity auth = Robolectric.buildActivity(AuthorizationWebViewActivity.class, request).setup().get();
        // Cookies go into the shared CookieManager before the page-finished callback below, and
        // the test then expects the activity to finish with a result.
        CookieManager.getInstance().setCookie("https://m.pikabu.ru/", "PHPSESS=sess-vasya-1");
        CookieManager.getInstance().setCookie("https://m.pikabu.ru/", "phpDug2=dug-vasya-1");
        CookieManager.getInstance().setCookie("https://m.pikabu.ru/", "hint="); // the page's own, empty
        WebView webView = auth.findViewById(R.id.webView);
        // Calls the activity's own WebViewClient directly with the site's URL.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://m.pikabu.ru/");
        idle();
        assertTrue(auth.isFinishing());
        // Passes the same request, so its request code matches the one MainActivity used in
        // startActivityForResult.
        shadowOf(main).receiveResult(request, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        // Lets the header update and the welcome toast show.
        idle();
    }

    private ProfileFragment openProfile() {
        // Once logged in, the same header tap routes to the profile instead of the login screen.
        main.findViewById(R.id.header_container).performClick();
        assertEquals("ProfileFragment", open());
        return (ProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Runs the handler for the toolbar item as a tap would, then drains the looper for what it
     * posts.
     */
    private void menu(int itemId) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** The feed loader runs on its own thread: waits for its first page. */
    private List<Integer> posts(StreamFragment2 feed) throws InterruptedException {
        // Waits at most 500 rounds of 20 ms (about 10 s). The sleep gives the loader thread time,
        // and idle() delivers its result on the main thread. On timeout the current items are
        // returned as they are, possibly empty.
        for (int i = 0; i < 500 && (feed.isLoading() || feed.items.isEmpty()); i++) {
            Thread.sleep(20);
            idle();
        }
        List<Integer> ids = new ArrayList<>();
        for (PostItem post : feed.items) ids.add(post.getId());
        return ids;
    }

    @Test
    public void loginFillsTheHeaderAndTheProfile() {
        // As a guest, the header shows the authentication string.
        assertEquals(main.getString(R.string.authentication), header().getTitle());

        login();

        assertEquals("Vasya", header().getTitle());
        assertEquals("Vasya", ((TextView) main.findViewById(R.id.header_text)).getText().toString());
        assertEquals("https://cs.pikabu.ru/avatars/Vasya_100x100.png", header().getAvatarUrl());
        assertEquals(main.getString(R.string.welcome) + ", Vasya!", ShadowToast.getTextOfLatestToast());
        // After login the router starts Hot again, and open() delivers it.
        assertEquals("HOT", open());
        // The profile text includes the user's rating from the site.
        assertTrue(openProfile().tvProfileInfo.getText().toString().contains("Рейтинг 1234"));
    }

    @Test
    public void loginPageBackArrowClosesIt() {
        main.findViewById(R.id.header_container).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        AuthorizationWebViewActivity auth = Robolectric.buildActivity(AuthorizationWebViewActivity.class, request).setup().get();
        Toolbar toolbar = auth.findViewById(R.id.toolbar);
        // The navigation button is the toolbar's ImageButton child; clicking it is expected to
        // finish the activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick(); // the navigation button
        }
        assertTrue(auth.isFinishing());
    }

    @Test
    public void refreshShowsTheProfileStatistics() {
        login();
        // Consumes the Hot intent that login ends with, or openProfile's open() would return
        // "HOT".
        open();
        ProfileFragment profile = openProfile();
        assertTrue(profile.tvProfileInfo.getText().toString().contains("Поставил 2 плюса"));

        // The vote goes through the API directly and blocks until the site answers. The refresh
        // then reads the new count: 2 before, 3 after.
        PikabuApi.getInstance(main).votePost(101, PikabuApi.VoteType.GOOD).blockingFirst();
        menu(R.id.action_refresh);

        assertTrue(profile.tvProfileInfo.getText().toString().contains("Поставил 3 плюса"));
    }

    @Test
    public void logoutAfterConfirmationEmptiesTheProfile() {
        login();
        open();
        openProfile();

        menu(R.id.action_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        PikabuApi api = PikabuApi.getInstance(main);
        // Both the session and the cached profile are cleared, the header goes back to the guest
        // title, and Hot is opened again.
        assertFalse(api.isLoggedIn());
        assertEquals(null, api.getCachedProfile());
        assertEquals(main.getString(R.string.authentication), header().getTitle());
        assertEquals("HOT", open());
    }

    @Test
    public void savedFeedListsTheCategoriesAndTheirPosts() throws Exception {
        login();
        open();
        // A mode of 5 is past the two categories the site has. The expected posts below are those
        // of the first category.
        SharedPrefs.getInstance(main).putInt("MY_SAVED", 5); // a mode stored when there were more categories
        openProfile().getView().findViewById(R.id.p_saved).performClick();
        idle();
        assertEquals("MY_SAVED", open());
        StreamFragment2 feed = (StreamFragment2) main.getSupportFragmentManager().findFragmentById(R.id.container);

        Spinner spinner = main.findViewById(R.id.spinner_header);
        // One spinner entry per saved category, each with its post count in parentheses; "(2)"
        // matches the two posts 102 and 106.
        assertEquals(2, spinner.getCount());
        assertEquals("Общее (2)", ((NavItem) spinner.getItemAtPosition(0)).subTitle);
        assertEquals("Котики (1)", ((NavItem) spinner.getItemAtPosition(1)).subTitle);
        assertEquals(List.of(102, 106), posts(feed));

        // Choosing the second category reloads the feed with its one post.
        spinner.setSelection(1);
        idle();
        assertEquals(List.of(104), posts(feed));
    }
}
