/*
 * Exercises the settings screen by tapping real rows of SettingsActivity and choosing items in the
 * list dialogs they open. Each test then checks the effect elsewhere in the app: the theme of a
 * new MainActivity, the text size of a post row built from a fetched feed, the posts cache after a
 * clear, and the licences screen compared with the files in the assets folder. Setup builds a
 * fresh site and then the activity. Teardown resets RxJavaPlugins, because one test replaces the
 * computation scheduler. The main looper is idled after each tap so that dialogs and posted UI
 * work have run before they are checked.
 */
package ru.rennorio.pikabuclient.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import ru.rennorio.pikabuclient.MainApplication;
import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.data.TestSingletons;
import ru.rennorio.pikabuclient.data.adapter.PostListAdapter;
import ru.rennorio.pikabuclient.data.api.model.PostItem;
import ru.rennorio.pikabuclient.data.cache.DatabaseHelper;
import ru.rennorio.pikabuclient.data.cache.PostsTable;
import ru.rennorio.pikabuclient.data.loader.PostsLoader;
import ru.rennorio.pikabuclient.data.prefs.AppSettings;
import ru.rennorio.pikabuclient.licenses.LicensesActivity;
import ru.rennorio.pikabuclient.ui.MainActivity;
import ru.rennorio.pikabuclient.ui.controls.ClickableLinksTextView;
import ru.rennorio.pikabuclient.util.AndroidUtils;
import ru.rennorio.pikabuclient.util.UrlUtils;

