package ru.rennorio.pikabuclient.storagefeed;

import ru.rennorio.pikabuclient.data.prefs.AppSettings;
import ru.rennorio.pikabuclient.storagefeed.source.StorageSource;

/**
 * Builds a StorageSource from the module, reading AppSettings anew on each call.
 */
public final class StorageFeedRepositoryFactory implements a.a.b_2 {
    private final StorageFeedModule module;

    private final javax.a.a_2<AppSettings> appSettingsProvider;

    @Override
    public Object a() {
        return getStorageSource();
    }

    public StorageFeedRepositoryFactory(StorageFeedModule module, javax.a.a_2<AppSettings> appSettingsProvider) {
        this.module = module;
        this.appSettingsProvider = appSettingsProvider;
    }

    /**
     * provideStorageRepository creates a new FileStorageSource, so each call here returns a
     * different instance.
     */
    public StorageSource getStorageSource() {
        return a.a.c_2.a(module.provideStorageRepository(appSettingsProvider.a()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static a.a.b_2<StorageSource> create(
            StorageFeedModule module, javax.a.a_2<AppSettings> appSettingsProvider) {
        return new StorageFeedRepositoryFactory(module, appSettingsProvider);
    }
}
