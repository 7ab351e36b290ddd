/*
 * Checks the update prompt and the drawer's feedback entry on the main screen, which is set up
 * over a freshly reset site. updateOffered() starts the version check the way MainActivity does,
 * runs the recorded intent through CheckNewVersionService on the test thread, and reports whether
 * an AppUpdateDialog fragment exists afterwards. The store reports version 3.2.38; the version
 * tests change the installed versionName in the shadow package manager before checking.
 */
package ru.rennorio.pikabuclient.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.data.TestSingletons;
import ru.rennorio.pikabuclient.services.CheckNewVersionService;
import ru.rennorio.pikabuclient.ui.dialogs.AppUpdateDialog;
import ru.rennorio.pikabuclient.ui.dialogs.FeedbackDialog;

/** Dialogs over the main screen: the update check against the stand-in's store page, and the drawer's Feedback row. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDialogsTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        TestSingletons.freshSite(false);
        // setup() brings MainActivity to the resumed state, so its fragments and drawer exist.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DialogFragment dialog(String tag) {
        // Returns null when no fragment has the tag, which is how updateOffered tells that no
        // dialog appeared.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Runs one update check as MainActivity starts it; true when the update dialog is up afterwards. */
    private boolean updateOffered() {
        CheckNewVersionService.startVersionCheck(activity);
        Intent check = shadowOf(activity).getNextStartedService();
        // handleIntent runs the IntentService's work synchronously on the test thread, instead of
        // on a worker thread.
        Robolectric.buildIntentService(CheckNewVersionService.class, check).create().handleIntent();
        // The dialog is shown through the main looper, so idling is needed before the fragment can
        // be found.
        idle();
        return dialog(AppUpdateDialog.class.getName()) != null;
    }

    @Test
    public void newerVersionOnTheStoreShowsTheUpdateDialogOnceADay() {
        // The neutral button is the "remind later" choice of the update dialog.
        assertTrue(updateOffered());
        ((AlertDialog) dialog(AppUpdateDialog.class.getName()).getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();

        // "remind later" keeps the version eligible, but the store is read once a day at most
        assertFalse(updateOffered());
    }

    @Test
    public void sameVersionOnTheStoreShowsNoDialog() {
        // With the installed version equal to the store's, the check finds nothing newer.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "3.2.38";

        assertFalse(updateOffered());
    }

    @Test
    public void olderVersionOnTheStoreShowsNoDialog() {
        // versions compare part by part: 3.10 is newer than the store's 3.2.38
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "3.10";

        assertFalse(updateOffered());
    }

    @Test
    public void feedbackRowSendsAnEmail() {
        ArrayList<View> titles = new ArrayList<>();
        // The search looks for the feedback title inside the drawer fragment; the clickable row is
        // the title's parent.
        activity.findViewById(R.id.navigator_fragment).findViewsWithText(titles, activity.getString(R.string.feedback), View.FIND_VIEWS_WITH_TEXT);
        ((View) titles.get(0).getParent()).performClick();
        idle();
        ((AlertDialog) dialog(FeedbackDialog.class.getSimpleName()).getDialog()).getListView().performItemClick(null, 0, 0);

        Intent started;
        // Other activities may have been started earlier, so recorded starts are taken in turn
        // until the chooser turns up.
        do started = shadowOf(activity).getNextStartedActivity();
        while (!Intent.ACTION_CHOOSER.equals(started.getAction()));
        // The chooser wraps the email intent in EXTRA_INTENT, so the checks are run on the wrapped
        // intent.
        Intent email = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("text/plain", email.getType());
        // The email intent carries exactly one recipient address.
        assertArrayEquals(new String[]{"feedback@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