/** The settings screen's jobs as SettingsActivity, its fragment, presenter and dialogs join them, over the site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static final String HOT = UrlUtils.appendParam("https://pikabu.ru/?", "f", "act");
    private SettingsActivity activity;

    @Before
    public void setUp() {
        // Runs before the activity is built, so the activity gets the fresh shared instances.
        TestSingletons.freshSite(false);
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Undoes the trampoline scheduler set by the licences test so it does not leak into other
        // tests.
        RxJavaPlugins.reset();
    }

    private void idle() {
        // Runs everything queued on the main looper, such as dialog shows and click results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a settings row, then the item `which` of the list dialog it opened (by fragment tag). */
    private void choose(int row, String dialogTag, int which) {
        activity.findViewById(row).performClick();
        // The dialog fragment is shown through a transaction, so the looper must run before
        // findFragmentByTag can see it.
        idle();
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialogTag)).getDialog();
        // Some rows open a platform AlertDialog and others a support one, so both types are
        // handled to reach the list.
        ListView list = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getListView()
                : ((android.support.v7.app.AlertDialog) dialog).getListView();
        // Passing which as both the position and the id imitates a tap on that row of the list.
        list.performItemClick(null, which, which);
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<PostItem> hotFeed() throws Exception {
        // Fetches the first hot page the way the feed loader does, with the activity as context.
        PostsLoader loader = new PostsLoader(activity);
        loader.setQuery(HOT);
        return loader.fetchPage(loader.buildUrl(1));
    }

    /** Stands in for the restart: the real one ends the process (System.exit). */
    @Implements(AndroidUtils.class)
    public static class ShadowRestart {
        /**
         * Counts the calls instead of ending the process; the test that reads it sets it to 0
         * first, because it is static and outlives single tests.
         */
        static int restarts;

        @Implementation
        protected static void restartApp(Context context) {
            restarts++;
        }
    }

    @Test
    @Config(shadows = ShadowRestart.class, instrumentedPackages = "ru.rennorio.pikabuclient.util")
    public void nightModeSwitchesTheThemeAfterRestart() {
        ShadowRestart.restarts = 0;
        // Before the change, the activity uses the default theme and the row label shows the
        // default theme's name.
        assertEquals(R.style.Theme_PikabuDefault, (int) shadowOf(activity).callGetThemeResId());
        assertEquals(activity.getString(R.string.default_theme), text(R.id.change_theme_label));

        // Item 1 of the theme chooser is night mode. The choice must save the setting and ask for
        // exactly one restart.
        choose(R.id.settings_theme, "theme-chooser", 1);

        assertEquals(1, ShadowRestart.restarts);
        assertTrue(AppSettings.getInstance(activity).isNightMode());
        // A MainActivity built now plays the app after the restart, and it must read the saved
        // night setting when choosing its theme.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.style.Theme_PikabuNight, (int) shadowOf(restarted).callGetThemeResId());
    }

    @Test
    public void postTextSizeReachesThePostRow() throws Exception {
        // Item 3 of the size dialog is the extra-large size, which the summary text confirms.
        choose(R.id.settings_post_text_size, "PostTextSizeDialog", 3);
        assertEquals(activity.getString(R.string.xlarge), text(R.id.settings_post_text_size_summary));

        List<PostItem> posts = hotFeed();
        PostListAdapter adapter = new PostListAdapter(activity, MainApplication.getAppComponent().getBus(), posts, null, false);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // View type 1 gives a post row with a contentRoot container.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 1);
        // Position 2 of the hot feed is post 101, the post whose first content child is a text
        // body.
        adapter.bindViewHolder(row, 2);
        assertEquals(101, posts.get(2).getId());
        TextView body = (TextView) ((ViewGroup) row.itemView.findViewById(R.id.contentRoot)).getChildAt(0);
        assertTrue(body instanceof ClickableLinksTextView);
        // Extra large must give 20 sp, converted to pixels with the current display metrics; the
        // 0.01 delta absorbs float rounding.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, activity.getResources().getDisplayMetrics()),
                body.getTextSize(), 0.01f);
    }

    @Test
    public void clearCacheEmptiesThePostsCache() throws Exception {
        PostsTable cache = DatabaseHelper.getPostsTable(activity);
        // The cache is filled first and checked to hold the feed, so the null at the end proves
        // the clear removed it.
        cache.savePosts(HOT, hotFeed(), new Date());
        assertNotNull(cache.loadPosts(HOT));

        // the clear runs on the io scheduler (Glide wants a background thread), the message on the main thread
        activity.findViewById(R.id.settings_view_clear_cache).performClick();
        View message = null;
        // Polls for up to 10 seconds, idling the main looper every 20 ms, because the snackbar
        // appears only after the background clear ends. If it never appears, message stays null
        // and the cast below throws.
        for (long end = System.currentTimeMillis() + 10000; message == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            message = activity.findViewById(R.id.snackbar_text);
        }

        assertEquals(activity.getString(R.string.cache_cleared), ((TextView) message).getText().toString());
        assertNull(cache.loadPosts(HOT));
    }

    @Test
    public void licencesScreenListsTheShippedLicencesAndShowsOne() throws Exception {
        // Runs computation-scheduler work at once on the calling thread, so the licences list
        // loads during idle rather than on another thread.
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
        activity.findViewById(R.id.settings_open_source_licenses).performClick();
        // The click only starts an intent. The test takes it from the shadow and builds the
        // licences activity with it.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(LicensesActivity.class.getName(), opened.getComponent().getClassName());

        LicensesActivity licences = Robolectric.buildActivity(LicensesActivity.class, opened).setup().get();
        idle();
        RecyclerView list = licences.findViewById(R.id.recycler_view);
        // The RecyclerView lays out no rows until it is measured and laid out. A 480 by 10000
        // pixel area is used so that every row is created and the child count matches the list.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 10000);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            shown.add(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        // The path is relative to the module directory the test runs from. Once sorted, the file
        // names must equal the shown titles in the same order.
        String[] shipped = new File("src/main/assets/licenses").list();
        Arrays.sort(shipped);
        assertEquals(Arrays.asList(shipped), shown);

        // Opens the Otto licence by tapping its row; the index comes from the titles read above.
        list.getChildAt(shown.indexOf("Otto")).performClick();
        idle();
        String licence = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        // Every line of the shipped file must appear in the dialog text, and the line itself is
        // the failure message.
        for (String line : Files.readAllLines(new File("src/main/assets/licenses/Otto").toPath()))
            assertTrue(line, licence.contains(line));
    }
}
