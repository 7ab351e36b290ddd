/*
 * Concrete post-list adapter that shows one row per PostItem and, when showLoadMore is set, one
 * extra footer row after them. Post rows are RecyclePostViewHolder instances built with the
 * activity, event bus and relative time formatter. The footer reflects the shared ListState by
 * showing an error text, an empty-list text or a spinner, and it runs the action given to
 * setLoadMoreAction when clicked. Read tracking and favorite updates come from PostAdapter.
 */
package ru.rennorio.pikabuclient.data.adapter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.lang.ref.WeakReference;
import java.util.List;

import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.data.api.model.PostItem;
import ru.rennorio.pikabuclient.data.loader.PagedLoader;
import ru.rennorio.pikabuclient.ext.ProgressWheel;
import ru.rennorio.pikabuclient.state.ListState;
import ru.rennorio.pikabuclient.ui.viewcontainers.RecyclePostViewHolder;
import ru.rennorio.pikabuclient.ui.RelativeTimeFormatter;
import com.squareup.otto.Bus;

public class PostListAdapter extends PostAdapter<PostItem> {

    private Bus eventBus;
    /**
     * The activity is held through a weak reference; once it is collected, onCreateViewHolder
     * returns null for post rows.
     */
    private final WeakReference<AppCompatActivity> contextRef;
    private final LayoutInflater inflater;
    private final RelativeTimeFormatter relativeTimeFormatter;
    private ListState listState;
    private final boolean showLoadMore;

    /**
     * Optional; until it is set, footer clicks do nothing.
     */
    private Runnable loadMoreAction = null;

    public PostListAdapter(AppCompatActivity context, Bus eventBus, List<PostItem> feedItems, ListState listState, boolean showLoadMore) {
        super(context, feedItems);
        inflater = LayoutInflater.from(context);
        contextRef = new WeakReference<>(context);
        this.eventBus = eventBus;
        this.listState = listState;
        this.relativeTimeFormatter = new RelativeTimeFormatter(context);
        this.showLoadMore = showLoadMore;
    }

    public void setLoadMoreAction(Runnable loadMoreAction) {
        this.loadMoreAction = loadMoreAction;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the footer and type 1 is a post. Example: 20 items with showLoadMore give 21
        // rows, and only position 20 is type 0; without showLoadMore every position is type 1.
        if (showLoadMore && (position >= items.size())) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the footer only when showLoadMore is true.
        return items.size() + (showLoadMore ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0: {
                View view = inflater.inflate(R.layout.row_pending_layout, parent, false);
                viewHolder = new PendingViewHolder(view);

            }
            break;
            default: {
                // A post holder needs the activity, so none is created if it is gone.
                AppCompatActivity appCompatActivity = contextRef.get();
                if (appCompatActivity != null) {
                    View view = inflater.inflate(R.layout.item_post, parent, false);
                    viewHolder = new RecyclePostViewHolder(view, appCompatActivity, eventBus, view, relativeTimeFormatter);
                }
            }
            break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position with the same rule used at creation, so the
        // cast below matches the holder's class.
        switch (getItemViewType(position)) {
            case 0:
                PendingViewHolder pendingViewHolder = (PendingViewHolder) holder;
                // Precedence: a load error beats the empty state, and the empty state beats the
                // loading spinner.
                if (listState.getError() != PagedLoader.LoadError.NO_ERRORS) {
                    pendingViewHolder.messageView.setVisibility(View.VISIBLE);
                    pendingViewHolder.messageView.setText(listState.getErrorMessage(listState.getError()));
                    pendingViewHolder.progressView.stopSpinning();
                } else if (!listState.hasItems()) {
                    pendingViewHolder.messageView.setVisibility(View.VISIBLE);
                    pendingViewHolder.messageView.setText(R.string.str_no_posts);
                    pendingViewHolder.progressView.stopSpinning();
                }
                else {
                    pendingViewHolder.progressView.spin();
                    pendingViewHolder.messageView.setVisibility(View.GONE);
                }
                // The footer is enabled only as a retry: there must be an error, no load in
                // progress, and at least one item already shown.
                boolean clickable = (listState.getError() != PagedLoader.LoadError.NO_ERRORS) && !listState.isLoading() && (listState.hasItems());
                pendingViewHolder.itemView.setEnabled(clickable);
                // A new listener is set on every bind and reads loadMoreAction at click time, so a
                // later setLoadMoreAction call still takes effect.
                pendingViewHolder.itemView.setOnClickListener(v -> {
                    if (loadMoreAction != null) {
                        loadMoreAction.run();
                    }
                });
                break;
            // Post positions are below items.size() here, so the lookup stays inside the list.
            default:
                ((RecyclePostViewHolder) holder).bind(items.get(position));
                break;
        }
    }

    /**
     * Footer holder whose message text and progress wheel are looked up by id in
     * row_pending_layout.
     */
    static class PendingViewHolder extends RecyclerView.ViewHolder {

        final TextView messageView;
        final ProgressWheel progressView;

        PendingViewHolder(View view) {
            super(view);
            messageView = ButterKnife.findById(view, R.id.tvPending);
            progressView = ButterKnife.findById(view, R.id.pbLoading);
        }
    }
}
