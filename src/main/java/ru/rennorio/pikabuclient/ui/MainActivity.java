/*
 * Main screen with a navigation drawer, a toolbar and one content container. On a fresh launch it
 * chooses the first content from intent extras or lets the navigation presenter restore the last
 * section, and each later intent goes through onNewIntent. showPartition maps a partition key to a
 * fragment, usually a stream fragment built from a NavSection of labelled URLs, and closes the
 * drawer. The back-stack count drives both the toolbar icon and what back does. Between onStart
 * and onStop the activity is registered on the bus so it can show an update dialog.
 */
package ru.rennorio.pikabuclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import ru.rennorio.pikabuclient.MainApplication;
import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.bus.SearchEvent;
import ru.rennorio.pikabuclient.bus.TitleUrlEvent;
import ru.rennorio.pikabuclient.data.api.ApiUtils;
import ru.rennorio.pikabuclient.data.api.PikabuApi;
import ru.rennorio.pikabuclient.data.api.model.Tag;
import ru.rennorio.pikabuclient.data.nav.NavItem;
import ru.rennorio.pikabuclient.data.nav.NavSection;
import ru.rennorio.pikabuclient.data.prefs.SharedPrefs;
import ru.rennorio.pikabuclient.navigation.NavigationFragment;
import ru.rennorio.pikabuclient.navigation.NavigationPresenter;
import ru.rennorio.pikabuclient.navigation.NavigationSection;
import ru.rennorio.pikabuclient.services.CheckNewVersionService;
import ru.rennorio.pikabuclient.storagefeed.StorageFeedFragment;
import ru.rennorio.pikabuclient.ui.dialogs.AppUpdateDialog;
import ru.rennorio.pikabuclient.ui.fragments.ProfileFragment;
import ru.rennorio.pikabuclient.ui.fragments.StreamFragment2;
import ru.rennorio.pikabuclient.ui.fragments.TagsFragment;
import ru.rennorio.pikabuclient.util.UrlUtils;

public class MainActivity extends BaseActivity implements ToolbarHost {

  /**
   * Static, so it keeps its value across activity recreation for the whole process. A rotated or
   * relaunched activity therefore does not schedule a second check.
   */
  private static boolean firstLaunch = true;
  /**
   * Bound to the main looper, so the delayed version check runs on the UI thread.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  @BindView(R.id.drawerLayout) DrawerLayout drawerLayout;
  @BindView(R.id.container) FrameLayout container;
  @BindView(R.id.toolbar) Toolbar toolbar;
  /**
   * bus, api and preferences are package-private so the injector can assign them directly.
   */
  Bus bus;

  PikabuApi api;

  SharedPrefs preferences;

  private Unbinder unbinder;
  /**
   * True from the first back press until the 2000 ms reset runs.
   */
  private boolean backPressedOnce;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTranslucentStatusBar(true);
    setContentView(R.layout.activity_main);
    // Fills bus, api and preferences; onStart uses bus, so this must stay in onCreate.
    MainApplication.getAppComponent().inject(this);
    // Must follow setContentView so the views exist, and must precede the toolbar calls below,
    // which need the bound field.
    unbinder = ButterKnife.bind(this);

