/*
 * Storage contract the presenter reads through: metadata, post list, clearing, and a synchronous
 * existence check.
 */
package ru.rennorio.pikabuclient.storagefeed.source;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import ru.rennorio.pikabuclient.data.api.model.PostItem;
import ru.rennorio.pikabuclient.services.OfflineStorage;

public interface StorageSource {
    Single<OfflineStorage.StorageMeta> loadState();

    Observable<List<PostItem>> loadPosts();

    Completable clearFile();

    boolean isMissing();
}
