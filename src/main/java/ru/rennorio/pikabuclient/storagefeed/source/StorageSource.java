package ru.rennorio.pikabuclient.storagefeed.source;

import c.b.a_2;
import c.b.f_2;
import c.b.l;

import java.util.List;

import ru.rennorio.pikabuclient.data.api.model.PostItem;
import ru.rennorio.pikabuclient.services.OfflineStorage;

/**
 * isMissing is a plain synchronous check, which the presenter makes before loadState and
 * loadPosts.
 */
public interface StorageSource {
    l<OfflineStorage.StorageMeta> loadState();

    f_2<List<PostItem>> loadPosts();

    a_2 clearFile();

    boolean isMissing();
}
