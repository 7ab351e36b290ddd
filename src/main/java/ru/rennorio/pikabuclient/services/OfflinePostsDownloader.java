/*
 * Builds offline storage in three stages. First, a background HandlerThread fetches hot-section
 * pages one after another, keeping posts without gif or video content and with ids not yet taken,
 * until postsCount is reached. Second, a three-thread pool downloads each post's images through
 * Glide into storageDir, while the worker thread polls until every post has either downloaded or
 * failed. Third, the worker writes the downloaded posts to storageFileName through OfflineStorage.
 * Results reach DownloadListener on the main looper, except the synchronous onStart and
 * storage-directory error from start. Call setListener and then start; each instance runs only
 * once.
 */
package ru.rennorio.pikabuclient.services;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.bumptech.glide.Glide;

import okhttp3.HttpUrl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.data.api.PikabuApi;
import ru.rennorio.pikabuclient.data.api.exception.CodedApiException;
import ru.rennorio.pikabuclient.data.api.exception.MessageException;
import ru.rennorio.pikabuclient.data.api.exception.OutOfMemoryException;
import ru.rennorio.pikabuclient.data.api.model.PostItem;
import ru.rennorio.pikabuclient.data.api.model.content.Content;
import ru.rennorio.pikabuclient.data.api.model.content.ContentType;
import ru.rennorio.pikabuclient.data.api.model.content.GifImageContent;
import ru.rennorio.pikabuclient.data.api.model.content.ImageContent;
import ru.rennorio.pikabuclient.data.api.model.content.StorageImageContent;
import ru.rennorio.pikabuclient.data.api.model.content.VideoContent;
import ru.rennorio.pikabuclient.ui.Analytics;
import ru.rennorio.pikabuclient.util.FileUtils;

public class OfflinePostsDownloader {
    public interface DownloadListener {
        void onStart(String message);

        void onProgress(String message);

        void onDone();

        void onError(String message);
    }

    /**
     * Runs on a pool thread for one post. It swaps each image item for a stored local copy, then
     * moves the post from fetchedPosts to downloadedPosts, or to failedPosts if an image could not
     * be saved.
     */
    private class ImageDownloadTask implements Runnable {
        private PostItem post;

        public ImageDownloadTask(PostItem post) {
            this.post = post;
        }

        @Override
        public void run() {
            List<Content> content = post.getContent();
            Content element;

            for (int i = 0; i < content.size(); i++) {
                element = content.get(i);

                // Only IMAGE items are downloaded; all other content stays in the post as it is.
                if (element.getTypeIndex() == ContentType.IMAGE.index) {
                    ImageContent imageContent = (ImageContent) element;

                    // Each image gets up to 3 attempts; any Glide or copy failure sets f back to
                    // null and the next attempt starts.
                    int retryCount = 3;
                    File f = null;
                    while (retryCount > 0) {
                        try {
                            File backingFile =
                                    Glide.with(appContext).load(imageContent.getUrl()).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                            // The copy takes the cache file's name, and an existing file with that
                            // name is replaced.
                            f = new File(storageDir, backingFile.getName());
                            if (f.exists()) {
                                f.delete();
                            }

                            FileUtils.copyFile(backingFile, f);
                            break;
                        } catch (InterruptedException | ExecutionException | IOException e1) {
                            e1.printStackTrace();
                            f = null;
                        }
                        retryCount--;
                    }

                    // When all attempts fail, the post moves to failedPosts and leaves
                    // fetchedPosts, so the waiting loop in start treats it as finished. The post
                    // is not saved.
                    if (f == null) {
                        failedPosts.add(post);
                        fetchedPosts.remove(post);
                        return;
                    }

                    StorageImageContent storageImageContent =
                            new StorageImageContent.StorageImageContentBuilder()
                                    .setUrl(imageContent.getUrl())
                                    .setLocalPath(f.getAbsolutePath())
                                    .setWidth(imageContent.getWidth())
                                    .setHeight(imageContent.getHeight())
                                    .build();

                    // Replaces the item in place. add at i shifts the original to i+1, then
                    // remove(element) drops it, leaving the stored copy at i. E.g. with i=1,
                    // [text, img, text] becomes [text, stored, img, text] and then [text, stored,
                    // text]; the loop then moves on to the next original item.
                    content.add(i, storageImageContent);
                    content.remove(element);
                }
            }

            // Taking the post out of fetchedPosts is the signal that the waiting loop in start
            // watches for.
            fetchedPosts.remove(post);
            downloadedPosts.add(post);
        }
    }

    private final Context appContext;
    private final PikabuApi postApi;
    /**
     * Three fixed threads download images; any further tasks wait in taskQueue.
     */
    private final ThreadPoolExecutor executor;
    private final BlockingQueue<Runnable> taskQueue;
    private final String storageDir;
    private final String storageFileName;
    private final int postsCount;
    private final HandlerThread workerThread;
    private final Handler workerHandler;

