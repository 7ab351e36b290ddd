/*
 * Shows a paged post stream for a list of tags that the user builds. The spinner's selected tag
 * supplies the url that PostsLoader queries. Tags come from an optional initial argument, from
 * saved state as one joined string, and from RequiredTagEvent posts on the bus. The selected index
 * is kept in SharedPrefs under "TagsFragmentpref_current_mode" and clamped to the current tag
 * count whenever it is read or set. A TagAdapter listener, attached per view, adjusts that index
 * when tags are removed or moved. Further pages load from a scroll listener and the footer's
 * load-more action.
 */
package ru.rennorio.pikabuclient.ui.fragments;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.google.android.gms.analytics.HitBuilders;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import ru.rennorio.pikabuclient.MainApplication;
import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.bus.FavoriteEvent;
import ru.rennorio.pikabuclient.bus.RequiredTagEvent;
import ru.rennorio.pikabuclient.data.adapter.PostAdapter;
import ru.rennorio.pikabuclient.data.adapter.PostListAdapter;
import ru.rennorio.pikabuclient.data.adapter.TagAdapter;
import ru.rennorio.pikabuclient.data.api.model.PostItem;
import ru.rennorio.pikabuclient.data.api.model.Tag;
import ru.rennorio.pikabuclient.data.api.model.TagConverter;
import ru.rennorio.pikabuclient.data.loader.PagedLoader;
import ru.rennorio.pikabuclient.data.loader.PostsLoader;
import ru.rennorio.pikabuclient.data.prefs.SharedPrefs;
import ru.rennorio.pikabuclient.ui.dialogs.PopularTagsDialog;
import ru.rennorio.pikabuclient.ui.Analytics;
import ru.rennorio.pikabuclient.util.AndroidUtils;
import ru.rennorio.pikabuclient.util.ListUtils;

public class TagsFragment extends StreamFragment<PostItem> {

    /**
     * Filled by TagsFragmentInjector through the app component in onCreate. It must be set before
     * onStart registers on it.
     */
    Bus eventBus;
    /**
     * Tags given to the adapter in onCreate. onTagSelected removes entries from it, and
     * onSaveInstanceState saves what remains as one joined string.
     */
    private List<Tag> tags = new ArrayList<>();
    private TagAdapter tagsAdapter;
    /**
     * Index of the selected tag in tagsAdapter. It stays -1 until onViewCreated reads it from
     * prefs, and onTagAdd sets it to -1 to force a reload.
     */
    private int currentIndex = -1;

    public TagsFragment() {
    }

    public static TagsFragment newInstance() {
        return newInstance((Tag) null);
    }

