/*
 * Loads a list page by page in the background and merges each page into one growing list without
 * duplicates. The first load after creation or a full refresh takes items from the subclass's
 * cache, and later loads fetch page after page from the network. deliverResult then merges the
 * page, advances the page number, saves the merged list and hands a Result to the listener.
 * Subclasses supply url building, fetching, the cache and item identity.
 */
package ru.rennorio.pikabuclient.data.loader;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.rennorio.pikabuclient.data.api.exception.MessageException;
import timber.log.Timber;

public abstract class PagedLoader<T> extends android.support.v4.content.AsyncTaskLoader {
    boolean refreshing = false;
    String query;
    /**
     * The next page to fetch. It starts at 1 and grows by one only when a delivered result holds
     * items.
     */
    int page;
    /**
     * When true, the next load reads the cache instead of the network.
     */
    boolean freshLoad;
    List<T> items;
    boolean loading;
    boolean hasMore;
    LoadError error;
    PagedLoader.Result<T> result;

    /**
     * data is whatever loadInBackground() returned: load()'s Result or null.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void deliverResult(Object data) {
        deliverResult((Result<T>) data);
    }

    @Override
    public Object loadInBackground() {
        return load();
    }

    PagedLoader(Context context) {
        super(context);
        resetState();
    }

    private void resetState() {
        items = new ArrayList<>(40);
        result = null;
        loading = false;
        hasMore = true;
        freshLoad = true;
        page = 1;
        error = LoadError.NO_ERRORS;
    }

    public Result<T> load() {
        log("loadInBackground");
        if (!hasMore || TextUtils.isEmpty(query)) {
            return null;
        }
        boolean fromCache = true;
        loading = true;
        error = LoadError.NO_ERRORS;
        List<T> pageItems = null;
        if (freshLoad) {
            // The first load merges cached items; without a cache a network load is forced
            freshLoad = false;
            List<T> cachedItems = loadFromCache();
            if (cachedItems == null) {
                // Starts a new load, which finds freshLoad false and fetches page 1 from the
                // network.
                forceLoad();
                return null;
            }
            // Cached items go straight into the list. The Result carries no page items, so page
            // stays 1 and the next load fetches the first network page.
            mergeItems(items, cachedItems);
        } else {
            try {
                pageItems = fetchPage(buildUrl(page));
                if (pageItems.size() == 0) {
                    // An empty page ends paging, and later loads return null at once.
                    hasMore = false;
                }
                fromCache = false;
            } catch (MessageException ex) {
                error = LoadError.NETWORK_PROBLEM;
                fromCache = false;
            } catch (Exception ex) {
                error = LoadError.UNKNOWN_ERROR;
                fromCache = false;
            }
        }
        // The refresh flag is consumed by one result.
        boolean refreshed = refreshing;
        refreshing = false;
        return new Result<>(query, pageItems, fromCache, refreshed);
    }

    private static void log(String message) {
        Timber.i(message);
    }

    public void deliverResult(Result<T> data) {
        loading = false;
        // When isReset() is true nothing is merged or delivered; only the error is cleared.
        if (isReset()) {
            error = LoadError.NO_ERRORS;
        } else {
            if (data != null && data.items != null && data.items.size() > 0) {
                // For example, a non-empty page 3 moves page to 4, even if every item was already
                // listed.
                ++page;
                if (mergeItems(items, data.items)) {
                    saveToCache(items);
                }
            }

            // A new list instance, so the list inside an already delivered Result is not changed
            // by later merges.
            items = new ArrayList<>(items);

            if (isStarted()) {
                if (data == null) {
                    // A null load result still delivers the current list, marked as neither cached
                    // nor refreshed.
                    result = new Result<>(query, items, false, false);
                } else {
                    result = new Result<>(data.query, items, data.fromCache, data.refreshed);
                }
                super.deliverResult(result);
                Timber.i("deliverResult");
            }
        }
    }

    @Override
    protected void onStartLoading() {
        // A non-empty result is re-delivered instead of being reloaded, straight to the listener: it
        // holds no new page, so the page count stays.
        if (result != null && result.items.size() != 0) {
            super.deliverResult(result);
            Timber.i("onStartLoading deliverResult");
        } else {
            forceLoad();
            Timber.i("onStartLoading forceLoad");
        }
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();

        cancelLoad();
        loading = false;
        Timber.i("onStopLoading");
    }

    @Override
    protected void onReset() {
        super.onReset();

        resetState();
        // After a reset the next load skips the cache and goes to the network, until refresh with
        // full sets the flag back.
        freshLoad = false;
        Timber.i("onReset");
    }

    /**
     * force with full reloads from the cache first, and force alone restarts from network page 1.
     * Without force, the next page is fetched unless a load is running.
     */
    public void refresh(boolean force, boolean full) {
        Timber.i("refresh");
        if (force) {
            reset();
            if (full) {
                freshLoad = true;
            }
            refreshing = true;
            startLoading();
        } else if (!loading) {
            forceLoad();
        }
    }

    public boolean hasMore() {
        return hasMore;
    }

    public boolean isLoading() {
        return loading;
    }

    public LoadError getError() {
        return error;
    }

    /**
     * Appends each new item that isSameItem matches with no old item, keeping order. For example,
     * old [1,2] and new [2,3] give [1,2,3] and true. The cost grows with the product of both
     * sizes.
     */
    private boolean mergeItems(List<T> oldItems, List<T> newItems) {
        boolean modified = false;
        for (int i = 0; i < newItems.size(); i++) {
            T newItem = newItems.get(i);
            boolean exists = false;
            for (T oldItem : oldItems) {
                if (isSameItem(oldItem, newItem)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                oldItems.add(newItem);
                modified = true;
            }
        }
        return modified;
    }

    protected abstract String buildUrl(int page);

    protected abstract List<T> fetchPage(String url) throws MessageException;

    protected abstract void saveToCache(List<T> items);

    protected abstract boolean isSameItem(T oldItem, T newItem);

    public abstract void setQuery(String query);

    protected abstract List<T> loadFromCache();

    public enum LoadError {
        NETWORK_PROBLEM,
        NEWS_UNAVAILABLE,
        UNKNOWN_ERROR,
        NO_ERRORS
    }

    public static class Result<T> {
        public final String query;
        public final List<T> items;
        public final boolean fromCache;
        public boolean refreshed;

        public Result(String query, List<T> items, boolean fromCache, boolean refreshed) {
            this.query = query;
            this.items = items;
            this.fromCache = fromCache;
            this.refreshed = refreshed;
        }
    }
}