    /**
     * running is true from the moment the worker's run begins until notifyDone or notifyError.
     */
    private boolean running = false;
    private AtomicBoolean cancelRequested = new AtomicBoolean(false);
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Both the worker thread and the pool threads share fetchedPosts. It first collects the fetch
     * results, then shrinks as each task finishes.
     */
    private List<PostItem> fetchedPosts = Collections.synchronizedList(new ArrayList<PostItem>());
    private List<PostItem> downloadedPosts = Collections.synchronizedList(new ArrayList<PostItem>());
    private List<PostItem> failedPosts = Collections.synchronizedList(new ArrayList<PostItem>());

    private DownloadListener listener;

    public OfflinePostsDownloader(Context context, String storageDir, String storageFileName, int postsCount) {
        appContext = context;
        postApi = PikabuApi.getInstance(appContext);
        this.storageDir = storageDir;
        this.storageFileName = storageFileName;
        this.postsCount = postsCount;
        workerThread = new HandlerThread("DownloadStorageTask bg thread", Thread.NORM_PRIORITY);
        // A RuntimeException from fetching or parsing ends the run as an error, not as a crash
        workerThread.setUncaughtExceptionHandler((thread, e) -> {
            e.printStackTrace();
            notifyError(appContext.getString(R.string.str_unexpected_error));
        });
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        // A capacity of postsCount fits every task: at most postsCount posts are fetched, so the
        // queue never has to reject one.
        taskQueue = new ArrayBlockingQueue<Runnable>(postsCount);
        executor = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS, taskQueue);
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (listener != null) {
            listener.onStart(appContext.getString(R.string.initializing));
        }

