/*
 * Shows a paged post stream for one NavSection of modes. The chosen mode's url becomes the
 * PostsLoader query. The mode index comes from saved instance state, or on a fresh start from
 * SharedPrefs under the section key. The user changes it with a toolbar spinner, or a plain header
 * title is shown when there is only one mode. For the MY_SAVED section, the modes are rebuilt from
 * favorite categories fetched through the api and cached in instance state. The fragment listens
 * on the bus from onStart to onStop to refresh favorite state, and asks for further pages from a
 * scroll listener and from the list footer's load-more action.
 */
package ru.rennorio.pikabuclient.ui.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.Locale;

import ru.rennorio.pikabuclient.MainApplication;
import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.bus.FavoriteEvent;
import ru.rennorio.pikabuclient.data.adapter.PostAdapter;
import ru.rennorio.pikabuclient.data.adapter.PostListAdapter;
import ru.rennorio.pikabuclient.data.adapter.SpinnerItemAdapter;
import ru.rennorio.pikabuclient.data.api.PikabuApi;
import ru.rennorio.pikabuclient.data.api.exception.ApiException;
import ru.rennorio.pikabuclient.data.api.exception.MessageException;
import ru.rennorio.pikabuclient.data.api.model.FavoriteCategory;
import ru.rennorio.pikabuclient.data.api.model.PostItem;
import ru.rennorio.pikabuclient.data.loader.PagedLoader;
import ru.rennorio.pikabuclient.data.loader.PostsLoader;
import ru.rennorio.pikabuclient.data.nav.NavItem;
import ru.rennorio.pikabuclient.data.nav.NavSection;
import ru.rennorio.pikabuclient.data.prefs.SharedPrefs;
import ru.rennorio.pikabuclient.ui.dialogs.PostVisibilityModeDialog;
import ru.rennorio.pikabuclient.ui.Analytics;
import ru.rennorio.pikabuclient.ui.ContentHolder;

public class StreamFragment2 extends StreamFragment<PostItem> {

    private static final String STATE_CURRENT_MODE = "STATE_CURRENT_MODE";
    static final String PARAM_MODES_KEY = "key_section_argument";
    PikabuApi api;
    Bus eventBus;

    private NavSection modes;
    private PostListAdapter listAdapter;
    /**
     * Index into modes; it stays -1 until onViewCreated sets it. An index past the end falls back
     * to item 0 in bindModes and getPrefsKey, e.g. a stored 3 with two modes loads item 0.
     */
    private int currentMode = -1;
    /**
     * True only between bindModes arming it and the first spinner callback. That callback then
     * loads the stored mode even though currentMode already equals the position.
     */
    private boolean skipNextSelection = false;
    /**
     * Stays false until bindModes runs. Until then onCreateLoader returns a loader with no query.
     */
    private boolean modesBound = false;
    /**
     * Categories fetched for MY_SAVED. They are kept so that recreation can rebuild the modes from
     * saved state.
     */
    private FavoriteCategory[] favoriteCategories = null;

@Override
    protected PostAdapter createAdapter() {
        // createListAdapter builds the list adapter and keeps it in listAdapter, which favorite updates
        // and paging use.
        return createListAdapter();
    }

    public static StreamFragment2 newInstance(NavSection section) {
        // Rejected because bindModes and getPrefsKey always index item 0 as the fallback, which
        // needs at least one mode.
        if (section == null || section.size() == 0) {
            throw new IllegalStateException("Need to define modes");
        }
        StreamFragment2 fragment = new StreamFragment2();
        Bundle args = new Bundle();
        // The section is wrapped so it can go in as a Serializable. onCreate(Bundle) unwraps it.
        ContentHolder<NavSection> holder = new ContentHolder<>(section);
        args.putSerializable(PARAM_MODES_KEY, holder);
        fragment.setArguments(args);
        return fragment;
    }



    protected PostListAdapter createListAdapter() {
        // The cast throws ClassCastException unless the host activity is an AppCompatActivity.
        listAdapter = new PostListAdapter(((AppCompatActivity) getActivity()), eventBus, items, this, true);
        listAdapter.setLoadMoreAction(nextPageRunnable);
        return listAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() == null) {
            throw new IllegalStateException("Arguments must not be null");
        }

