/*
 * Presenter for the offline-post feed. It binds to the download service on attach and gets the
 * service's callbacks through an AIDL listener. It then turns either the stored file or the
 * service's progress into view calls. Binder callbacks are reposted through a main-thread handler,
 * so the downloading flag, attached and view change only on the main thread. Loading waits on
 * serviceBoundSubject, which completes once the listener is registered, and then picks one of
 * three states off the main thread: download running, no file, or posts with a restored scroll
 * position.
 */
package ru.rennorio.pikabuclient.storagefeed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Pair;

import com.hannesdorfmann.mosby3.mvp.MvpPresenter;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.AsyncSubject;

import java.util.List;
import java.util.concurrent.Callable;

import timber.log.Timber;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.bus.FavoriteEvent;
import ru.rennorio.pikabuclient.bus.RefreshFeedEvent;
import ru.rennorio.pikabuclient.data.api.model.PostItem;
import ru.rennorio.pikabuclient.data.prefs.AppSettings;
import ru.rennorio.pikabuclient.data.prefs.SharedPrefs;
import ru.rennorio.pikabuclient.services.OfflinePostDownloadService;
import ru.rennorio.pikabuclient.services.OfflineStorage;
import ru.rennorio.pikabuclient.services.aidl.IOfflinePostsDownloadService;
import ru.rennorio.pikabuclient.services.aidl.IOfflinePostsDownloadServiceListener;
import ru.rennorio.pikabuclient.storagefeed.source.StorageSource;

public class StorageFeedPresenter implements MvpPresenter<StorageFeedView> {
    /**
     * Pref keys: position and top hold the saved scroll point, and randomKey holds the seed of the
     * storage file that point belongs to.
     */
    private final String positionKey = "scroll-state-position";
    private final String topKey = "scroll-state-top";
    private final String randomKey = "storage-random-value";

    /**
     * Bound to the main looper, so callbacks from binder threads reach the view on the UI thread.
     */
    private Handler handler;

    private Bus bus;
    private StorageSource source;
    private boolean attached = false;
    private StorageFeedView view;

    private SharedPrefs prefs;
    private AppSettings settings;

    private IOfflinePostsDownloadServiceListener listener;
    private ServiceConnection connection;

    /**
     * Set by onStart and cleared by onDone, onError and a disconnect. downloadPosts and
     * cancelDownload read it to avoid starting a second download or stopping one that is not
     * running.
     */
    private boolean downloading = false;
    private IOfflinePostsDownloadService service;

    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Emits true and completes once the listener is registered with the bound service. As an
     * AsyncSubject it replays that value to every later subscriber, so loads requested before
     * binding run when binding finishes and later loads run at once. Until it completes, no load
     * reaches the view.
     */
    private AsyncSubject<Boolean> serviceBoundSubject = AsyncSubject.create();

    public StorageFeedPresenter(StorageSource storageSource,
                                Bus bus,
                                SharedPrefs sharedPrefs,
                                AppSettings settings) {
        this.source = storageSource;
        this.bus = bus;
        this.prefs = sharedPrefs;
        this.settings = settings;

        this.handler = new Handler(Looper.getMainLooper());
        // Each callback arrives on a binder thread and only posts work to the handler. onDone
        // reloads so the freshly downloaded posts are shown.
        this.listener = new IOfflinePostsDownloadServiceListener.Stub() {
            @Override
            public void onStart(final String text) throws RemoteException {
                handler.post(() -> {
                    downloading = true;
                    if (attached) {
                        view.showProgress(text);
                    }
                });
            }

            @Override
            public void onDone() throws RemoteException {
                handler.post(() -> {
                    downloading = false;
                    if (attached) {
                        loadInitialState();
                    }
                });
            }

            @Override
            public void onError(final String cause) throws RemoteException {
                handler.post(() -> {
                    downloading = false;
                    if (attached) {
                        view.showErrorText(cause);
                    }
                });
            }

            @Override
            public void onProgress(final String text) throws RemoteException {
                handler.post(() -> {
                    if (attached) {
                        view.showProgress(text);
                    }
                });
            }
        };

        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                Timber.d("Service is bound");
                service = IOfflinePostsDownloadService.Stub.asInterface(iBinder);
                // The listener must be registered before the subject completes. On RemoteException
                // the service is dropped and the subject stays open, so loads waiting on it are
                // not delivered.
                try {
                    service.setListener(listener);
                    serviceBoundSubject.onNext(true);
                    serviceBoundSubject.onComplete();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    service = null;
                    if (attached) view.showError(R.string.str_unexpected_error);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                Timber.d("Service is unbound");
                // The subject has already completed, so the reload below runs with service null
                // and resolves to the idle or items state.
                downloading = false;
                if (service != null) {
                    try {
                        service.setListener(null);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    service = null;
                }
                // A disconnect can arrive after detach, when there is no view to show the state on.
                if (attached) loadInitialState();
            }
        };
    }

