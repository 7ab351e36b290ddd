/*
 * Base RecyclerView adapter for post lists that also marks posts as read while the user scrolls.
 * Its public scrollListener works once it is attached to a RecyclerView that uses a
 * LinearLayoutManager: it timestamps the top post and, on a later scroll more than a second on,
 * flags it visited and asks PikabuApi to hide it. updatePostView routes a FavoriteEvent to the
 * on-screen holder of the matching post. Subclasses supply the rows, since the base row methods
 * create nothing and report zero items.
 */
package ru.rennorio.pikabuclient.data.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

import ru.rennorio.pikabuclient.bus.FavoriteEvent;
import ru.rennorio.pikabuclient.data.api.PikabuApi;
import ru.rennorio.pikabuclient.data.api.model.PostItem;
import ru.rennorio.pikabuclient.ui.viewcontainers.RecyclePostViewHolder;

public abstract class PostAdapter<T extends PostItem> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared with subclasses, which index into it when binding; setItems swaps this reference
     * instead of copying the contents.
     */
    protected List<T> items;
    private PikabuApi api;

    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Cached on the first scroll event. With any other layout manager the listener returns
        // early on every scroll and never marks posts.
        private LinearLayoutManager linearLayoutManager;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (linearLayoutManager == null) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    linearLayoutManager = (LinearLayoutManager) layoutManager;
                } else {
                    return;
                }
            }

            // Both are -1 (RecyclerView.NO_POSITION) when nothing is laid out, and then the loop
            // below runs zero times. The upper bound is exclusive, so the last visible row is
            // never read; with a footer row past the posts, the index stays inside items.
            int first = linearLayoutManager.findFirstVisibleItemPosition();
            int last = linearLayoutManager.findLastVisibleItemPosition();

            // первый пост считается просмотренным, если он остаётся наверху больше секунды
            for (int i = first; i < last; i++ ) {
                // Null entries are skipped, not treated as posts.
                T item = items.get(i);
                if (item == null) continue;
                if ((i == first) && !item.isVisited()) {
                    // The first time the top post is seen, only its timestamp is recorded; marking
                    // happens on a later scroll event, so a post that sits on top with no further
                    // scrolling is not marked. Example: stamped at 5000 ms, a scroll at 6200 ms
                    // gives 1200 > 1000, so it is set visited and hidden; isVisited then keeps it
                    // from being sent again.
                    if (item.getLastUpdate() == 0) {
                        item.setLastUpdate(System.currentTimeMillis());
                    } else if (System.currentTimeMillis() - item.getLastUpdate() > 1000) {
                        item.setVisited(true);
                        api.hidePost(item.getId());
                    }
                }
            }
        }
    };

    /**
     * The API instance comes from PikabuApi.getInstance for the given context; the list is kept by
     * reference.
     */
    public PostAdapter(Context context, List<T> items) {
        this.items = items;
        this.api = PikabuApi.getInstance(context);
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    /**
     * Placeholder row methods: a subclass that shows rows must override these, as PostListAdapter
     * does.
     */
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override public int getItemCount() {
        return 0;
    }

    /**
     * Finds the post whose id equals event.postId and forwards the event to its holder only while
     * that row is on screen.
     */
    public void updatePostView(RecyclerView recyclerView, FavoriteEvent event) {
        T postItem = null;
        for (T item : items) {
            // The whole list is scanned and each match replaces the previous one, so with
            // duplicate ids the last one wins; with no match postItem stays null and nothing
            // happens.
            postItem = item.getId() == event.postId ? item : postItem;
        }
        if (postItem != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int first = linearLayoutManager.findFirstVisibleItemPosition();
                int last = linearLayoutManager.findLastVisibleItemPosition();

                // Only positions in the visible range are checked, so an off-screen post gets no
                // update; the footer row past the posts is left out.
                for (int i = Math.max(first, 0); i <= last && i < items.size(); i++ ) {
                    if (items.get(i).getId() == postItem.getId()) {
                        // This returns null when no holder is bound at that position, and only
                        // RecyclePostViewHolder rows handle the event.
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                        if ((viewHolder != null) && (viewHolder instanceof RecyclePostViewHolder)) {
                            ((RecyclePostViewHolder) viewHolder).handleEvent(event);
                        }
                        // Stops at the first visible row with that id.
                        break;
                    }
                }

            }
        }


    }



}
