package ru.rennorio.pikabuclient;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.rennorio.pikabuclient.ui.MainActivity;

/**
 * Starts the app on the host (Robolectric) against the site stand-in and prints its first screen:
 * the drawer's rows and the titles of the posts in the feed. Run: mvn -B test -Dtest=Launcher
 * (not named *Test, so the test suite leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws InterruptedException {
        site.SiteServer.start();
        // the user has let the app write to the storage before (else a permission request comes first)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // built through the manifest: MainApplication is already created, as on a phone
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // the drawer opens its saved section (Hot at first) by starting MainActivity again: single-top,
        // so the running one gets the intent, as the system does
        controller.newIntent(shadowOf(activity).getNextStartedActivity());
        // the feed loads in the background: run the main thread's work until the posts are shown
        RecyclerView feed = null;
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && (feed == null || feed.getAdapter().getItemCount() < 2); Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            feed = activity.findViewById(android.R.id.list);
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== Drawer");
        ViewGroup rows = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.navigator_fragment)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(i == 0 ? R.id.header_text : R.id.titleText);
            System.out.println("  " + text.getText() + (i > 0 && rows.getChildAt(i).getBackground() != null ? "  <- open" : ""));
        }
        View mode = ((Spinner) activity.findViewById(R.id.spinner_header)).getSelectedView();
        System.out.println("== Feed: " + ((TextView) mode.findViewById(android.R.id.text1)).getText()
                + " / " + ((TextView) mode.findViewById(android.R.id.text2)).getText()
                + " (" + (feed.getAdapter().getItemCount() - 1) + " posts loaded, on screen:)");
        for (int i = 0; i < feed.getChildCount(); i++) {
            View title = feed.getChildAt(i).findViewById(R.id.tvPostTitle);
            if (title != null) System.out.println("  " + ((TextView) title).getText());
        }
    }
}
