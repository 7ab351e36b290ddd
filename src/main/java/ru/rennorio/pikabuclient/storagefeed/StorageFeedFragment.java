/*
 * Shows the offline storage feed as an MVP view. onCreate builds a per-fragment component that
 * injects the bus and navigator and supplies the presenter. onViewCreated binds views, sets up the
 * host toolbar and the list, then asks the presenter to load its initial state. The presenter
 * drives the screen through the show methods, each of which switches between the list, empty,
 * progress and error layouts and sets which toolbar items are visible. Toolbar actions and confirm
 * dialogs call back into the presenter to download posts or clear storage, and onDestroyView saves
 * the scroll position that showItems later restores.
 */
package ru.rennorio.pikabuclient.storagefeed;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

import com.hannesdorfmann.mosby3.mvp.MvpFragment;
import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.squareup.otto.Bus;

import ru.rennorio.pikabuclient.MainApplication;
import ru.rennorio.pikabuclient.Navigator;
import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.bus.FavoriteEvent;
import ru.rennorio.pikabuclient.data.adapter.PostListAdapter;
import ru.rennorio.pikabuclient.data.api.model.PostItem;
import ru.rennorio.pikabuclient.ui.FabScrollListener;
import ru.rennorio.pikabuclient.util.AndroidUtils;
import ru.rennorio.pikabuclient.ui.components.MultipleScrollListenerRecyclerView;
import ru.rennorio.pikabuclient.ui.dialogs.ConfirmDialog;
import ru.rennorio.pikabuclient.ui.ToolbarHost;

