/*
 * Creates storage feed presenters through StorageFeedModule, pulling its four dependencies from
 * providers. Each get fetches the source, bus, prefs and settings in that order and asks the
 * module for a new presenter, so the factory itself caches nothing; the component wraps it in
 * DoubleCheck for that.
 */
package ru.rennorio.pikabuclient.storagefeed;

import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.rennorio.pikabuclient.data.prefs.AppSettings;
import ru.rennorio.pikabuclient.data.prefs.SharedPrefs;
import ru.rennorio.pikabuclient.storagefeed.source.StorageSource;

public final class StorageFeedPresenterFactory implements Factory {
    private final StorageFeedModule module;

    private final Provider<StorageSource> storageSourceProvider;

    private final Provider<Bus> eventBusProvider;

    private final Provider<SharedPrefs> prefsProvider;

    private final Provider<AppSettings> appSettingsProvider;

    @Override
    public Object get() {
        return getStorageFeedPresenter();
    }

    public StorageFeedPresenterFactory(
            StorageFeedModule module,
            Provider<StorageSource> storageSourceProvider,
            Provider<Bus> eventBusProvider,
            Provider<SharedPrefs> prefsProvider,
            Provider<AppSettings> appSettingsProvider) {
        this.module = module;
        this.storageSourceProvider = storageSourceProvider;
        this.eventBusProvider = eventBusProvider;
        this.prefsProvider = prefsProvider;
        this.appSettingsProvider = appSettingsProvider;
    }

    public StorageFeedPresenter getStorageFeedPresenter() {
        // A null from the module throws NullPointerException with this message instead of reaching
        // the caller; the dependency providers can also throw when the AppComponent returns null.
        return Preconditions.checkNotNull(module.provideStorageFeedPresenter(storageSourceProvider.get(), eventBusProvider.get(), prefsProvider.get(), appSettingsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry point used by the component's initialize; it only stores the providers and
     * calls none of them.
     */
    public static Factory<StorageFeedPresenter> create(
            StorageFeedModule module,
            Provider<StorageSource> storageSourceProvider,
            Provider<Bus> eventBusProvider,
            Provider<SharedPrefs> prefsProvider,
            Provider<AppSettings> appSettingsProvider) {
        return new StorageFeedPresenterFactory(
                module, storageSourceProvider, eventBusProvider, prefsProvider, appSettingsProvider);
    }
}
