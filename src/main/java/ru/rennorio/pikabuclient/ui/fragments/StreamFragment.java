/*
 * Serves as the base for paged list screens. A PagedLoader, registered with LoaderManager under
 * one id, delivers items into a RecyclerView with swipe-to-refresh, a toolbar with refresh and
 * search, and a floating button added at runtime that steps the list one item up or down.
 * Subclasses supply the adapter and the preferences key. onStart attaches the loader; reload,
 * requestLoad and search forward to it; onLoadFinished hands items to the adapter and chooses the
 * list, empty or error text and the scroll position. The scroll position is written to preferences
 * under getPrefsKey() plus a suffix in onPause and onDestroyView, and read back when the view is
 * created.
 */
package ru.rennorio.pikabuclient.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.bus.SearchEvent;
import ru.rennorio.pikabuclient.data.adapter.PostAdapter;
import ru.rennorio.pikabuclient.data.loader.PagedLoader;
import ru.rennorio.pikabuclient.state.ListState;
import ru.rennorio.pikabuclient.ui.MainActivity;
import ru.rennorio.pikabuclient.ui.components.MultipleScrollListenerRecyclerView;
import ru.rennorio.pikabuclient.ui.MenuItemIconSwitcher;
import ru.rennorio.pikabuclient.util.AndroidUtils;

/**
 * Each ListState query is answered by asking the loader, with false or NO_ERRORS returned when the
 * fragment is not added or the loader does not exist yet.
 */
public abstract class StreamFragment<T> extends ToolbarFragment implements LoaderManager.LoaderCallbacks<PagedLoader.Result<T>>, ListState {