public class StorageFeedFragment extends MvpFragment
        implements StorageFeedView {

    /**
     * Package-private so StorageFeedInjector can assign it; it is set in onCreate by
     * component.inject, before any view exists.
     */
    Bus eventBus;
    Navigator settingsNavigator;

    private Unbinder unbinder;
    /**
     * Built in onCreate; createPresenter and getComponentPresenter dereference it, so they work
     * only after onCreate has run.
     */
    private StorageFeedComponent component;

    // Presenter handed to the base fragment, taken from the component
    @Override
    public MvpPresenter createPresenter() {
        return getComponentPresenter();
    }

    @BindView(R.id.fab) FloatingActionButton fab;
    @BindView(R.id.recycler_view) MultipleScrollListenerRecyclerView recyclerView;
    @BindView(R.id.empty_view_container) View emptyViewContainer;
    @BindView(R.id.progress_bar) View progressBar;
    @BindView(R.id.message_text) TextView messageTextView;
    @BindView(R.id.message_button) Button messageButton;

    /**
     * Taken from the host activity in setupToolbar; it stays null when the activity is not a
     * ToolbarHost.
     */
    private Toolbar toolbar;
    private LinearLayoutManager layoutManager;
    private PostListAdapter adapter;
    private FabScrollListener fabScrollController;

    /**
     * Both dialog callbacks are kept as fields rather than inline lambdas, so the same objects can
     * be attached to new dialogs and to dialogs restored by the FragmentManager after recreation.
     */
    private ConfirmDialog.Callback downloadDialogListener = new ConfirmDialog.EmptyCallback() {
        @Override
        public void onConfirm() {
            ((StorageFeedPresenter) StorageFeedFragment.this.presenter).downloadPosts();
        }
    };

    private ConfirmDialog.Callback clearDialogListener = new ConfirmDialog.EmptyCallback() {
        @Override
        public void onConfirm() {
            ((StorageFeedPresenter) StorageFeedFragment.this.presenter).clearStorage();
        }
    };


    public static Fragment newInstance() {
        return new StorageFeedFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds a new component for each fragment instance, so the memoized presenter and storage
        // source belong to this fragment and are not shared with other instances.
        component =
                DaggerStorageFeedComponent.builder()
                        .appComponent(MainApplication.getAppComponent())
                        .storageFeedModule(new StorageFeedModule())
                        .build();
        // Fills eventBus and settingsNavigator; they must be set before onViewCreated, where the
        // adapter receives the bus.
        component.inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_offline_feed, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before setupToolbar and the list setup, because both use the bound
        // views; the unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        toolbar = setupToolbar();

        // The list starts empty; posts arrive later through showItems.
        adapter = new PostListAdapter((AppCompatActivity) getActivity(), eventBus, new ArrayList<>(), null, false);
        layoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        fabScrollController = new FabScrollListener(fab, recyclerView);

        // Reattach callbacks to dialogs that survived a recreation
        ConfirmDialog dialog = (ConfirmDialog) getFragmentManager().findFragmentByTag(
                "yes-no-dialog-download");
        // These tags match the ones passed to dialog.show in setupToolbar; a mismatch would leave
        // a restored dialog with no callback.
        if (dialog != null) dialog.setCallback(downloadDialogListener);

        dialog = (ConfirmDialog) getFragmentManager().findFragmentByTag(
                "yes-no-dialog-clear-storage");
        if (dialog != null) dialog.setCallback(clearDialogListener);

        ((StorageFeedPresenter) getPresenter()).loadInitialState();
    }

    @Override
    public void onDestroyView() {
        // Captures the scroll state while the views still exist. The position is
        // RecyclerView.NO_POSITION (-1) when nothing is visible. The offset is the first child's
        // top minus the top padding, e.g. top 40 with padding 16 gives 24, and it is 0 when there
        // is no child.
        int position = layoutManager.findFirstVisibleItemPosition();
        View v = recyclerView.getChildAt(0);
        int offset = (v == null) ? 0 : (v.getTop() - recyclerView.getPaddingTop());
        ((StorageFeedPresenter) presenter).saveScrollState(position, offset);

        ((StorageFeedPresenter) presenter).unbindService(getContext());
        // super and unbind run last because unbind nulls recyclerView and the other bound views
        // that the lines above read.
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        // Listeners are added on every start and removed on every stop, so they stay attached only
        // while the fragment is started and are never added twice.
        recyclerView.addScrollListener(adapter.scrollListener);
        recyclerView.addScrollListener(fabScrollController);
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        recyclerView.removeScrollListener(fabScrollController);
        recyclerView.removeScrollListener(adapter.scrollListener);

    }

    public StorageFeedPresenter getComponentPresenter() {
        return component.getPresenter();
    }

    @Override
    public void showLoading() {
        recyclerView.setVisibility(View.INVISIBLE);
        emptyViewContainer.setVisibility(View.INVISIBLE);
        fab.setVisibility(View.INVISIBLE);
        messageButton.setVisibility(View.INVISIBLE);
        messageTextView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        toolbar.getMenu().findItem(R.id.menu_storage_feed_clear_storage).setVisible(false);
        toolbar.getMenu().findItem(R.id.menu_storage_feed_download_posts).setVisible(false);
        toolbar.getMenu().findItem(R.id.menu_storage_feed_scroll_to_up).setVisible(false);
        toolbar.getMenu().findItem(R.id.menu_storage_feed_settings).setVisible(true);
    }

    @Override
    public void showItems(List<PostItem> data, int pos, int off) {
        emptyViewContainer.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        messageButton.setVisibility(View.INVISIBLE);
        messageTextView.setVisibility(View.INVISIBLE);

        recyclerView.setVisibility(View.VISIBLE);
        fab.setVisibility(View.VISIBLE);

        adapter.setItems(data);
        // A pos of -1 means there is no saved position, so the list scrolls to the top; otherwise
        // it returns to pos with off pixels of offset, the pair that onDestroyView saved.
        if (pos == -1) layoutManager.scrollToPosition(0);
        else layoutManager.scrollToPositionWithOffset(pos, off);

        toolbar.getMenu().findItem(R.id.menu_storage_feed_clear_storage).setVisible(true);
        toolbar.getMenu().findItem(R.id.menu_storage_feed_download_posts).setVisible(true);
        toolbar.getMenu().findItem(R.id.menu_storage_feed_scroll_to_up).setVisible(true);
        toolbar.getMenu().findItem(R.id.menu_storage_feed_settings).setVisible(true);
    }

    @Override
    public void showEmpty() {
        progressBar.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        fab.setVisibility(View.INVISIBLE);

        emptyViewContainer.setVisibility(View.VISIBLE);
        messageButton.setVisibility(View.VISIBLE);
        messageTextView.setVisibility(View.INVISIBLE);

        // The tag records which click handler the button holds. Repeated calls keep the current
        // one, and only a switch from the progress state rebinds the text and listener.
        if (!"state-invitation".equals(messageButton.getTag())) {
            messageButton.setText(R.string.str_download_posts);
            messageButton.setOnClickListener(v -> ((StorageFeedPresenter) presenter).downloadPosts());
            messageButton.setTag("state-invitation");
        }
        toolbar.getMenu().findItem(R.id.menu_storage_feed_clear_storage).setVisible(false);
        toolbar.getMenu().findItem(R.id.menu_storage_feed_download_posts).setVisible(true);
        toolbar.getMenu().findItem(R.id.menu_storage_feed_scroll_to_up).setVisible(false);
        toolbar.getMenu().findItem(R.id.menu_storage_feed_settings).setVisible(true);
    }

    @Override
    public void showStatus(int resId) {
        showProgress(getString(resId));
    }

    @Override
    public void showProgress(String msg) {
        progressBar.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        fab.setVisibility(View.INVISIBLE);

        emptyViewContainer.setVisibility(View.VISIBLE);
        messageButton.setVisibility(View.VISIBLE);
        messageTextView.setVisibility(View.VISIBLE);
        messageTextView.setText(msg);

        // Same tag check as showEmpty. Repeated progress updates only change the message text,
        // while the first one turns the button into a stop control that cancels the download.
        if (!"state-downloading-progress".equals(messageButton.getTag())) {
            messageButton.setText(R.string.str_stop);
            messageButton.setOnClickListener(v -> ((StorageFeedPresenter) presenter).cancelDownload());
            messageButton.setTag("state-downloading-progress");
        }
        toolbar.getMenu().findItem(R.id.menu_storage_feed_clear_storage).setVisible(false);
        toolbar.getMenu().findItem(R.id.menu_storage_feed_download_posts).setVisible(false);
        toolbar.getMenu().findItem(R.id.menu_storage_feed_scroll_to_up).setVisible(false);
        toolbar.getMenu().findItem(R.id.menu_storage_feed_settings).setVisible(true);
    }


    @Override
    public void showError(int errorMessageRes) {
        showErrorText(getString(errorMessageRes));
    }

    @Override
    public void showErrorText(String msg) {
        recyclerView.setVisibility(View.INVISIBLE);
        emptyViewContainer.setVisibility(View.INVISIBLE);
        fab.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);

        messageButton.setVisibility(View.INVISIBLE);
        messageTextView.setVisibility(View.VISIBLE);
        messageTextView.setText(msg);
        // Clear, download and scroll-to-top stay available only when the adapter already holds
        // posts; with a null adapter or zero items they are hidden.
        boolean hasItems = adapter != null && adapter.getItemCount() > 0;
        toolbar.getMenu().findItem(R.id.menu_storage_feed_clear_storage).setVisible(hasItems);
        toolbar.getMenu().findItem(R.id.menu_storage_feed_download_posts).setVisible(hasItems);
        toolbar.getMenu().findItem(R.id.menu_storage_feed_scroll_to_up).setVisible(hasItems);
        toolbar.getMenu().findItem(R.id.menu_storage_feed_settings).setVisible(true);
    }

    @Override
    public void showMessage(String msg) {
        // getView must be non-null here, so this works only while the fragment's view exists.
        Snackbar.make(getView(), msg, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void showFavoriteChange(FavoriteEvent event) {
        // Skipped until onViewCreated creates the adapter; after that the adapter updates the
        // affected post's view.
        if (adapter != null)
            adapter.updatePostView(recyclerView, event);
    }

    public Context getViewContext() {
        return getContext();
    }


    private Toolbar setupToolbar() {
        Toolbar toolbar = null;
        if (getActivity() instanceof ToolbarHost) {
            toolbar = ((ToolbarHost) getActivity()).getToolbar();
            AppCompatTextView header = AndroidUtils.inflateToolbarView(toolbar, R.layout.toolbar_header_text,
                    R.id.header_text, R.id.toolbar_container);
            header.setText(R.string.actions_storage);
            header.setOnClickListener(view -> recyclerView.scrollToPosition(0));

            // The host toolbar is shared, so its menu is cleared before this screen's items are
            // inflated, so that no other screen's items remain.
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.storage);
            toolbar.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.menu_storage_feed_clear_storage:
                        // Both destructive actions ask for confirmation only while the presenter
                        // reports no running service; otherwise the tap does nothing.
                        if (!((StorageFeedPresenter) presenter).isServiceWorking()) {
                            ConfirmDialog dialog = ConfirmDialog
                                    .newInstance(getString(R.string.are_you_sure));
                            dialog.setCallback(clearDialogListener);
                            dialog.show(getFragmentManager(), "yes-no-dialog-clear-storage");
                        }
                        break;
                    case R.id.menu_storage_feed_download_posts:
                        if (!((StorageFeedPresenter) presenter).isServiceWorking()) {
                            ConfirmDialog dialog = ConfirmDialog
                                    .newInstance(getString(R.string.are_you_sure));
                            dialog.setCallback(downloadDialogListener);
                            dialog.show(getFragmentManager(), "yes-no-dialog-download");
                        }
                        break;
                    case R.id.menu_storage_feed_scroll_to_up:
                        layoutManager.scrollToPosition(0);
                        break;
                    case R.id.menu_storage_feed_settings:
                        settingsNavigator.openSettings(getContext());
                        break;
                }
                // Returning true marks every item click as handled, including ids not matched
                // above.
                return true;
            });
        }
        return toolbar;
    }

}
