/*
 * Builds the storage feed's objects: a FileStorageSource built on the app settings, and a
 * presenter made from that source, the event bus, the shared prefs and the settings.
 */
package ru.rennorio.pikabuclient.storagefeed;

import com.squareup.otto.Bus;

import ru.rennorio.pikabuclient.data.prefs.AppSettings;
import ru.rennorio.pikabuclient.data.prefs.SharedPrefs;
import ru.rennorio.pikabuclient.storagefeed.source.FileStorageSource;
import ru.rennorio.pikabuclient.storagefeed.source.StorageSource;

public class StorageFeedModule {

    public StorageSource provideStorageRepository(AppSettings settings) {
        return new FileStorageSource(settings);
    }

    public StorageFeedPresenter provideStorageFeedPresenter(StorageSource repository, Bus bus, SharedPrefs prefs, AppSettings settings) {
        return new StorageFeedPresenter(repository, bus, prefs, settings);
    }
}
