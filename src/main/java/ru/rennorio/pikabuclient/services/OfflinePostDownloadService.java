/*
 * An Android service that runs at most one OfflinePostsDownloader at a time and reports its
 * progress in two places: a single notification and an optional remote listener over AIDL. Work
 * starts when launchDownload sends an ACTION_DOWNLOAD intent to onStartCommand, which hands the
 * parameters to startDownload. Stopping works through ACTION_STOP, sent either by stopDownload or
 * by the notification's stop action. The downloader's callbacks arrive in downloadListener, which
 * updates lastMessage, the notification and the remote listener. Bound clients poll the current
 * downloader's counts through the binder.
 */
package ru.rennorio.pikabuclient.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import timber.log.Timber;

import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.rennorio.pikabuclient.MainApplication;
import ru.rennorio.pikabuclient.Navigator;
import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.data.prefs.SharedPrefs;
import ru.rennorio.pikabuclient.services.aidl.IOfflinePostsDownloadService;
import ru.rennorio.pikabuclient.services.aidl.IOfflinePostsDownloadServiceListener;
import ru.rennorio.pikabuclient.ui.MainActivity;

public class OfflinePostDownloadService extends Service {
    /**
     * These actions and extras are the intent contract between launchDownload, stopDownload,
     * createStopIntent and onStartCommand, so every sender and the receiver must use the same
     * constants.
     */
    private static final String ACTION_DOWNLOAD = "ru.rennorio.pikabuclient.services.action_download";
    private static final String ACTION_STOP = "ru.rennorio.pikabuclient.services.action_stop";
    private static final String PARAM_DOWNLOAD_DIR = "ru.rennorio.pikabuclient.services.param_download";
    private static final String PARAM_STORAGE_FILE = "ru.rennorio.pikabuclient.services.param_storage_file";
    private static final String PARAM_STORAGE_POSTS_COUNT = "ru.rennorio.pikabuclient.services.param_storage_posts_count";
    /**
     * Every notification is posted under this one id, so each call replaces the previous
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_OFFLINE_DOWNLOAD = 823729;

    Navigator navigator;

    /**
     * Holds the latest progress text for bound clients. It is reset to "" on start, done and
     * error, so hasLastMessage turns false then. downloadListener writes it, and binder threads
     * read it.
     */
    private String lastMessage = "";
    private OfflinePostsDownloader downloader;
    /**
     * This is the remote callback set through the binder. When it is null no client is told
     * anything, and a RemoteException from a client that has gone away is only logged.
     */
    private IOfflinePostsDownloadServiceListener listener;
    private PendingIntent stopIntent;
    private NotificationManager notificationManager;
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    /**
     * Binder calls run on binder threads rather than the main thread, so they see fields that
     * downloadListener changes at the same time.
     */
    private final IOfflinePostsDownloadService.Stub binder = new IOfflinePostsDownloadService.Stub() {
        @Override
        public void setListener(IOfflinePostsDownloadServiceListener listener) throws RemoteException {
            // Replaces any earlier listener; passing null detaches it.
            OfflinePostDownloadService.this.listener = listener;
        }

        @Override
        public int getPostsDownloaded() throws RemoteException {
            // This and the getters below report 0 or false whenever downloader is null, which
            // includes after onDone and onError. They read the field once: the main thread may
            // clear it meanwhile.
            OfflinePostsDownloader current = downloader;
            return current == null ? 0 : current.getDownloadedCount();
        }

        @Override
        public int getPostsCount() throws RemoteException {
            OfflinePostsDownloader current = downloader;
            return current == null ? 0 : current.getPostsCount();
        }

        @Override
        public boolean isWorking() throws RemoteException {
            OfflinePostsDownloader current = downloader;
            return current != null && current.isRunning();
        }

        @Override
        public boolean hasLastMessage() throws RemoteException {
            return !TextUtils.isEmpty(lastMessage);
        }

        @Override
        public String getLastMessage() throws RemoteException {
            return lastMessage;
        }
    };