        // A storage directory that cannot be used is reported synchronously, and nothing is
        // fetched.
        if (!ensureStorageDir()) {
            if (listener != null) {
                listener.onError(appContext.getString(R.string.str_storage_path_access_denied));
            }
            workerThread.quit();
        } else {
            workerHandler.post(new Runnable() {
                private void sleep(int ms) {
                    try {
                        Thread.sleep(ms, 0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                private boolean hasPostWithId(List<PostItem> posts, int id) {
                    for (int i = 0, size = posts.size(); i < size; i++) {
                        if (posts.get(i).getId() == id) {
                            return true;
                        }
                    }
                    return false;
                }

                private boolean hasVideo(PostItem post) {
                    for (Content c : post.getContent()) {
                        if (c instanceof VideoContent) return true;
                    }
                    return false;
                }

                private boolean hasGif(PostItem post) {
                    for (Content content : post.getContent()) {
                        if (content instanceof GifImageContent) {
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                public void run() {
                    /*
                     * 1. Fetch N posts in hot section (skip duplicates) без гифок
                     * 2. Download them in parallel by 3
                     *   2.1. Parse them to download images
                     * 3. Save results to storage dir
                     */
                    running = true;
                    // The previous storage file is deleted and the directory cleared before
                    // fetching starts, so the old storage is gone even if this run fails or is
                    // cancelled.
                    File backingFile = new File(storageDir, storageFileName);
                    if (backingFile.exists()) {
                        backingFile.delete();
                    }
                    FileUtils.clearDirectory(new File(storageDir));

                    // A single retry budget covers all pages. A message error costs 1 and a coded
                    // or out-of-memory error costs 2. E.g. three coded errors take it 5→3→1→-1 and
                    // end the run, while five message errors end it on the fifth.
                    int apiRetryCount = 5;
                    fetchedPosts = Collections.synchronizedList(new ArrayList<PostItem>(postsCount));

                    fetching:
                    for (int page = 1; page < Integer.MAX_VALUE; page++) {
                        // Cancelling during fetching ends the run as done rather than as an error,
                        // and nothing is downloaded.
                        if (cancelRequested.get()) {
                            notifyDone();
                            return;
                        }

                        try {
                            String address = HttpUrl.parse("https://pikabu.ru/hot")
                                    .newBuilder()
                                    .addQueryParameter("page", String.valueOf(page))
                                    .build()
                                    .toString();

                            List<PostItem> posts = postApi.getPosts(address);
                            // An empty page means no more posts. Fetching stops with whatever was
                            // collected, which may be fewer than postsCount.
                            if (posts.size() == 0) {
                                break;
                            }

                            for (int i = 0, size = posts.size(); i < size; i++) {
                                PostItem post = posts.get(i);
                                // Posts with gif or video content are skipped, and so is any id
                                // already taken, such as a post that shows up on two pages.
                                if ((!hasGif(post) && !hasVideo(post)) && !hasPostWithId(fetchedPosts, post.getId())) {
                                    fetchedPosts.add(post);
                                    notifyProgress(String.format(Locale.US, "%s %d/%d",
                                            appContext.getString(R.string.str_fetching_posts),
                                            fetchedPosts.size(), postsCount));

                                    // Stops exactly at postsCount. E.g. with 50 requested and 20
                                    // usable posts per page, it stops partway through page 3.
                                    if (fetchedPosts.size() >= postsCount) {
                                        break fetching;
                                    }
                                }
                            }
                        } catch (MessageException e) {
                            e.printStackTrace();

                            apiRetryCount--;
                            if (apiRetryCount == 0) {
                                notifyError(appContext.getString(R.string.str_api_or_network_problem));
                                return;
                            }

                            sleep(1000);
                        } catch (CodedApiException e) {
                            e.printStackTrace();

                            apiRetryCount -= 2;

                            if (apiRetryCount <= 0) {
                                notifyError(appContext.getString(R.string.str_api_internal_problem));
                                return;
                            }

                            sleep(1000);
                        } catch (OutOfMemoryException e) {
                            e.printStackTrace();

                            apiRetryCount -= 2;

                            if (apiRetryCount <= 0) {
                                notifyError(appContext.getString(R.string.str_api_out_of_memory));
                                return;
                            }

                            sleep(1000);
                        }
                    }

                    if (fetchedPosts.size() == 0) {
                        notifyError(appContext.getString(R.string.str_no_posts_to_download));
                        return;
                    }

                    // One task is created per fetched post, and all of them are submitted at once.
                    Runnable[] runnables = createDownloadTasks(fetchedPosts);
                    for (int i = 0; i < runnables.length; i++) {
                        executor.execute(runnables[i]);
                    }

                    // Polls every 1.5 s until every task has taken its post out of fetchedPosts,
                    // whether as downloaded or as failed.
                    while (fetchedPosts.size() > 0) {
                        // On cancel, queued tasks are removed so they never start, while tasks
                        // already running carry on. Whatever has been downloaded is still written
                        // below and reported as done.
                        if (cancelRequested.get()) {
                            try {
                                for (int i = 0; i < runnables.length; i++) executor.remove(runnables[i]);
                                executor.purge();
                            } catch (Exception ignore) {
                            }
                            break;
                        }

                        // The total is the number of tasks, so failed posts keep the count below
                        // it, e.g. 48/50 when two posts failed.
                        notifyProgress(String.format(Locale.US,
                                "%s %d/%d",
                                appContext.getString(R.string.str_downloaded),
                                downloadedPosts.size(),
                                runnables.length));
                        sleep(1500);
                    }

                    boolean error = false;
                    try {
                        // Each write stores a fresh random seed in the meta.
                        OfflineStorage.StorageMeta storageMeta =
                                new OfflineStorage.StorageMeta(new Random(System.currentTimeMillis()).nextInt());
                        OfflineStorage.writePosts(backingFile, storageMeta, downloadedPosts);
                    } catch (IOException ex) {
                        error = true;
                        backingFile.delete();
                        notifyError(appContext.getString(R.string.str_low_memory));
                    } catch (Exception e) {
                        error = true;
                        backingFile.delete();
                        Analytics.sendEvent(appContext, "Error", e.getMessage() == null ? "Storage write error" : e.getMessage());
                        notifyError(appContext.getString(R.string.str_unexpected_error));
                    }

                    if (!error) notifyDone();
                }
            });
        }
    }

    public int getDownloadedCount() {
        return downloadedPosts.size();
    }

    public int getPostsCount() {
        return postsCount;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isCancelled() {
        return cancelRequested.get();
    }

    public void cancel() {
        cancelRequested.set(true);
    }

    private void notifyDone() {
        running = false;
        // The run is over: its threads end (the pool once its running tasks finish)
        executor.shutdown();
        workerThread.quit();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDone();
                }
            }
        });
    }

    private void notifyError(final String message) {
        running = false;
        // The run is over: its threads end (the pool once its running tasks finish)
        executor.shutdown();
        workerThread.quit();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(message);
                }
            }
        });
    }

    private void notifyProgress(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgress(message);
                }
            }
        });
    }

    /**
     * An existing path must be a listable directory, since listFiles returns null for a
     * non-directory or an I/O error. A missing path must be creatable along with its parents.
     */
    private boolean ensureStorageDir() {
        File dir = new File(storageDir);
        return dir.exists() ? dir.listFiles() != null : dir.mkdirs();
    }

    /**
     * The caller passes fetchedPosts itself, so taking the posts from fetchedPosts yields one task
     * per post, in list order.
     */
    private Runnable[] createDownloadTasks(List<PostItem> allPosts) {
        Runnable[] imageTasks;
        ImageDownloadTask task;

        imageTasks = new Runnable[allPosts.size()];
        for (int i = 0; i < allPosts.size(); i++) {
            task = new ImageDownloadTask(fetchedPosts.get(i));
            imageTasks[i] = task;
        }
        return imageTasks;
    }
}