    // Uses the same back-stack count > 0 test as updateNavigationIcon, so the icon shown and the action
    // taken stay in step.
    toolbar.setNavigationOnClickListener(v -> {
      if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
        getSupportFragmentManager().popBackStack();
      } else if (!drawerLayout.isDrawerOpen(Gravity.START)) {
        openDrawer();
      }
    });

    // Sets the icon once for the state present at creation.
    updateNavigationIcon();

    // Registered with addOnBackStackChangedListener so the icon is recomputed later too, not only by the call above.
    getSupportFragmentManager().addOnBackStackChangedListener(this::updateNavigationIcon);

    // On recreation the fragment manager restores the previous fragments itself, so no navigation
    // is triggered here.
    if (savedInstanceState == null) {
      // The layout must contain the navigation fragment under this id; otherwise the cast target
      // is null and the call fails.
      NavigationPresenter presenter =
          (NavigationPresenter) ((NavigationFragment) getSupportFragmentManager().findFragmentById(R.id.navigator_fragment)).getPresenter();
      Intent startIntent = getIntent();
      // Only the storage value of the launch extra is handled. Any other value leaves the content
      // empty, because restoreNavigation is skipped too.
      if (startIntent != null && startIntent.hasExtra("ru.rennorio.pikabuclient.MainActivity.ACTION_LAUNCH_PARTITION")) {
        if ("ru.rennorio.pikabuclient.MainActivity.KEY_SHOW_STORAGE".equals(
            startIntent.getStringExtra("ru.rennorio.pikabuclient.MainActivity.ACTION_LAUNCH_PARTITION"))) {
          presenter.navigateTo(NavigationSection.ShowStorage);
        }
      } else if (startIntent != null && startIntent.hasExtra("ru.rennorio.pikabuclient.MainActivity.ACTION_SHOW_PARTITION")) {
        showPartition(startIntent, startIntent.getStringExtra("ru.rennorio.pikabuclient.MainActivity.ACTION_SHOW_PARTITION"));
      } else {
        // Reached when neither extra is present, including when the intent has no extras at all.
        presenter.restoreNavigation();
      }
    }
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Replacing the stored intent makes later getIntent calls see this intent, not the one that
    // created the activity.
    this.setIntent(intent);
    if (intent.hasExtra("ru.rennorio.pikabuclient.MainActivity.ACTION_OPEN_DRAWER")) {
      openDrawer();
    }
    // Called even when the extra is absent. getStringExtra then returns null, no branch matches,
    // and nothing changes.
    showPartition(intent, intent.getStringExtra("ru.rennorio.pikabuclient.MainActivity.ACTION_SHOW_PARTITION"));
  }

  @Override protected void onStart() {
    super.onStart();
    bus.register(this);
    // Check for a new version only once per process, shortly after the first start
    if (firstLaunch) {
      // The check is delayed 5000 ms after the first start.
      handler.postDelayed(() -> CheckNewVersionService.startVersionCheck(this), 5000);
    }
    // Cleared on every start, so only the first start in the process schedules the check.
    firstLaunch = false;
  }

  @Override protected void onStop() {
    super.onStop();
    // Paired with bus.register(this) in onStart; keep the two calls in matching lifecycle callbacks.
    bus.unregister(this);
  }

  /**
   * Compares showPartition with each key in turn. A matching branch replaces the container content
   * under a fixed tag and closes the drawer. A null or unknown key changes nothing, and so do the
   * comments and messages keys.
   */
  private void showPartition(Intent startIntent, String showPartition) {
    if ("ru.rennorio.pikabuclient.MainActivity.KEY_SHOW_HOT".equals(showPartition)) {
      // Example: the hot key gives a section named HOT with two items sharing the hot label, one
      // whose URL gets parameter f set to act and one with f set to time.
      final NavSection section = new NavSection("HOT", 0, true);
      String partition = getString(R.string.partition_hot);
      section.add(new NavItem(partition, getString(R.string.actions_hot_by_actuality),
          UrlUtils.appendParam("https://pikabu.ru/?", "f", "act")));
      section.add(new NavItem(partition, getString(R.string.actions_hot_by_time),
          UrlUtils.appendParam("https://pikabu.ru/?", "f", "time")));
      // The tag equals the section name, so a fragment shown later under the same key can be found
      // under the same tag.
      replaceFragment(StreamFragment2.newInstance(section), "HOT");
      closeDrawer();
    } else if ("ru.rennorio.pikabuclient.MainActivity.KEY_SHOW_BEST".equals(showPartition)) {
      final NavSection section = new NavSection("BEST", 0, true);
      String partition = getString(R.string.partition_best);
      section.add(new NavItem(partition, getString(R.string.actions_best_in_24),
          "https://pikabu.ru/best?"));
      section.add(new NavItem(partition, getString(R.string.actions_best_of_week),
          "https://pikabu.ru/best/week?"));
      section.add(new NavItem(partition, getString(R.string.actions_best_of_month),
          "https://pikabu.ru/best/month?"));
      section.add(new NavItem(partition, getString(R.string.actions_best_of_all_time),
          "https://pikabu.ru/best/all?"));
      replaceFragment(StreamFragment2.newInstance(section), "BEST");
      closeDrawer();
    } else if ("ru.rennorio.pikabuclient.MainActivity.KEY_SHOW_FRESH".equals(showPartition)) {
      final NavSection section = new NavSection("FRESH", 0, true);
      String partition = getString(R.string.partition_fresh);
      section.add(new NavItem(partition, getString(R.string.actions_fresh), "https://pikabu.ru/new?"));
      replaceFragment(StreamFragment2.newInstance(section), "FRESH");
      closeDrawer();
    } else if ("ru.rennorio.pikabuclient.MainActivity.KEY_SHOW_AUTHORS".equals(showPartition)) {
      final NavSection section = new NavSection("AUTHORS", 0);
      String partition = getString(R.string.actions_authors);
      section.add(new NavItem(partition, getString(R.string.actions_authors),
          "https://pikabu.ru/search.php?n=16?"));
      replaceFragment(StreamFragment2.newInstance(section), "AUTHORS");
      closeDrawer();
    } else if ("ru.rennorio.pikabuclient.MainActivity.KEY_SHOW_TAG".equals(showPartition)) {
      Tag tag = null;
      // Without the data extra, or with a null value in it, the tags screen opens with no preset
      // tag.
      if (startIntent.hasExtra("ru.rennorio.pikabuclient.MainActivity.EXTRA_KEY_DATA")) {
        tag = startIntent.getParcelableExtra("ru.rennorio.pikabuclient.MainActivity.EXTRA_KEY_DATA");
      }
      replaceFragment((tag == null) ? TagsFragment.newInstance() : TagsFragment.newInstance(tag), "TAGS");
      closeDrawer();
    } else if ("ru.rennorio.pikabuclient.MainActivity.KEY_SHOW_STORAGE".equals(showPartition)) {
      replaceFragment(StorageFeedFragment.newInstance(), "OFFLINE");
      closeDrawer();
    } else if ("ru.rennorio.pikabuclient.MainActivity.KEY_SHOW_DISCUSSED".equals(showPartition)) {
      final NavSection section = new NavSection("DISPUTED", 0, true);
      String partition = getString(R.string.actions_disputed);
      section.add(new NavItem(partition, getString(R.string.actions_disputed), "https://pikabu.ru/disputed?"));
      replaceFragment(StreamFragment2.newInstance(section), "DISPUTED");
      closeDrawer();
    } else if ("ru.rennorio.pikabuclient.MainActivity.KEY_SHOW_USER_PROFILE".equals(showPartition)) {
      replaceFragment(new ProfileFragment(), "ProfileFragment");
      closeDrawer();
    } else if ("ru.rennorio.pikabuclient.MainActivity.KEY_MAIN_SHOW_PROFILE_SAVED".equals(showPartition)) {
      final NavSection section = new NavSection("MY_SAVED", R.drawable.ic_saved);
      String partition = getString(R.string.saved);
      section.add(new NavItem(partition, getString(R.string.saved), "https://pikabu.ru/index.php?cmd=saved&"));
      replaceFragment(StreamFragment2.newInstance(section), "MY_SAVED");
      closeDrawer();
    } else if ("ru.rennorio.pikabuclient.MainActivity.KEY_MAIN_SHOW_PROFILE_SCORES".equals(showPartition)) {
      final NavSection section = new NavSection("MY_SCORES", 0);
      String partition = getString(R.string.scores);
      section.add(
          new NavItem(partition, getString(R.string.liked), "https://pikabu.ru/index.php?cmd=interested&"));
      section.add(
          new NavItem(partition, getString(R.string.not_liked), "https://pikabu.ru/index.php?cmd=not-interested&"));
      replaceFragment(StreamFragment2.newInstance(section), "MY_SCORES");
      closeDrawer();
    } else if ("ru.rennorio.pikabuclient.MainActivity.KEY_MAIN_SHOW_PROFILE_STRAWBERRY".equals(showPartition)) {
      final NavSection section = new NavSection("MY_16", 0);
      String partition = getString(R.string.strawberry);
      section.add(new NavItem(partition, getString(R.string.actions_best),
          "https://pikabu.ru/search.php?n=32&st=2&r=3?"));
      section.add(
          new NavItem(partition, getString(R.string.actions_fresh), "https://pikabu.ru/search.php?n=32&r=3?"));
      replaceFragment(StreamFragment2.newInstance(section), "MY_16");
      closeDrawer();
    } else if ("ru.rennorio.pikabuclient.MainActivity.KEY_MAIN_SHOW_PROFILE_NEWS".equals(showPartition)) {
      final NavSection section = new NavSection("MY_NEWS", 0);
      String partition = getString(R.string.news);
      section.add(new NavItem(partition, getString(R.string.news), "https://pikabu.ru/profile.php?"));
      replaceFragment(StreamFragment2.newInstance(section), "MY_NEWS");
      closeDrawer();
    } else if ("ru.rennorio.pikabuclient.MainActivity.KEY_MAIN_SHOW_PROFILE_FEED".equals(showPartition)) {
      final NavSection section = new NavSection("MY_FEED", 0);
      String partition = getString(R.string.feed);
      section.add(new NavItem(partition, getString(R.string.feed_all), "https://pikabu.ru/subs?"));
      section.add(
          new NavItem(partition, getString(R.string.feed_users), "https://pikabu.ru/subs?st=1&r=1"));
      section.add(
          new NavItem(partition, getString(R.string.feed_tags), "https://pikabu.ru/subs?st=2&r=1"));
      section.add(new NavItem(partition, getString(R.string.feed_communities),
          "https://pikabu.ru/subs?st=4&r=1"));
      replaceFragment(StreamFragment2.newInstance(section), "MY_FEED");
      closeDrawer();
    } else if ("ru.rennorio.pikabuclient.MainActivity.KEY_MAIN_SHOW_PROFILE_COMMENTS".equals(showPartition)) {
    } else if ("ru.rennorio.pikabuclient.MainActivity.KEY_MAIN_SHOW_PROFILE_MESSAGES".equals(showPartition)) {
    } else if ("ru.rennorio.pikabuclient.MainActivity.KEY_MAIN_SHOW_SEARCH".equals(showPartition)) {
      // For this key the data extra must hold the search event; data is used below with no null
      // check.
      SearchEvent data = startIntent.getParcelableExtra("ru.rennorio.pikabuclient.MainActivity.EXTRA_KEY_DATA");

      // The same title is both the section name and the fragment tag, so searches for one query
      // share a tag.
      String title = "Search: " + data.getQuery();
      final NavSection section = new NavSection(title, 0, false);
      section.add(new NavItem(data.getQuery(), data.getQuery(),
          ApiUtils.searchUrl(data.getQuery()).toString()));
      replaceFragment(StreamFragment2.newInstance(section), title);
      closeDrawer();
    }
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The menu key opens the drawer and is consumed, so the superclass never sees it.
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      openDrawer();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Runs once per activity, which matches unbind's single-use rule.
    unbinder.unbind();
  }

  @Override
  public void onBackPressed() {
    // Back is handled in this order: the drawer first, then the back-stack count > 0 case, and last a
    // double press to exit.
    if (drawerLayout.isDrawerOpen(Gravity.START)) {
      drawerLayout.closeDrawer(Gravity.START);
    } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
      getSupportFragmentManager().popBackStack();
    } else if (backPressedOnce) {
      super.onBackPressed();
    } else {
      // Example: a press at 0 s shows the toast, and a second press at 1.5 s reaches
      // super.onBackPressed. A second press at 2.5 s instead shows the toast again, because the
      // flag has been reset.
      backPressedOnce = true;
      Toast.makeText(this, getString(R.string.str_double_back_to_exit), Toast.LENGTH_SHORT)
          .show();
      // Created inside onBackPressed, which runs on the main thread, so the reset lambda runs
      // there too.
      new Handler().postDelayed(() -> backPressedOnce = false, 2000);
    }
  }

  @Override protected boolean hasOwnTheme() {
    // Returning false makes BaseActivity pick the day or night theme for this screen.
    return false;
  }

  @Override public Toolbar getToolbar() {
    // Returns the bound toolbar; it is null after onDestroy has unbound the views.
    return toolbar;
  }

  @Subscribe
  public void onNewAppVersionAppear(TitleUrlEvent event) {
    // Delivered only while registered, between onStart and onStop; an event posted while the
    // activity is stopped does not reach it.
    AppUpdateDialog.show(getSupportFragmentManager(), preferences, event.title, event.url);
  }

  private void openDrawer() {
    // Calls openDrawer(START) only when isDrawerOpen(START) is false, so openDrawer may be called repeatedly.
    if (!drawerLayout.isDrawerOpen(Gravity.START)) {
      drawerLayout.openDrawer(Gravity.START);
    }
  }

  private void closeDrawer() {
    // Calls closeDrawer(START) only when isDrawerOpen(START) is true, mirroring openDrawer.
    if (drawerLayout.isDrawerOpen(Gravity.START)) {
      drawerLayout.closeDrawer(Gravity.START);
    }
  }

  /**
   * Back arrow when the back-stack count > 0, menu icon otherwise; the toolbar click handler uses the same
   * test.
   */
  private void updateNavigationIcon() {
    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
      toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
    } else {
      toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
    }
  }

  private void replaceFragment(Fragment fragment, String tag) {
    // The transaction is not added to the back stack. Switching partitions therefore leaves the
    // back-stack count, the navigation icon and back handling as they were.
    getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, tag).commit();
  }
}