    /**
     * Receives the downloader's callbacks, which it posts to the main looper. The exceptions are
     * onStart and a storage-directory onError, which start() calls directly on the thread that
     * called start.
     */
    private OfflinePostsDownloader.DownloadListener downloadListener = new OfflinePostsDownloader.DownloadListener() {
        @Override
        public void onStart(String message) {
            lastMessage = "";
            if (listener != null) {
                try {
                    listener.onStart(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // withStop adds the stop action, and autoCancel is false, so the notification cannot
            // be cleared while the download runs.
            showNotification(getString(R.string.pikabu_storage), message, false, true);
        }

        @Override
        public void onProgress(String message) {
            lastMessage = message;
            // The progress bar shows downloaded over total, e.g. 12 of 50 posts puts the bar at
            // 12/50. This also fires while posts are still being fetched, when the downloaded
            // count is still 0.
            showNotification(getString(R.string.pikabu_storage), message, false, true,
                    downloader.getDownloadedCount(), downloader.getPostsCount());
            if (listener != null) {
                try {
                    listener.onProgress(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onDone() {
            Random random = new Random(System.currentTimeMillis());
            int rand = random.nextInt();

            // Stores a new random int under "rand-value" each time a run ends through onDone,
            // including a cancelled run.
            SharedPrefs.getInstance(getApplicationContext()).putInt("rand-value", rand);

            lastMessage = "";
            // isCancelled must be read before the next line clears downloader. A cancelled run
            // shows the canceled text and a finished one the ready text, and either notification
            // can be dismissed.
            showNotification(getString(R.string.pikabu_storage),
                    getString(downloader.isCancelled() ? R.string.str_canceled : R.string.str_ready), true);
            // Once downloader is cleared, the binder getters report 0 or false and startDownload
            // will create a new downloader.
            downloader = null;
            if (listener != null) {
                try {
                    listener.onDone();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(String message) {
            lastMessage = "";
            // The error text replaces the progress notification with a dismissible one that has no
            // stop action.
            showNotification(getString(R.string.pikabu_storage), message, true);
            downloader = null;
            if (listener != null) {
                try {
                    listener.onError(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The stop PendingIntent is built once and reused as the notification's stop action;
        // tapping it delivers ACTION_STOP to onStartCommand.
        stopIntent = PendingIntent.getService(this, 0, createStopIntent(this),
                0);
        MainApplication.getAppComponent().inject(this);

    }

    /**
     * Sends ACTION_STOP through startService. If no downloader is running, onStartCommand does
     * nothing with it.
     */
    public static Intent stopDownload(Context context) {
        Intent intent = createStopIntent(context);
        context.startService(intent);
        return intent;
    }

    /**
     * Checks its arguments before sending anything: an empty directory or file name, or a
     * postsCount of 0 or less, throws IllegalStateException in the caller and no intent goes out.
     */
    public static Intent launchDownload(Context context, String storageFileDir, String storageFileName, int postsCount) {
        if (TextUtils.isEmpty(storageFileDir) || TextUtils.isEmpty(storageFileName)) {
            throw new IllegalStateException("Unspecified storage file or storage directory");
        }

        if (postsCount <= 0) {
            throw new IllegalStateException("Posts count to download less than or equals zero");
        }

        Intent intent = new Intent(context, OfflinePostDownloadService.class);
        intent.setAction(ACTION_DOWNLOAD);
        intent.putExtra(PARAM_STORAGE_FILE, storageFileName);
        intent.putExtra(PARAM_DOWNLOAD_DIR, storageFileDir);
        intent.putExtra(PARAM_STORAGE_POSTS_COUNT, postsCount);

        context.startService(intent);

        return intent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        destroyed.set(true);
        // A running download ends with its service.
        if (downloader != null) {
            downloader.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Timber.i("Start action: %s", intent.getAction());
            // A download request that arrives while a download is running is dropped by
            // startDownload.
            if (ACTION_DOWNLOAD.equals(intent.getAction())) {
                String downloadDir = intent.getStringExtra(PARAM_DOWNLOAD_DIR);
                String fileName = intent.getStringExtra(PARAM_STORAGE_FILE);
                // Falls back to 100 when the extra is missing; launchDownload always sets it.
                int postsCount = intent.getIntExtra(PARAM_STORAGE_POSTS_COUNT, 100);

                startDownload(downloadDir, fileName, postsCount);
            } else if (ACTION_STOP.equals(intent.getAction())) {
                // This only requests cancellation. The downloader still calls back onDone later,
                // which shows "canceled" again.
                if (downloader != null && downloader.isRunning()) {
                    downloader.cancel();
                    showNotification(getString(R.string.pikabu_storage), getString(R.string.str_canceled), true, false);
                }
            }
        }

        // START_NOT_STICKY means that if the system kills the process, the service is not
        // recreated and an interrupted download is not resumed.
        return START_NOT_STICKY;
    }

    private static Intent createStopIntent(Context context) {
        Intent intent = new Intent(context, OfflinePostDownloadService.class);
        intent.setAction(ACTION_STOP);
        return intent;
    }

    private void startDownload(String storageDir, String storageFileName, int postsCount) {
        // Only one download runs at a time. A finished or never-started downloader is replaced,
        // while a running one keeps going and the new parameters are discarded.
        if (downloader == null || !downloader.isRunning()) {
            downloader = new OfflinePostsDownloader(getApplicationContext(), storageDir, storageFileName, postsCount);
            // The listener must be set before start, because start reports onStart synchronously.
            downloader.setListener(downloadListener);
            downloader.start();
        }
    }

    private void showNotification(String title, String message, boolean autoCancel) {
        showNotification(title, message, autoCancel, false, -1, -1);
    }

    private void showNotification(String title, String message, boolean autoCancel, boolean withStop) {
        showNotification(title, message, autoCancel, withStop, -1, -1);
    }

    /**
     * A progress or max of -1 means no progress bar; both must be set for the bar to appear.
     */
    private void showNotification(String title, String message, boolean autoCancel, boolean withStop, int progress, int max) {
        // The tap target opens the storage partition behind MainActivity's parent stack, so Back
        // leads into the app rather than out of it.
        Intent intent = navigator.createLaunchPartitionIntent(this, "ru.rennorio.pikabuclient.MainActivity.KEY_SHOW_STORAGE");
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_cookie_couple_notif)
                .setContentTitle(title)
                .setContentText(message)
                .setColor(ContextCompat.getColor(this, R.color.theme_primary))
                .setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));

        if (withStop) {
            builder.addAction(R.drawable.ic_action_navigation_close_compat, getString(R.string.stop), stopIntent);
        }

        if (progress != -1 && max != -1) {
            builder.setProgress(max, progress, false);
        }

        Notification notification = builder.build();
        // With autoCancel, a tap or a swipe removes the notification; without it, FLAG_NO_CLEAR
        // keeps it from being cleared.
        notification.flags |= autoCancel ? Notification.FLAG_AUTO_CANCEL : Notification.FLAG_NO_CLEAR;

        notificationManager.notify(NOTIFICATION_OFFLINE_DOWNLOAD, notification);
    }
}
