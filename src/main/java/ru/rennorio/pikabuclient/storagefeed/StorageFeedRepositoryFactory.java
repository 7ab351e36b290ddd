/*
 * Creates a StorageSource through StorageFeedModule, reading AppSettings from its provider on each
 * get. Every call yields a new object unless the factory is wrapped, as the component does with
 * DoubleCheck.
 */
package ru.rennorio.pikabuclient.storagefeed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.rennorio.pikabuclient.data.prefs.AppSettings;
import ru.rennorio.pikabuclient.storagefeed.source.StorageSource;

public final class StorageFeedRepositoryFactory implements Factory {
    private final StorageFeedModule module;

    private final Provider<AppSettings> appSettingsProvider;

    @Override
    public Object get() {
        return getStorageSource();
    }

    public StorageFeedRepositoryFactory(StorageFeedModule module, Provider<AppSettings> appSettingsProvider) {
        this.module = module;
        this.appSettingsProvider = appSettingsProvider;
    }

    public StorageSource getStorageSource() {
        // Settings are read at call time, and a null result from the module throws
        // NullPointerException with this message.
        return Preconditions.checkNotNull(module.provideStorageRepository(appSettingsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<StorageSource> create(
            StorageFeedModule module, Provider<AppSettings> appSettingsProvider) {
        return new StorageFeedRepositoryFactory(module, appSettingsProvider);
    }
}