    /**
     * Registers on the bus and binds with BIND_AUTO_CREATE on every attach. Only unbindService
     * undoes the binding; detachView does not.
     */
    @Override
    public void attachView(StorageFeedView view) {
        Timber.d("Attach view");
        this.view = view;
        this.bus.register(this);
        attached = true;
        Context context = view.getContext();
        Intent intent = new Intent(context, OfflinePostDownloadService.class);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Clearing the disposables drops pending loads so their results never reach the null view. The
     * service binding is kept.
     */
    @Override
    public void detachView(boolean retainInstance) {
        Timber.d("Detach view");
        this.view = null;
        this.bus.unregister(this);
        attached = false;
        disposables.clear();
    }

    @Subscribe
    public void onPostFavoriteEvent(FavoriteEvent event) {
        if (attached) view.showFavoriteChange(event);
    }

    @Subscribe
    public void onPostStorageClearedEvent(RefreshFeedEvent event) {
        if (attached) {
            loadInitialState();
        }
    }

    void unbindService(Context context) {
        if (connection != null) {
            context.unbindService(connection);
        }
    }

    /**
     * Needs an attached view, since it calls view.showLoading without checking. Each call adds one
     * subscription to disposables. The state is computed on the io scheduler and delivered on the
     * main thread, where attached is checked again because the view may have detached in the
     * meantime.
     */
    void loadInitialState() {
        Timber.d("Load initial state called");
        view.showLoading();
        Single<Object> stateSingle = Single.fromCallable((Callable<Object>) () -> {
            // A running service takes priority over the file. isWorking is a remote call, and a
            // RemoteException here ends in the error consumer, which shows the unexpected-error
            // message.
            final boolean isWorking = service != null && service.isWorking();
            if (isWorking) {
                return new InitialState.DownloadingState();
            } else if (source.isMissing()) {
                return new InitialState.IdleState();
            } else {
                // reads the stored posts synchronously on the subscribing scheduler
                return ((Observable) source
                        .loadState()
                        .map((Function<OfflineStorage.StorageMeta, ScrollState>) this::resolveScrollState)
                        .map((Function<ScrollState, Observable>) scrollState -> source.loadPosts()
                                .map(posts -> new Pair<>(scrollState, posts))
                                .map(scrollPostPair -> new InitialState.ItemsState(scrollPostPair.second, scrollPostPair.first))
                        )
                        .blockingGet()).blockingFirst();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        // stateSingle is subscribed only after the bound signal, so the callable runs once per
        // call. An error from isWorking, loadState or loadPosts arrives in the second consumer.
        Disposable subscription = serviceBoundSubject.subscribe((Consumer<Boolean>) isBound -> stateSingle.subscribe(state -> {
            Timber.d("Load initial state is loaded. View attached?: %s", attached);
            if (attached) {
                if (state instanceof InitialState.ItemsState) {
                    Timber.d("Initial state is ItemsData");
                    InitialState.ItemsState data = (InitialState.ItemsState) state;
                    Timber.d("Restore scroll state. Pos: %d, offset: %d", data.scrollState.position, data.scrollState.offset);
                    // Example: prefs hold position 12 and top -40 and the file seed matches, so
                    // the list is shown at item 12 with offset -40.
                    view.showItems(data.getItems(), data.scrollState.position, data.getScrollState().offset);
                } else if (state instanceof InitialState.IdleState) {
                    Timber.d("Initial state is IdleWithNoData");
                    view.showEmpty();
                } else if (state instanceof InitialState.DownloadingState) {
                    Timber.d("Initial state is DownloadInProgress");
                    // DownloadingState is produced only when service was non-null at load time,
                    // but a disconnect may have cleared it since.
                    if (service != null && service.hasLastMessage()) {
                        view.showProgress(service.getLastMessage());
                    } else {
                        // Used when the service has no progress message yet or has been unbound
                        // since the state was computed.
                        view.showStatus(R.string.str_downloading);
                    }
                }
            }
        }, throwable -> {
            if (attached) {
                view.showError(R.string.str_unexpected_error);
            }
        }));

        disposables.add(subscription);
    }

    /**
     * Shows an error while the service is unbound. Otherwise it launches a download only when none
     * is reported running, passing the settings directory, the post count from settings and the
     * same "storage4.dat" name that FileStorageSource reads.
     */
    void downloadPosts() {
        if (service == null) {
            view.showError(R.string.unable_to_download_posts);
        } else {
            if (!downloading) {
                OfflinePostDownloadService
                        .launchDownload(view.getContext(), settings.getDirectory(), "storage4.dat", settings.getPostCount());
            }
        }
    }

    /**
     * Stops only after onStart has been seen with no onDone, onError or disconnect since. It needs
     * an attached view for its context.
     */
    void cancelDownload() {
        if (downloading) {
            OfflinePostDownloadService.stopDownload(view.getContext());
        }
    }

    /**
     * Deletion runs on io. On success the view shows empty; on failure it shows the exception
     * message and reloads to reflect whatever is left. This subscription is not added to
     * disposables, so it can finish after detach, and both callbacks check attached.
     */
    public void clearStorage() {
        view.showLoading();
        source.clearFile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (attached) view.showEmpty();
                }, throwable -> {
                    if (attached) {
                        view.showMessage(throwable.getMessage());
                        loadInitialState();
                    }
                });
    }

    /**
     * Stores the raw values. resolveScrollState returns them only while the seed saved in prefs
     * still matches the file.
     */
    public void saveScrollState(int firstVisiblePosition, int top) {
        Timber.d("saveScrollState. Pos: %d, offset: %d", firstVisiblePosition, top);
        prefs.putInt(positionKey, firstVisiblePosition);
        prefs.putInt(topKey, top);
    }

    /**
     * Compares the seed saved in prefs (default -1) with the file's seed. Example: prefs hold 42
     * and the file has 77, so prefs become 77, position and top are reset, and (0,0) is returned;
     * a later load of the same file reads the saved values instead.
     */
    private ScrollState resolveScrollState(OfflineStorage.StorageMeta meta) {
        int lastKnown = prefs.getInt(randomKey, -1);
        int actual = meta.getRandSeed();
        if (lastKnown != actual) {
            // new storage, should reset random seed and scroll state
            prefs.putInt(randomKey, actual);
            prefs.putInt(positionKey, 0);
            prefs.putInt(topKey, 0);
            return new ScrollState(0, 0);
        } else {
            int position = prefs.getInt(positionKey, 0);
            int offset = prefs.getInt(topKey, 0);
            return new ScrollState(position, offset);
        }
    }

    /**
     * Marker types returned as Object from the loading callable and told apart with instanceof.
     * Only ItemsState carries data.
     */
    private interface InitialState {
        class IdleState {

        }

        class DownloadingState {

        }

        class ItemsState {
            List<PostItem> items;
            ScrollState scrollState;

            ItemsState(List<PostItem> items, ScrollState scrollState) {
                this.items = items;
                this.scrollState = scrollState;
            }

            public List<PostItem> getItems() {
                return items;
            }

            public ScrollState getScrollState() {
                return scrollState;
            }
        }
    }

    /**
     * Holds the first visible position and its top offset, as they were passed to saveScrollState.
     */
    private class ScrollState {
        private int position;
        private int offset;

        private ScrollState(int position, int offset) {
            this.position = position;
            this.offset = offset;
        }

    }

    /**
     * Returns false when unbound or when the remote call fails, instead of throwing.
     */
    public boolean isServiceWorking() {
        try {
            return service != null && service.isWorking();
        } catch (RemoteException noop) {
            return false;
        }
    }
}
