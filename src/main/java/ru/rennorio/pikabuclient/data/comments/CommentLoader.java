/*
 * Fetches a post's comments off the main thread with an AsyncTask and hands the list or an error
 * message to a Listener. load starts a new LoadTask unless the loading flag is set. The task calls
 * PikabuApi, turns known failures into a message through publishProgress, then delivers the
 * result. The flags and error text are shared between the worker thread and callers and are
 * guarded by the loader's own monitor.
 */
package ru.rennorio.pikabuclient.data.comments;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.data.api.PikabuApi;
import ru.rennorio.pikabuclient.data.api.exception.CodedApiException;
import ru.rennorio.pikabuclient.data.api.exception.MessageException;
import ru.rennorio.pikabuclient.data.api.exception.OutOfMemoryException;
import ru.rennorio.pikabuclient.data.api.model.CommentItem;
import ru.rennorio.pikabuclient.data.api.model.PostItem;

public final class CommentLoader {
    final Context context;
    private LoadTask loadTask;
    Listener listener;
    private PostItem post;
    private List<CommentItem> comments;

    private boolean firstLoad = true;
    private boolean loading = false;
    private String error = "";
    private boolean failed = false;

    public CommentLoader(Context context, PostItem post, Listener listener) {
        // Only the application context is kept; it serves the API singleton and the error strings.
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.post = post;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The listener is read on the main thread in reportError and deliverResult; once cleared, a
     * running task finishes without any callback.
     */
    public void clearListener() {
        this.listener = null;
    }

    public boolean isLoading() {
        synchronized (this) {
            return loading;
        }
    }

    public boolean hasError() {
        synchronized (this) {
            return failed;
        }
    }

    public String getErrorMessage() {
        synchronized (this) {
            return error;
        }
    }

    /**
     * True until a fetch begins; fetchComments clears it at its start, so it stays false even
     * after a failed load.
     */
    public boolean needsLoading() {
        synchronized (this) {
            return firstLoad;
        }
    }

    /**
     * A call while loading does nothing; a fresh LoadTask is made each time because an AsyncTask
     * can run only once.
     */
    public void load() {
        if (!isLoading()) {
            loadTask = new LoadTask();
            loadTask.execute(post);
        }
    }

    private class LoadTask extends AsyncTask<PostItem, String, List<CommentItem>> {
        @Override
        protected List<CommentItem> doInBackground(PostItem... params) {
            return fetchComments(params);
        }

        @Override
        protected void onProgressUpdate(String... errorMessage) {
            reportError(errorMessage);
        }

        protected List<CommentItem> fetchComments(PostItem... posts) {
            synchronized (CommentLoader.this) {
                loading = true;
                firstLoad = false;
            }

            List<CommentItem> comments;
            try {
                // Only the first post is used; load always passes exactly one.
                PostItem post = posts[0];
                comments = PikabuApi.getInstance(context).getComments(post.getId());

                synchronized (CommentLoader.this) {
                    failed = false;
                }

                return comments;
            } catch (MessageException ignored) {
                publishProgress(context.getString(R.string.str_network_problem));
            } catch (CodedApiException ignored) {
                publishProgress(context.getString(R.string.str_api_or_network_problem));
            } catch (OutOfMemoryException ignored) {
                publishProgress(context.getString(R.string.str_api_out_of_memory));
            }

            // Reached only after a caught exception; returning null tells deliverResult to report
            // the stored error.
            synchronized (CommentLoader.this) {
                failed = true;
            }
            return null;
        }

        protected void reportError(String... errorMessages) {
            synchronized (CommentLoader.this) {
                // error is not cleared by a later successful load. Check hasError before showing
                // it.
                error = errorMessages[0];
            }

            if (listener != null) {
                listener.onError(errorMessages[0]);
            }
        }

        @Override
        protected void onPostExecute(List<CommentItem> comments) {
            deliverResult(comments);
        }

        /**
         * Runs on the main thread after the work. On failure the listener gets onError here too,
         * with the text stored by reportError, so one failed load calls onError twice.
         */
        protected void deliverResult(List<CommentItem> comments) {
            synchronized (CommentLoader.this) {
                loading = false;
            }

            CommentLoader.this.comments = comments;

            if (listener != null) {
                if (CommentLoader.this.comments == null) {
                    listener.onError(getErrorMessage());
                } else {
                    // The timestamp is taken at delivery, not when the request started.
                    listener.onLoaded(comments, System.currentTimeMillis());
                }
            }
        }
    }

    public interface Listener {
        void onLoaded(List<CommentItem> comments, long created);

        void onError(String error);
    }
}