        // Fills api and eventBus. It must run before onStart registers on eventBus.
        MainApplication.getAppComponent().inject(this);
        // Unchecked cast that relies on newInstance having stored a ContentHolder under
        // PARAM_MODES_KEY.
        this.modes = ((ContentHolder<NavSection>) getArguments().getSerializable(PARAM_MODES_KEY)).getContent();


        Analytics.getTracker(getActivity())
                .send(new HitBuilders.EventBuilder()
                        .setCategory("StreamFragment")
                        .setAction(modes.key)
                        .build());
    }

    @Override
    public void onStart() {
        super.onStart();
        // eventBus.register(this) here is paired with eventBus.unregister(this) in onStop(). Keep them balanced.
        eventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        eventBus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Added in onResume() and removed in onPause(). Keep the pair so the view does not keep a
        // stale listener.
        getRecyclerView().addScrollListener(loadMoreScrollListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        getRecyclerView().removeScrollListener(loadMoreScrollListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Saved state wins over preferences, so a rotation keeps the mode that was on screen
            // even if it was never written to prefs.
            currentMode = savedInstanceState.getInt(STATE_CURRENT_MODE, 0);

            // Only the MY_SAVED section uses cached categories. Other sections ignore the key.
            if (savedInstanceState.containsKey("ceched-favorite-categories") && "MY_SAVED".equals(modes.key)) {
                // the restored array may be a plain Parcelable[]
                Parcelable[] cached = savedInstanceState.getParcelableArray("ceched-favorite-categories");
                favoriteCategories = cached != null
                        ? Arrays.copyOf(cached, cached.length, FavoriteCategory[].class)
                        : null;
            }
        } else {
            // Reads the mode last picked in the spinner, which the listener in bindModes stores
            // under the same section key.
            currentMode = preferences.getInt(modes.key, 0);
        }
        // currentMode and favoriteCategories are set before the superclass call, so anything it
        // runs reads the restored values.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is written when the fragment is not attached, so only the superclass state is
        // saved.
        if (isAdded()) {
            outState.putInt(STATE_CURRENT_MODE, currentMode);
            if (favoriteCategories != null) {
                outState.putParcelableArray("ceched-favorite-categories", favoriteCategories);
            }
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();

        final Toolbar toolbar = getToolbar();

        if ("MY_SAVED".equals(modes.key)) {
            if (favoriteCategories != null) {
                modes = buildModes(favoriteCategories);
                bindModes(modes);
            } else {
                // The header shows the saved title while the category request is pending.
                // bindModes replaces it once the categories arrive.
                findHeaderText().setText(getString(R.string.saved));
                api.getFavoriteCategories()
                        .subscribe((list) -> {
                            // Results that arrive while isAdded() is false are dropped.
                            if (isAdded()) {
                                // Kept so onSaveInstanceState(Bundle) can save them and recreation avoids a new
                                // request.
                                favoriteCategories = list.toArray(new FavoriteCategory[list.size()]);
                                modes = buildModes(favoriteCategories);
                                bindModes(modes);
                            }
                        }, (error) -> {
                            if (isAdded()) {
                                // Maps the failure to a message: MessageException gives the
                                // network-problem text, ApiException the API-problem text, and any
                                // other error the unexpected-error text.
                                showEmptyMessage( error instanceof MessageException ? getString(R.string.str_network_problem) : error instanceof ApiException ? getString(R.string.str_api_problem) : getString(R.string.str_unexpected_error) );
                            }
                        });
            }
        } else {
            bindModes(modes);
        }

        // The menu holding the news-visibility action is inflated only for sections that allow
        // hiding news. handleMenuItem handles that action.
        if (modes.isAllowedHideNews) {
            toolbar.inflateMenu(R.menu.web_stream_default);
        }


    }

    private void bindModes(final NavSection sections) {
        // Clamps like getPrefsKey: with three modes and currentMode 5, item 0 is chosen. It is
        // used only as the single-mode header title.
        NavItem selectedItem = (currentMode >= sections.size()) ? sections.get(0) : sections.get(currentMode);

        // set to toolbar
        if (sections.size() > 1) {
            SpinnerItemAdapter spinnerAdapter = new SpinnerItemAdapter(getActivity() , sections);
            final AppCompatSpinner spinner = findHeaderSpinner();
            spinner.setAdapter(spinnerAdapter);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The first callback after the programmatic setSelection below loads the
                    // chosen mode without clearing the items.
                    if (skipNextSelection) {
                        skipNextSelection = false;
                        search(sections.get(position).url);
                        requestLoad(false, true);
                    } else if (currentMode != position) {
                        // Same key that onViewCreated(View, Bundle) reads on a fresh start. buildModes keeps
                        // the section key, so MY_SAVED also shares it.
                        SharedPrefs.getInstance(getActivity())
                                .putInt(sections.key, position);
                        currentMode = position;
                        search(sections.get(position).url);
                        clearItems();
                        reload();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Must be set before setSelection. Otherwise the callback it triggers sees currentMode
            // == position and loads nothing.
            // An index past the end selects item 0, the item loaded above.
            skipNextSelection = true;
            spinner.setSelection(currentMode >= sections.size() ? 0 : currentMode);
        } else {
            findHeaderText().setText(selectedItem.title);
            // getPrefsKey yields the current mode's url.
            search(getPrefsKey());
            requestLoad(false, true);
        }
        // From here on, onCreateLoader(int, Bundle) gives the loader a query.
        modesBound = true;
    }

    /**
     * Turns each favorite category into a mode whose url is the category url. A category "Cats"
     * with count 12 gives the label "Cats (12)". Locale.ROOT keeps the digits ASCII whatever the
     * device locale is.
     */
    private NavSection buildModes(FavoriteCategory[] categories) {
        // Keeps the original section key and icon, so preferences and the MY_SAVED checks still
        // match.
        NavSection categoryModes = new NavSection(modes.key, modes.iconResource);

        final String title = getString(R.string.saved);
        for (FavoriteCategory category : categories) {
            categoryModes.add(new NavItem(title, String.format(Locale.ROOT, "%s (%d)", category.getTitle(), category.getCount()), category.getUrl()));
        }

        return categoryModes;
    }

    @Override
    protected boolean handleMenuItem(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == R.id.action_change_news_visibility) {

            // Changing post visibility needs a logged-in session. Otherwise the user only gets a
            // long toast.
            if (api.isLoggedIn()) {
                PostVisibilityModeDialog.show(getFragmentManager());
            } else {
                Toast.makeText(getActivity(), R.string.str_must_be_logined_to_set_visibility, Toast.LENGTH_LONG).show();
            }
        } else {
            handled = super.handleMenuItem(item);
        }
        return handled;
    }

    @Override
    public Loader<PagedLoader.Result<PostItem>> onCreateLoader(int id, Bundle args) {
        PostsLoader loader = new PostsLoader(getActivity());
        // Before bindModes has run there is no valid mode to query, so the loader is created
        // without one.
        if (modesBound) {
            loader.setQuery(getPrefsKey());
        }
        return loader;
    }

    @Override
    protected String getPrefsKey() {
        // Returns the current mode's url, falling back to the first mode when the index is past
        // the end.
        return currentMode >= modes.size() ? modes.get(0).url : modes.get(currentMode).url;
    }


    @Subscribe
    public void onPostFavoriteEvent(FavoriteEvent event) {
        // listAdapter is null until createAdapter has run.
        if (listAdapter != null) {
            listAdapter.updatePostView(recyclerView, event);
        }
    }


    /**
     * Load-more action handed to the list adapter. It redraws the last row before the request, and
     * the guard keeps it from starting a second load or paging an empty list.
     */
    private Runnable nextPageRunnable = new Runnable() {

        @Override
        public void run() {
            if (!isLoading() && hasItems()) {
                listAdapter.notifyItemChanged(listAdapter.getItemCount() - 1);
                requestLoad(false, false);
            }
        }
    };

    private RecyclerView.OnScrollListener loadMoreScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // Example: with 40 posts and the last visible position at 36, 40 - 36 = 4 < 5, so the
            // next page is requested. At position 30 the gap is 10 and nothing happens.
            int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

            int postsCount = items.size();
            if (postsCount > 0) {
                // Skipped while a load runs or after a load error, so a failing page is not
                // re-requested on every scroll.
                if (!isLoading() && getError() == PagedLoader.LoadError.NO_ERRORS) {
                    // try to load more posts when user comes to end to the list
                    if (postsCount - lastVisiblePosition < 5 && hasItems()) {
                        requestLoad(false, false);
                    }
                }
            }
        }
    };
}
