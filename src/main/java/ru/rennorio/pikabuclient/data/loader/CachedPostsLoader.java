/*
 * Adds a post cache to the paged loader, keyed by the query. The first load takes cached posts
 * only while they are recent. Saving stamps the merged list with the current time, and items are
 * matched by id.
 */
package ru.rennorio.pikabuclient.data.loader;

import android.content.Context;

import java.util.Date;
import java.util.List;

import org.json.JSONException;

import ru.rennorio.pikabuclient.data.api.model.PostItem;
import ru.rennorio.pikabuclient.data.cache.DatabaseHelper;
import ru.rennorio.pikabuclient.data.cache.PostsTable;
import timber.log.Timber;

abstract class CachedPostsLoader extends PagedLoader<PostItem> {

    CachedPostsLoader(Context context) {
        super(context);
    }

    @Override
    protected List<PostItem> loadFromCache() {
        List<PostItem> res = null;
        try {
            PostsTable.Entry entry = DatabaseHelper.getPostsTable(getContext()).loadPosts(query);
            if (entry != null) {
                // Cached posts older than two hours are ignored
                boolean shouldReload = (System.currentTimeMillis() - entry.date.getTime()) > 2 * 60 * 60 * 1000;
                // An unparseable date (the epoch) is always stale. Two hours is 7,200,000 ms.
                if (!shouldReload) {
                    res = entry.posts;
                }
            }
        } catch (JSONException ex) {
            Timber.e(ex);
        } catch (IllegalStateException ex) {
            Timber.e(ex);
        }
        return res;
    }

    @Override
    protected void saveToCache(List<PostItem> items) {
        DatabaseHelper.getPostsTable(getContext())
                .savePostsAsync(query, items, new Date(System.currentTimeMillis()));
    }

    @Override
    protected boolean isSameItem(PostItem oldItem, PostItem newItem) {
        // Used when merging, so a post whose id is already listed is not added again.
        return oldItem.getId() == newItem.getId();
    }
}
