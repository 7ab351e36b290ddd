/*
 * Opens each dialog over a plain AppCompatActivity themed with the app's default theme, against a
 * freshly reset site, and checks what it shows and what it changes: favourites at the site, a tag
 * event on the app bus, the login form's buttons and the ad-free flag after a purchase. The
 * computation scheduler is replaced with the trampoline scheduler so Rx work finishes on the
 * calling thread, and idle() then runs whatever that work posted to the main looper. tearDown
 * clears the owned billing products and restores Rx, so settings never carry over between tests.
 */
package ru.rennorio.pikabuclient.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.squareup.otto.Subscribe;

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

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import ru.rennorio.pikabuclient.MainApplication;
import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.bus.RequiredTagEvent;
import ru.rennorio.pikabuclient.data.TestSingletons;
import ru.rennorio.pikabuclient.data.api.PikabuApi;
import ru.rennorio.pikabuclient.data.api.model.PostItem;
import ru.rennorio.pikabuclient.data.loader.PostsLoader;
import ru.rennorio.pikabuclient.util.AndroidUtils;

/** The dialogs as the app opens them, over the site stand-in (stubs/site) and the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private AppCompatActivity activity;
    private FragmentManager fragments;
    private PikabuApi api;

    @Before
    public void setUp() {
        TestSingletons.freshSite(true);
        // With the trampoline scheduler, work scheduled on the computation scheduler runs inline,
        // so its results are ready after one idle() call.
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup() so that it applies before any view is inflated; the
        // app's dialogs need its attributes.
        host.get().setTheme(R.style.Theme_PikabuDefault);
        activity = host.setup().get();
        fragments = activity.getSupportFragmentManager();
        api = PikabuApi.getInstance(activity);
    }

    @After
    public void tearDown() {
        // Calling setOwnedSkus with no arguments clears the product that
        // adFreePurchaseOwnedAtTheStoreRemovesAds marks as owned.
        IInAppBillingService.Stub.setOwnedSkus();
        TestSingletons.restoreRx();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void favoriteCategoriesDialogSavesThePost() throws Exception {
        // Favourite categories belong to a user, so the test logs in first.
        api.loginAsync("sess-vasya-1", "dug-vasya-1").blockingFirst();

        FavoriteCategoriesDialog.show(fragments, 101);
        idle();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // Position 1 is the second category; its label shows the name and its post count.
        RecyclerView.ViewHolder cats = list.findViewHolderForAdapterPosition(1);
        assertEquals("Котики (1)", ((TextView) cats.itemView.findViewById(android.R.id.text1)).getText().toString());
        // Tapping a category saves post 101 into it and closes the dialog.
        cats.itemView.performClick();
        idle();

        assertNull(fragments.findFragmentByTag(FavoriteCategoriesDialog.class.getName()));
        PostsLoader saved = new PostsLoader(activity);
        // Loads that category's feed from the site again; after the save it lists 101 and 104 in
        // that order.
        saved.setQuery(api.getFavoriteCategories().blockingFirst().get(1).getUrl());
        List<Integer> ids = new ArrayList<>();
        for (PostItem post : saved.fetchPage(saved.buildUrl(1))) ids.add(post.getId());
        assertEquals(List.of(101, 104), ids);
    }

    @Test
    public void popularTagsDialogListsTheSiteTagsAndHandsOnTheChosenOne() {
        List<RequiredTagEvent> chosen = new ArrayList<>();
        // Otto calls the @Subscribe method of this anonymous subscriber for every RequiredTagEvent
        // posted on the app bus.
        MainApplication.getAppComponent().getBus().register(new Object() {
            @Subscribe public void onTag(RequiredTagEvent event) { chosen.add(event); }
        });

        new PopularTagsDialog().show(fragments, "tags");
        idle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // The dialog lists the ten tags the site returns.
        assertEquals(10, list.getAdapter().getCount());
        // Clicking the first tag posts its event on the bus and dismisses the dialog.
        list.performItemClick(null, 0, 0);
        idle();

        assertEquals("котики", chosen.get(0).tag.getName());
        assertNull(fragments.findFragmentByTag("tags"));
    }

    @Test
    public void authorizationDialogOffersLoginAtOnceForFilledFields() {
        AuthorizationDialog.newInstance("Vasya", "secret", "").show(fragments, "auth");
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        // Both fields are filled in, so the login button is enabled as soon as the dialog appears.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        assertEquals(activity.getString(R.string.str_registration), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals(activity.getString(R.string.str_cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        EditText password = dialog.findViewById(R.id.text_password);
        // Masking to the class and variation bits keeps other input flags out of the comparison.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                password.getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION));
    }

    private void buyAdFree() {
        new AdFreePurchaseDialog().show(fragments, "ad-free");
        idle();
        // In both purchase outcomes the dialog has already been dismissed once the looper is idle.
        assertNull(fragments.findFragmentByTag("ad-free"));
    }

    @Test
    public void adFreePurchaseEndsUnpaidOverTheStandIn() {
        AndroidUtils.setSecretEnabled(activity, true); // left from before: not bought now, so cleared

        buyAdFree();

        // The flag that was set before the failed purchase is now cleared, and the failure toast
        // is shown.
        assertFalse(AndroidUtils.isSecretEnabled(activity));
        assertEquals(activity.getString(R.string.str_billing_purchase_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adFreePurchaseOwnedAtTheStoreRemovesAds() {
        // The billing service reports the product as owned, so the purchase ends as a restore,
        // which sets the ad-free flag.
        IInAppBillingService.Stub.setOwnedSkus("pikabu_ad_free");

        buyAdFree();

        assertTrue(AndroidUtils.isSecretEnabled(activity));
        assertEquals(activity.getString(R.string.str_billing_purchase_restore_success), ShadowToast.getTextOfLatestToast());
    }
}