    public static TagsFragment newInstance(Tag tag) {
        final TagsFragment f = new TagsFragment();
        final Bundle b = new Bundle();
        if (tag != null) {
            // The initial tag travels in the arguments. onCreate(Bundle) removes it after first use so
            // recreation does not add it twice.
            b.putParcelable("TagsFragmentnot_added_tag", tag);
        }
        f.setArguments(b);
        return f;
    }
    @Override
    protected PostAdapter<PostItem> createAdapter() {
        // The cast throws ClassCastException unless the host activity is an AppCompatActivity.
        PostListAdapter listAdapter = new PostListAdapter((AppCompatActivity) getActivity(), eventBus, items, this, true);
        // The footer's retry asks for the next page, as in StreamFragment2.
        listAdapter.setLoadMoreAction(() -> {
            if (!isLoading() && hasItems()) {
                listAdapter.notifyItemChanged(listAdapter.getItemCount() - 1);
                requestLoad(false, false);
            }
        });
        return listAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MainApplication.getAppComponent().inject(this);

        // The adapter is built once per fragment instance, so it outlives view recreation.
        // onViewCreated reattaches its listener each time.
        this.tagsAdapter = new TagAdapter(getActivity(), getString(R.string.actions_tags));
        final Bundle args = getArguments();
        // newInstance always sets a Bundle, so getArguments() is expected non-null here.
        final Tag notAddedTag = args.getParcelable("TagsFragmentnot_added_tag");
        if (notAddedTag != null) {
            tags.add(notAddedTag);
        }

        if (savedInstanceState != null) {
            String savedTags = savedInstanceState.getString("TagsFragmentextra_tags");
            ListUtils.addAll(tags, TagConverter.splitTags(savedTags));
        }

        // Restored tags are added after the initial tag, so the adapter order is initial tag
        // first, then saved ones.
        for (Tag tag : tags) {
            tagsAdapter.addTag(tag, false);
        }

        if (notAddedTag != null) {
            // Stores the initial tag's adapter index as the current mode, so onViewCreated opens
            // the stream on that tag.
            SharedPrefs.getInstance(getActivity())
                    .putInt("TagsFragmentpref_current_mode", tagsAdapter.indexOfTag(notAddedTag));
            args.remove("TagsFragmentnot_added_tag");
        }

        Analytics.getTracker(getActivity())
                .send(new HitBuilders.EventBuilder()
                        .setCategory("TagsFragment")
                        .setAction("TAGS")
                        .build());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.tagsAdapter.setListener(new TagAdapter.TagListener() {
            @Override
            public void onTagRemoved(Tag tag, int index) {
                // When the last tag is removed, the spinner is swapped for the plain header, the
                // query is cleared and the list reloads.
                if (tagsAdapter.getCount() == 0) {
                    setupSpinner();
                    currentIndex = 0;
                    search(null);
                    reload();
                } else {
                    // Example: with current index 2, removing tag 0 shifts it to 1. Removing the
                    // current tag instead selects the last remaining tag.
                    if (currentIndex == index) {
                        // select last position
                        selectPosition(tagsAdapter.getCount() - 1, 0);
                    } else if (currentIndex > index) {
                        currentIndex--;
                    }
                    SharedPrefs.getInstance(getActivity()).putInt("TagsFragmentpref_current_mode", currentIndex);
                }
            }

            @Override
            public void onTagSelected(Tag tag, int index, int oldIndex) {
                // The index only follows the moved tag when that tag was the one selected.
                if (currentIndex == oldIndex) {
                    currentIndex = index;
                    SharedPrefs.getInstance(getActivity()).putInt("TagsFragmentpref_current_mode", currentIndex);
                }
                // The tag is dropped from tags, so onSaveInstanceState(Bundle) no longer saves it.
                tags.remove(tag);
            }
        });
        // Clamps the stored index. With 3 tags a stored 5 becomes 2, and with no tags it becomes
        // 0. The clamped value is written back to prefs.
        currentIndex = preferences.getInt("TagsFragmentpref_current_mode", 0);
        if (currentIndex >= this.tagsAdapter.getCount()) {
            currentIndex = this.tagsAdapter.getCount() == 0 ? 0 : this.tagsAdapter.getCount() - 1;
        }
        preferences.putInt("TagsFragmentpref_current_mode", currentIndex);

        // The listener and index are set before the superclass call, so anything it runs sees
        // them.
        super.onViewCreated(view, savedInstanceState);
    }

