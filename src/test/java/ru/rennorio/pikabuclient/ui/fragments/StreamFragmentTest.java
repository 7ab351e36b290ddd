/*
 * Drives MainActivity through its drawer, mode spinner, search, tag dialogs, paging and restarts,
 * and checks which post titles each feed shows. start() builds the activity and delivers the
 * section intent it starts for itself. Drawer taps and searches start MainActivity the same way,
 * and deliver() hands each intent to the running instance. Feed pages load on a background thread,
 * so waitFeed polls the fragment's items while stepping the main looper's clock. tearDown waits
 * for loading to stop, so no late result leaks into the next test.
 */
package ru.rennorio.pikabuclient.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.data.TestSingletons;
import ru.rennorio.pikabuclient.data.api.model.PostItem;
import ru.rennorio.pikabuclient.ui.ImageBrowsingActivityTest;
import ru.rennorio.pikabuclient.ui.MainActivity;

/**
 * The feeds as the app joins them: MainActivity started through the manifest, its drawer
 * (NavigationFragment) opening StreamFragment2 / TagsFragment, against the site stand-in
 * (stubs/site, pages of 3 posts).
 */
@RunWith(RobolectricTestRunner.class)
public class StreamFragmentTest {

    /**
     * Replaced by start(), so it always refers to the current activity instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Resets the site state before each test.
        TestSingletons.freshSite(false);
        // deliver() takes the next started intent as it is, with no skipping of componentless
        // intents as ProfileTest's open() does, so the storage permission is granted before the
        // activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
    }

    private void start() {
        // create, start and resume run here.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        deliver();
    }

    /** The drawer opens a section by starting MainActivity (single top): the running one gets the intent. */
    private void deliver() {
        // Hands over the most recent started intent; if none was started, null would be passed.
        controller.newIntent(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Unchecked cast: whatever fragment sits in the container is treated as a post feed.
     */
    private StreamFragment<PostItem> feed() {
        return (StreamFragment<PostItem>) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Runs the main thread and its clock until the feed holds these posts (its loader works in the background). */
    private void assertFeed(String tag, String... titles) throws InterruptedException {
        // The list's equals is the stop condition, so the wait ends only on an exact match. On
        // timeout, the assertion reports the last titles seen.
        assertEquals(Arrays.asList(titles), waitFeed(tag, Arrays.asList(titles)::equals));
    }

    private List<String> waitFeed(String tag, Predicate<List<String>> done) throws InterruptedException {
        List<String> shown = new ArrayList<>();
        // Polls for up to 20 s, sleeping 20 ms between rounds so the loader thread can progress.
        for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(20)) {
            // Advances the looper clock by 50 ms, so delayed main-thread tasks run as well as due
            // ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            shown.clear();
            for (PostItem post : feed().items) shown.add(post.getTitle().trim()); // the "[моё]" mark leaves a space
            // && binds before ||, so the loop stops when the tag matches and the predicate holds,
            // or when the deadline passes.
            if (tag.equals(feed().getTag()) && done.test(shown) || System.currentTimeMillis() > end) break;
        }
        // A wrong screen fails here on its tag, before any title comparison.
        assertEquals(tag, feed().getTag());
        return shown;
    }

    /** The drawer's rows: the one child of the drawer list (the fragment's view). */
    private ViewGroup drawerRows() {
        // The navigator container holds the fragment's view as its only child, and that view holds
        // the rows.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.navigator_fragment)).getChildAt(0);
    }

    private View drawerRow(String title) {
        ViewGroup rows = drawerRows();
        // Child 0 is never compared; each later child is matched by the text of its titleText
        // view.
        for (int i = 1; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.titleText)).getText().toString().equals(title)) return rows.getChildAt(i);
        }
        // Reached when no row has this exact title.
        throw new AssertionError("no drawer row " + title);
    }

    private Spinner modes() {
        return activity.findViewById(R.id.spinner_header);
    }

    private RecyclerView list() {
        return activity.findViewById(android.R.id.list);
    }

    @After
    public void tearDown() throws InterruptedException {
        // lets the last load end: its result would otherwise reach the next test's main looper
        for (int i = 0, quiet = 0; quiet < 5 && i < 400; i++, quiet = feed() != null && feed().isLoading() ? 0 : quiet + 1) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    @Test
    public void startsOnHotAndItsSpinnerSwitchesMode() throws InterruptedException {
        assertFeed("HOT", "Кот и пёс делят диван", "Подборка за неделю", "Как я чинил соседу интернет");
        // Mode 1 of Hot gives another order and a post that mode 0 did not show.
        modes().setSelection(1);
        assertFeed("HOT", "Как я чинил соседу интернет", "Кот и пёс делят диван", "Сделал полку из старых лыж");
    }

    @Test
    public void drawerRowOpensItsFeed() throws InterruptedException {
        // The rows view has no id and no background of its own.
        assertEquals(View.NO_ID, drawerRows().getId()); // the layout's id and background stay on the drawer list
        assertNull(drawerRows().getBackground());
        drawerRow("Лучшее").performClick();
        deliver();
        // Best has four modes, and index 3 is the all-time one.
        assertEquals(4, modes().getAdapter().getCount());
        modes().setSelection(3); // of all time
        assertFeed("BEST", "Лучший кот всех времён", "Как мы ехали на Байкал три тысячи километров", "Кот и пёс делят диван");
        drawerRow("Свежее").performClick();
        deliver();
        assertFeed("FRESH", "Спорное мнение о погоде", "Как я чинил соседу интернет", "Кот и пёс делят диван");
        drawerRow("Обсуждаемое").performClick();
        deliver();
        assertFeed("DISPUTED", "Как мы ехали на Байкал три тысячи километров", "Как я чинил соседу интернет", "Кот и пёс делят диван");
        drawerRow("Авторское").performClick();
        deliver();
        assertFeed("AUTHORS", "Сделал полку из старых лыж");
        drawerRow("Теги").performClick();
        deliver();
        // Before any tag is chosen, the tags feed holds no posts.
        assertFeed("TAGS");
        assertEquals("Теги", ((TextView) activity.findViewById(R.id.header_text)).getText().toString());
    }

    @Test
    public void nextPageLoadsAtTheEndOfTheList() throws InterruptedException {
        assertFeed("HOT", "Кот и пёс делят диван", "Подборка за неделю", "Как я чинил соседу интернет");
        // Bringing the list's end into view makes the feed ask for the next page; more than one
        // page may arrive, so only the first six titles are compared.
        list().smoothScrollToPosition(3);
        // the second page follows (and the third, while the end stays near)
        assertEquals(Arrays.asList("Кот и пёс делят диван", "Подборка за неделю", "Как я чинил соседу интернет",
                "Котик ловит лазер", "Пляжный сезон открыт", "Сделал полку из старых лыж"),
                waitFeed("HOT", shown -> shown.size() >= 6).subList(0, 6));
    }

    @Test
    public void nextPageAfterTheScreenComesBackIsTheSecond() throws InterruptedException {
        assertFeed("HOT", "Кот и пёс делят диван", "Подборка за неделю", "Как я чинил соседу интернет");
        controller.pause().stop().restart().resume(); // the loader hands its result to the started screen again
        // The same call the list end makes for the next page. Getting page 2 here shows that the
        // page count survived the stop and restart.
        feed().requestLoad(false, false);
        assertFeed("HOT", "Кот и пёс делят диван", "Подборка за неделю", "Как я чинил соседу интернет",
                "Котик ловит лазер", "Пляжный сезон открыт", "Сделал полку из старых лыж");
    }

    @Test
    public void pullToRefreshReloadsFromTheFirstPage() throws Exception {
        assertFeed("HOT", "Кот и пёс делят диван", "Подборка за неделю", "Как я чинил соседу интернет");
        feed().requestLoad(false, false); // the second page, as at the end of the list
        assertFeed("HOT", "Кот и пёс делят диван", "Подборка за неделю", "Как я чинил соседу интернет",
                "Котик ловит лазер", "Пляжный сезон открыт", "Сделал полку из старых лыж");
        // a pull ends in the layout's refresh listener (after an animation the host never draws)
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        // Only the first page remains: the refresh replaces the list instead of appending to it.
        assertFeed("HOT", "Кот и пёс делят диван", "Подборка за неделю", "Как я чинил соседу интернет");
    }

    @Test
    public void searchOpensTheSearchFeed() throws InterruptedException {
        assertFeed("HOT", "Кот и пёс делят диван", "Подборка за неделю", "Как я чинил соседу интернет");
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("кот", true);
        deliver();
        assertFeed("Search: кот", "Как я чинил соседу интернет", "Кот и пёс делят диван", "Как приучить кота к когтеточке");
    }

    @Test
    public void tagChosenFromAPostOpensTheTagFeed() throws InterruptedException {
        assertFeed("HOT", "Кот и пёс делят диван", "Подборка за неделю", "Как я чинил соседу интернет");
        // Tapping the tags line of the first row shows the "Tags" dialog fragment.
        list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvTags).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment tags = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Tags");
        ((AlertDialog) tags.getDialog()).getListView().performItemClick(null, 0, 0); // котики
        // Choosing a tag starts the tags section, delivered like a drawer section.
        deliver();
        assertFeed("TAGS", "Лучший кот всех времён", "Кот и пёс делят диван", "Подборка за неделю");

        // a second tag from the toolbar's popular tags is shown at once, then removed in the spinner
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add_tag, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView popular = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // Blocks until the list of popular tags has arrived.
        ImageBrowsingActivityTest.await(() -> popular.getCount() > 0); // the site's list arrives in the background
        popular.performItemClick(null, 1, 1); // фото
        // The feed reloads for both chosen tags.
        assertFeed("TAGS", "Лучший кот всех времён", "Сделал полку из старых лыж", "Утро на озере");
        Spinner spinner = modes();
        // The spinner holds one entry per chosen tag.
        assertEquals(2, spinner.getCount());
        // The dropdown view of entry 1 is built here, and its tag_action button removes that tag.
        spinner.getAdapter().getDropDownView(1, null, spinner).findViewById(R.id.tag_action).performClick();
        assertFeed("TAGS", "Лучший кот всех времён", "Кот и пёс делят диван", "Подборка за неделю");
        assertEquals(1, spinner.getCount());
        // The remaining tag is the selected one, and the feed is back to its posts.
        assertEquals("котики", ((TextView) spinner.getSelectedView().findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void savedSectionIsRestoredOnTheNextStart() throws InterruptedException {
        drawerRow("Свежее").performClick();
        deliver();
        assertFeed("FRESH", "Спорное мнение о погоде", "Как я чинил соседу интернет", "Кот и пёс делят диван");
        // The old instance is destroyed; start() then builds a new one in the same application, so
        // the stored section carries over.
        controller.pause().stop().destroy();
        start();
        assertFeed("FRESH", "Спорное мнение о погоде", "Как я чинил соседу интернет", "Кот и пёс делят диван");
        // The restored section's drawer row has a background, unlike the bare rows view checked in
        // drawerRowOpensItsFeed.
        assertNotNull(drawerRow("Свежее").getBackground()); // highlighted
    }
}