    /**
     * The only loader id; every loader lookup in this class uses it.
     */
    private static final int ITEMS_LOADER_ID = 1;
    /**
     * Suffixes appended to getPrefsKey() or result.query to form the preference keys.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
    private static final String STATE_TOP = "STATE_TOP";

    /**
     * Replaced by result.items on each delivered result; the adapter receives it only in the
     * branch without errors.
     */
    protected List<T> items = new ArrayList<>();
    protected PostAdapter adapter;
    protected LinearLayoutManager layoutManager;
    protected MultipleScrollListenerRecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView emptyView;
    private MenuItemIconSwitcher refreshProgress;
    private FloatingActionButton fab;
    /**
     * A value of -1 means no restore is pending. onViewCreated reads it from preferences with a
     * default of 0, so a screen with nothing saved restores item 0 at offset 0.
     */
    private int savedPosition = -1;
    private int savedTop = 0;
    private Parcelable listState = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(false);
    }

    @Override
    public void onAttach(Context context) {
        // The check runs before super, so attaching to any other activity throws.
        if (!(context instanceof MainActivity)) {
            throw new RuntimeException("Fragment must be child of MainActivity");
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    protected MultipleScrollListenerRecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The saved values are read before any load can deliver, so that onLoadFinished can apply
        // them.
        savedPosition = preferences.getInt(getPrefsKey() + STATE_POSITION, 0);
        savedTop = preferences.getInt(getPrefsKey() + STATE_TOP, 0);

        emptyView = view.findViewById(android.R.id.empty);
        recyclerView = view.findViewById(android.R.id.list);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = createAdapter();
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = (SwipeRefreshLayout) ButterKnife.findById(view, R.id.swipeRefreshLayout);

        swipeRefreshLayout.setColorSchemeResources(
                R.color.android_orange,
                R.color.android_purple,
                R.color.android_red,
                R.color.android_dark_blue);
        // A pull while the loader is busy is ignored, so that two loads do not overlap.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (!isLoading()) {
                reload(false);
            }
        });
        setupToolbar();
        // Placeholder text shown until the first result arrives.
        showEmptyMessage(getString(R.string.loading));
        ViewParent parent = swipeRefreshLayout.getParent();
        // The button is positioned with RelativeLayout rules, so any other parent type throws.
        if (parent instanceof RelativeLayout) {
            RelativeLayout root = (RelativeLayout) parent;
            fab = (FloatingActionButton) LayoutInflater.from(getContext()).inflate(R.layout.laytout_fab, root, false);

            // Wrap-content size with 16 dp right and bottom margins, anchored to the parent's
            // bottom-right corner.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = AndroidUtils.dpToPx(16);
            layoutParams.bottomMargin = AndroidUtils.dpToPx(16);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            fab.setLayoutParams(layoutParams);

            root.addView(fab);
            // Hidden until the scroll listener first sees a direction.
            fab.setVisibility(View.GONE);
        } else {
            throw new RuntimeException("Stream root view must be relative layout");
        }

    }


    /**
     * INVISIBLE rather than GONE keeps the hidden view's space in the layout.
     */
    public void showList() {
        getRecyclerView().setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
    }

    public void showEmptyMessage(String message) {
        getRecyclerView().setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText(message);
    }

    @Override
    public void onStart() {
        super.onStart();
        // initLoader reuses an existing loader with the same id, so returning to the screen does
        // not start the load over.
        getLoaderManager().initLoader(ITEMS_LOADER_ID,
                null,
                this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("onResume");
        // Registered here and removed in onPause(), so repeated cycles keep exactly one registration of
        // each listener.
        getRecyclerView().addScrollListener(adapter.scrollListener);
        getRecyclerView().addScrollListener(scrollListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        getRecyclerView().removeScrollListener(adapter.scrollListener);
        getRecyclerView().removeScrollListener(scrollListener);
        // Scroll state is saved both here and in onDestroyView(), whichever runs.
        saveScrollState();
    }

    @Override
    public void onDestroyView() {
        saveScrollState();
        super.onDestroyView();
    }

    /**
     * Builds the menu afresh on each call, so it can run again when the view is rebuilt.
     */
    protected void setupToolbar() {
        Toolbar toolbar = getToolbar();
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.stream_default);
        refreshProgress = new MenuItemIconSwitcher(toolbar.getMenu().findItem(R.id.action_refresh), R.drawable.ic_refresh_white_24dp, R.layout.actionbar_indeterminate_progress);
        // A load that is still running when the view is rebuilt shows its progress again in both
        // indicators.
        if (isLoading()) {
            swipeRefreshLayout.setRefreshing(true);
            refreshProgress.showActionIcon();
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }

        // Routed through handleMenuItem so that subclasses can override how items are handled.
        toolbar.setOnMenuItemClickListener(menuItem -> handleMenuItem(menuItem));

        MenuItem menuItem = toolbar.getMenu().findItem(R.id.action_search);

        if (menuItem != null) {
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);

            if (searchView != null) {
                // Centers the search input text vertically, both by gravity and by its
                // LinearLayout parameters when it has them.
                SearchView.SearchAutoComplete searchText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
                if (searchText != null) {
                    searchText.setGravity(Gravity.CENTER_VERTICAL);
                    ViewGroup.LayoutParams layoutParams = searchText.getLayoutParams();
                    if (layoutParams instanceof LinearLayout.LayoutParams) {
                        ((LinearLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER_VERTICAL;
                    }
                    searchText.setLayoutParams(layoutParams);
                }

                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Posts the query only while the fragment is added; returning false
                        // otherwise leaves the submit to SearchView's default handling.
                        if (isAdded()) {
                            AndroidUtils.hideKeyboard(getView());
                            bus.post(new SearchEvent(query));
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        return false;
                    }
                });
            }
        }
    }

    protected boolean handleMenuItem(MenuItem menuItem) {
        boolean result = true;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            case R.id.action_refresh:
                reload(false);
                break;
            // Consumed without further action; the search itself happens through the query
            // listener.
            case R.id.action_search:
                break;

            default:
                result = false;
                break;
        }
        return result;
    }


    /**
     * Shows progress in the toolbar and the swipe indicator, swaps the list for loading text, and
     * asks the loader for a background load. full is passed as its refresh flag; without it the
     * cache is read first, as on a first load.
     */
    protected void reload() {
        // Passes true as the loader's refresh flag.
        reload(true);
    }

    /**
     * The progress indicators and the loading text are shown before the load is requested, so they
     * are up before any result can arrive.
     */
    protected void reload(boolean full) {
        refreshProgress.showActionIcon();
        swipeRefreshLayout.setRefreshing(true);
        showLoading(null);
        requestLoad(true, full);
    }

    protected void clearItems() {
        // Empties the current list in place and redraws the adapter, with each step skipped when
        // its object is null.
        if (items != null) {
            items.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean isLoading() {
        // Reports false when isAdded() fails or no loader exists yet.
        if (isAdded()) {
            Loader<?> loader = getLoaderManager().getLoader(ITEMS_LOADER_ID);
            if (loader != null) {
                return ((PagedLoader) loader).isLoading();
            }
        }
        return false;
    }

    @Override
    public boolean hasItems() {
        if (isAdded()) {
            Loader<?> loader = getLoaderManager().getLoader(ITEMS_LOADER_ID);
            if (loader != null) {
                // Returns the loader's hasMore flag, whatever its name suggests.
                return ((PagedLoader) loader).hasMore();
            }
        }
        return false;
    }

    @Override
    public PagedLoader.LoadError getError() {
        if (isAdded()) {
            Loader<?> loader = getLoaderManager().getLoader(ITEMS_LOADER_ID);
            if (loader != null) {
                return ((PagedLoader) loader).getError();
            }
        }
        return PagedLoader.LoadError.NO_ERRORS;
    }

    /**
     * Does nothing when the fragment is not added or the loader does not exist yet.
     */
    protected void requestLoad(boolean forceBackground, boolean refresh) {
        if (isAdded()) {
            Loader<?> loader = getLoaderManager().getLoader(ITEMS_LOADER_ID);
            if (loader != null) {
                ((PagedLoader) loader).refresh(forceBackground, refresh);
            }
        }
    }

    protected abstract PostAdapter createAdapter();

    protected void search(String searchQuery) {
        // The current position is saved under the old key before the loader's query changes.
        if (isAdded()) {
            saveScrollState(); // save current state  for remembering
            Loader<?> loader = getLoaderManager().getLoader(ITEMS_LOADER_ID);
            if (loader != null) {
                ((PagedLoader) loader).setQuery(searchQuery);
            }
        }
    }

    protected void showLoading(String message) {
        if (isAdded()) {
            getRecyclerView().setVisibility(View.INVISIBLE);
            // The empty view is looked up through getView() here instead of using the emptyView field.
            TextView tvEmpty = (TextView) getView().findViewById(android.R.id.empty);
            tvEmpty.setVisibility(View.VISIBLE);
            // A null or empty message falls back to the loading text.
            if (TextUtils.isEmpty(message)) {
                tvEmpty.setText(R.string.loading);
            } else {
                tvEmpty.setText(message);
            }
        }
    }

    protected void showErrorMessage(String errorMessage) {
        if (isAdded()) {
            getRecyclerView().setVisibility(View.INVISIBLE);
            TextView tvEmpty = (TextView) getView().findViewById(android.R.id.empty);
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setText(errorMessage);
        }
    }

    /**
     * Stores the first visible position and its pixel offset. Example: item 5 whose top sits 30 px
     * above the padding gives position 5 and top -30, and scrollToPositionWithOffset(5, -30) later
     * restores that partly scrolled row. Nothing is saved when the key is empty or any of the
     * list, preferences or layout manager is null.
     */
    private void saveScrollState() {
        String key = getPrefsKey();
        if (getRecyclerView() != null && preferences != null && layoutManager != null && !TextUtils.isEmpty(key)) {
            int position = layoutManager.findFirstVisibleItemPosition();
            View currentFirstView = recyclerView.getChildAt(0);
            int top = currentFirstView != null ? currentFirstView.getTop() - recyclerView.getPaddingTop() : 0;
            preferences.putInt(key + STATE_POSITION, position);
            preferences.putInt(key + STATE_TOP, top);
        }
    }

    /**
     * Its value is combined with STATE_POSITION and STATE_TOP to form the preference keys; an
     * empty value turns saving off.
     */
    protected abstract String getPrefsKey();


    @Override
    public String getErrorMessage(PagedLoader.LoadError error) {
        // Returns null for NO_ERRORS or when isAdded() fails.
        String errorText = null;
        if (isAdded()) {
            switch (error) {
                case NETWORK_PROBLEM:
                    errorText = getString(R.string.str_network_problem);
                    break;
                case NEWS_UNAVAILABLE:
                    errorText = getString(R.string.str_not_able_take_posts);
                    break;
                case UNKNOWN_ERROR:
                    errorText = getString(R.string.str_unexpected_error);
                    break;
                default:
                    break;
            }
        }
        return errorText;
    }

    @Override
    public void onLoadFinished(Loader<PagedLoader.Result<T>> loader, PagedLoader.Result<T> result) {
        // A result with an empty query, or one delivered while the fragment is not added, is
        // ignored entirely.
        if (isAdded() && !TextUtils.isEmpty(result.query)) {
            if (refreshProgress != null) {
                refreshProgress.showDefaultIcon();
                swipeRefreshLayout.setRefreshing(false);
            }
            items = result.items;

            // With an error, the error text replaces the list only when no items came back and the
            // loader is idle; otherwise the current list stays in view.
            if (getError() != PagedLoader.LoadError.NO_ERRORS) {
                Timber.i("onLoadFinished has errors");
                adapter.notifyDataSetChanged();
                if (items.size() == 0 && !isLoading()) {
                    showErrorMessage(getErrorMessage(getError()));
                }
            } else {
                showList();
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                // An empty result from an idle loader shows the no-posts text in the empty view.
                if (items.size() == 0 && !isLoading()) {
                    showLoading(getString(R.string.str_no_posts));
                }
                Timber.i("onLoadFinished no errors");
            }
            // A cache result restores the saved position unless savedPosition is -1. A network
            // result clears the keys built from result.query and either jumps to the top
            // (refreshed) or applies any pending saved position once.
            if (result.fromCache) {
                if (savedPosition != -1) {
                    layoutManager.scrollToPositionWithOffset(savedPosition, savedTop);
                }
            } else {
                if (result.refreshed) {
                    // Clearing the flag on the result object means that a later delivery of the
                    // same object takes the path without a refresh.
                    result.refreshed = false;
                    savedPosition = -1;
                    savedTop = 0;
                    preferences.putInt(result.query + STATE_POSITION, 0);
                    preferences.putInt(result.query + STATE_TOP, 0);
                    if (isAdded()) {
                        layoutManager.scrollToPositionWithOffset(0, 0);
                    }
                } else {
                    preferences.putInt(result.query + STATE_POSITION, 0);
                    preferences.putInt(result.query + STATE_TOP, 0);
                    // The pending position is applied once and then reset, so later pages do not
                    // jump back to it.
                    if (savedPosition != -1) {
                        layoutManager.scrollToPositionWithOffset(savedPosition, savedTop);
                        savedPosition = -1;
                        savedTop = 0;
                    }
                }
            }

        }
    }

    @Override
    public void onLoaderReset(Loader<PagedLoader.Result<T>> loader) {
    }


    /**
     * Adds dy until its absolute total reaches 200 px, then resets the total and takes the
     * direction from the sign of the last dy. Example: scrolls of 120 and 90 total 210, so
     * direction becomes 1 (down); a later scroll of -60 leaves a total of -60 and nothing changes.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        private final int threshold = 200;
        private int direction = 0;
        private int lastDirection = 0;
        private int scrolledDistance = 0;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrolledDistance += dy;
            if (Math.abs(scrolledDistance) >= threshold) {
                scrolledDistance = 0;
                direction = dy != 0 ?
                        dy > 0 ?
                                1 : -1
                        : 0;
                updateFab();
            }
        }

        private void updateFab() {
            // Acts only on a change of direction, so continued scrolling one way does not animate
            // the button again.
            if (direction != lastDirection) {
                lastDirection = direction;
                switch (direction) {
                    case -1: //up
                        fab.setImageResource(R.drawable.ic_expand_less_black_24dp);
                        fab.setOnClickListener(scrollUpListener);
                        showFab(true);
                        break;
                    case 0:
                        fab.setVisibility(View.GONE);
                        fab.setOnClickListener(null);
                        showFab(false);
                        break;
                    case 1: //down
                        fab.setImageResource(R.drawable.ic_expand_more_black_24dp);
                        fab.setOnClickListener(scrollDownListener);
                        showFab(true);
                        break;
                }
            }
        }

        private void showFab(boolean show) {
            // The button is made visible before animating, so a scale-in can be seen; the end
            // listener sets the final visibility, GONE after a scale-out.
            fab.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                ViewCompat.setScaleX(fab, show ? 0.0f : 1.0f);
                ViewCompat.setScaleY(fab, show ? 0.0f : 1.0f);
                fab.animate()
                        .scaleX(show ? 1.0f : 0.0f)
                        .scaleY(show ? 1.0f : 0.0f)
                        .setDuration(200)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                fab.setVisibility(show ? View.VISIBLE : View.GONE);
                            }
                        }).start();
            } else {
                fab.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }

        private View.OnClickListener scrollDownListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultipleScrollListenerRecyclerView rv = getRecyclerView();
                if (rv.isAnimating()) {
                    rv.clearAnimation();
                }
                // The target is one past layoutManager.findFirstVisibleItemPosition(), placed with offset 0.
                int targetPosition = layoutManager.findFirstVisibleItemPosition() + 1;
                layoutManager.scrollToPositionWithOffset(targetPosition, 0);
                // Reports the idle state to the list after the jump, so its idle-state handling
                // still runs.
                rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
            }
        };

        private View.OnClickListener scrollUpListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecyclerView rv = getRecyclerView();
                if (rv.isAnimating()) {
                    rv.clearAnimation();
                }
                // The target is one before layoutManager.findFirstVisibleItemPosition(), placed with offset 0.
                int targetPosition = layoutManager.findFirstVisibleItemPosition() - 1;
                layoutManager.scrollToPositionWithOffset(targetPosition, 0);
                rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
            }
        };
    };
}
