/*
 * Implements StorageSource over one file, "storage4.dat", in the directory AppSettings returns;
 * the directory is requested on every call. Meta and posts are read through OfflineStorage with a
 * callback that reports emitter.isDisposed(), so the read can see a disposed subscription. Read
 * failures, including OutOfMemoryError, go to the stream's error channel instead of being thrown
 * to the caller.
 */
package ru.rennorio.pikabuclient.storagefeed.source;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;

import timber.log.Timber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.rennorio.pikabuclient.data.api.model.PostItem;
import ru.rennorio.pikabuclient.data.prefs.AppSettings;
import ru.rennorio.pikabuclient.services.OfflineStorage;
import ru.rennorio.pikabuclient.util.FileUtils;

public final class FileStorageSource implements StorageSource {
    final String fileName;
    final AppSettings pathProvider;

    public FileStorageSource(AppSettings pathProvider) {
        this.pathProvider = pathProvider;
        this.fileName = "storage4.dat";
    }

    @Override
    public Single<OfflineStorage.StorageMeta> loadState() {
        // The work runs on subscription, on the subscriber's scheduler. A missing file is an error
        // here, unlike in loadPosts.
        return Single.create((SingleOnSubscribe<OfflineStorage.StorageMeta>) emitter -> {
            final File file = storageFile();

            if (file.exists()) {
                try {
                    // The callback lets loadMeta poll emitter.isDisposed() while reading, the same way
                    // CancellableEmitter does in loadPosts.
                    final OfflineStorage.StorageMeta meta = OfflineStorage.loadMeta(file, () -> emitter.isDisposed());
                    emitter.onSuccess(meta);
                } catch (OutOfMemoryError oom) {
                    Timber.w("Reading meta OOM?", oom);
                    emitter.onError(oom);
                } catch (Exception e) {
                    Timber.e(e);
                    emitter.onError(e);
                }
            } else {
                emitter.onError(new Exception("Storage file does not exists"));
            }
        });
    }

    @Override
    public Observable<List<PostItem>> loadPosts() {
        // Emits at most one list and then completes. A missing file gives an empty list, not an
        // error.
        return Observable.create((ObservableOnSubscribe<List<PostItem>>) emitter -> {
            final File file = storageFile();
            if (file.exists()) {
                try {
                    final List<PostItem> posts = OfflineStorage.loadPosts(file, CancellableEmitter.of(emitter));
                    // If emitter.isDisposed() became true during the read, the result is dropped.
                    if (emitter.isDisposed()) return;
                    emitter.onNext(posts);
                } catch (OutOfMemoryError e) {
                    Timber.w("Need to read posts from database", e);
                    emitter.onError(e);
                } catch (Exception e) {
                    Timber.e(e);
                    emitter.onError(e);
                }
            } else {
                // No file holds no posts (the stream takes no null item).
                emitter.onNext(new ArrayList<>());
            }
            // Completion is signalled only while emitter.isDisposed() is still false.
            if (!emitter.isDisposed()) {
                emitter.onComplete();
            }
        });
    }

    @Override
    public Completable clearFile() {

        // Deletes the storage file and then removes the whole settings directory recursively, so
        // any other content of that directory is removed as well. If the file is missing, only the
        // directory removal runs.
        return Completable.fromAction(() -> {
            final File parentDir = new File(pathProvider.getDirectory());
            final File storageFile = new File(parentDir, fileName);
            if (storageFile.exists()) {
                storageFile.delete();
            }
            FileUtils.deleteRecursively(parentDir);
        });
    }

    /**
     * The presenter checks this before loading, so a missing file yields the idle state instead of
     * the loadState error.
     */
    @Override
    public boolean isMissing() {
        return !storageFile().exists();
    }

    private File storageFile() {
        final String parent = pathProvider.getDirectory();
        return new File(parent, fileName);
    }

}