   /**
     * Selects the tag at the given position through the spinner's listener.
     */
    private void selectPosition(int newIndex, int clickId) {
        // Does nothing with no tags, or before setupSpinner has set a listener. The listener runs
        // at once; the spinner shows the new selection after its next layout.
        if (tagsAdapter.getCount() == 0) {
            return;
        }
        // The spinner is missing when the header shows plain text, and then nothing is selected.
        final AppCompatSpinner spinner = (AppCompatSpinner) getToolbar().findViewById(R.id.spinner_header);
        if (spinner != null && spinner.getOnItemSelectedListener() != null) {
            // Clamps the target: with 3 tags, 7 becomes 2 and -1 becomes 0.
            if (newIndex >= tagsAdapter.getCount()) {
                newIndex = tagsAdapter.getCount() - 1;
            }
            if (newIndex < 0) {
                newIndex = 0;
            }
            spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner, newIndex, clickId);
            spinner.setSelection(newIndex);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // eventBus.register(this) here is paired with eventBus.unregister(this) in onStop().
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
        // Paired with removal in onPause, so the listener is active only while the fragment is
        // resumed.
        getRecyclerView().addScrollListener(loadMoreScrollListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        getRecyclerView().removeScrollListener(loadMoreScrollListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the listener that onViewCreated(View, Bundle) sets, which it sets again on every call.
        tagsAdapter.setListener((TagAdapter.TagListener) null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved as one joined string, which onCreate(Bundle) splits back into tags.
        outState.putString("TagsFragmentextra_tags", TagConverter.joinTags(tags));
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        final Toolbar toolbar = getToolbar();

        // The tags menu supplies the add-tag action, and its search action is hidden here.
        toolbar.inflateMenu(R.menu.tags);
        MenuItem mi = toolbar.getMenu().findItem(R.id.action_search);
        if (mi != null) {
            mi.setVisible(false);
        }

        setupSpinner();
    }

    @Override
    protected boolean handleMenuItem(MenuItem item) {
        boolean handled = true;
        // Opens the popular-tags dialog. onTagAdd handles each RequiredTagEvent that arrives on
        // the bus.
        if (item.getItemId() == R.id.action_add_tag) {
            (new PopularTagsDialog()).show(getActivity().getSupportFragmentManager(), "PopularTagsDialog");
        } else {
            handled = super.handleMenuItem(item);
        }
        return handled;
    }

    @Subscribe
    public void onTagAdd(RequiredTagEvent event) {
        if (tagsAdapter.containsTag(event.tag)) {
            // tag is already added, just select it; tags are matched by name
            int tagIndex = tagsAdapter.indexOfTag(event.tag);
            if (currentIndex != tagIndex) {
                selectPosition(tagIndex, 0);
            }
        } else {
            // new tag
            tagsAdapter.addTag(event.tag, true);

            // setupSpinner calls setSelection with currentIndex, so the spinner is first pointed
            // at the new last tag. Resetting to -1 then makes the listener call in selectPosition
            // see a changed index and run the search and reload. Example: with 2 tags, adding one
            // gives count 3. The spinner is set to 2 and currentIndex to -1, then
            // selectPosition(2) loads the new tag.
            currentIndex = tagsAdapter.getCount() - 1; // select new tag
            tagsAdapter.notifyDataSetChanged();
            setupSpinner();

            currentIndex = -1; // clear previous position
            selectPosition(tagsAdapter.getCount() - 1, 0);
        }
    }

    /**
     * Rebuilt after each tag-count change. With one or more tags the header is a spinner backed by
     * tagsAdapter, and with none it is the plain tags title.
     */
    private void setupSpinner() {
        final Toolbar toolbar = getToolbar();

        if (tagsAdapter.getCount() > 0) {
            final AppCompatSpinner spinner = (AppCompatSpinner) AndroidUtils.inflateToolbarView(toolbar, R.layout.toolbar_header_spinner, R.id.spinner_header);
            spinner.setAdapter(tagsAdapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // A callback for the index already selected is ignored, so a setSelection to
                    // the same position causes no reload.
                    if (currentIndex != position) {
                        SharedPrefs.getInstance(getActivity()).putInt("TagsFragmentpref_current_mode", position);
                        currentIndex = position;
                        // Keeps the index inside the adapter before getTag reads it.
                        if (currentIndex >= tagsAdapter.getCount()) {
                            currentIndex = tagsAdapter.getCount() == 0 ? 0 : tagsAdapter.getCount() - 1;
                        }

                        search(tagsAdapter.getTag(currentIndex).getUrl());
                        clearItems();
                        reload();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            spinner.setSelection(currentIndex);
        } else {
            findHeaderText().setText(R.string.actions_tags);
        }
    }

    @Override
    public Loader<PagedLoader.Result<PostItem>> onCreateLoader(int id, Bundle args) {
        PostsLoader loader = new PostsLoader(getActivity());
        // Treats the initial -1 as 0. With no tags the loader gets no query.
        currentIndex = currentIndex < 0 ? 0 : currentIndex;
        if (currentIndex < tagsAdapter.getCount() && tagsAdapter.getCount() != 0) {
            final Tag tag = tagsAdapter.getTag(currentIndex);
            String query = tag.getUrl();
            loader.setQuery(query);
            Timber.d("Load tag %s", tag.getName());
        }
        return loader;
    }

    @Override
    protected String getPrefsKey() {
        // Same clamping as onCreateLoader. It returns the selected tag's url, or an empty string
        // when there are no tags.
        currentIndex = Math.max(0, currentIndex);
        return currentIndex < tagsAdapter.getCount() && tagsAdapter.getCount() != 0 ? tagsAdapter.getTag(currentIndex).getUrl() : "";
    }

    @Subscribe
    public void onPostFavoriteEvent(FavoriteEvent event) {
        // adapter is the superclass field that createAdapter fills. Events that arrive before it
        // exists are dropped.
        if (adapter != null) {
            adapter.updatePostView(recyclerView, event);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Scroll to load
    ///////////////////////////////////////////////////////////////////////////

    private RecyclerView.OnScrollListener loadMoreScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            int postsCount = items.size();
            if (postsCount > 0) {
                if (!isLoading() && getError() == PagedLoader.LoadError.NO_ERRORS) {
                    // try to load more posts when user comes to end to the list
                    if (postsCount - layoutManager.findLastVisibleItemPosition() < 5 && hasItems()) {
                        requestLoad(false, false);
                    }
                }
            }
        }
    };
}
