package ru.rennorio.pikabuclient.storagefeed;

import ru.rennorio.pikabuclient.data.prefs.AppSettings;
import ru.rennorio.pikabuclient.data.prefs.SharedPrefs;
import ru.rennorio.pikabuclient.storagefeed.source.StorageSource;

/**
 * Builds a StorageFeedPresenter from the module, pulling all four dependencies from their
 * providers on each call.
 */
public final class StorageFeedPresenterFactory implements a.a.b_2 {
    private final StorageFeedModule module;

    private final javax.a.a_2<StorageSource> storageSourceProvider;

    private final javax.a.a_2<com.c.b.b_2> eventBusProvider;

    private final javax.a.a_2<SharedPrefs> prefsProvider;

    private final javax.a.a_2<AppSettings> appSettingsProvider;

    @Override
    public Object a() {
        return getStorageFeedPresenter();
    }

    public StorageFeedPresenterFactory(
            StorageFeedModule module,
            javax.a.a_2<StorageSource> storageSourceProvider,
            javax.a.a_2<com.c.b.b_2> eventBusProvider,
            javax.a.a_2<SharedPrefs> prefsProvider,
            javax.a.a_2<AppSettings> appSettingsProvider) {
        this.module = module;
        this.storageSourceProvider = storageSourceProvider;
        this.eventBusProvider = eventBusProvider;
        this.prefsProvider = prefsProvider;
        this.appSettingsProvider = appSettingsProvider;
    }

    public StorageFeedPresenter getStorageFeedPresenter() {
        // The argument order must match provideStorageFeedPresenter: source, bus, prefs, settings.
        // Each call creates a new presenter.
        return a.a.c_2.a(module.provideStorageFeedPresenter(storageSourceProvider.a(), eventBusProvider.a(), prefsProvider.a(), appSettingsProvider.a()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry point used by DaggerStorageFeedComponent.initialize. It takes the same
     * parameters, in the same order, as the constructor.
     */
    public static a.a.b_2<StorageFeedPresenter> create(
            StorageFeedModule module,
            javax.a.a_2<StorageSource> storageSourceProvider,
            javax.a.a_2<com.c.b.b_2> eventBusProvider,
            javax.a.a_2<SharedPrefs> prefsProvider,
            javax.a.a_2<AppSettings> appSettingsProvider) {
        return new StorageFeedPresenterFactory(
                module, storageSourceProvider, eventBusProvider, prefsProvider, appSettingsProvider);
    }
}
