/*
 * Wires the storage feed screen's dependency graph. A Builder collects an AppComponent and an
 * optional StorageFeedModule, and initialize turns them into a chain of providers. The settings,
 * bus and prefs providers read from the AppComponent on every call. The storage source and the
 * presenter are wrapped in DoubleCheck, so each component instance builds them once. getPresenter
 * hands out that single presenter, and inject copies the bus and navigator from the AppComponent
 * into a fragment's fields.
 */
package ru.rennorio.pikabuclient.storagefeed;

import com.squareup.otto.Bus;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.rennorio.pikabuclient.AppComponent;
import ru.rennorio.pikabuclient.data.prefs.AppSettings;
import ru.rennorio.pikabuclient.data.prefs.SharedPrefs;
import ru.rennorio.pikabuclient.storagefeed.source.StorageSource;

public final class DaggerStorageFeedComponent implements StorageFeedComponent {
    /**
     * Reads AppSettings from appComponent on every get; it feeds both the storage source factory
     * and the presenter factory.
     */
    private Provider<AppSettings> appSettingsProvider;

    private Provider<StorageSource> storageSourceProvider;

    private Provider<Bus> eventBusProvider;

    private Provider<SharedPrefs> prefsProvider;

    private Provider<StorageFeedPresenter> presenterProvider;

    private AppComponent appComponent;

    private DaggerStorageFeedComponent(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The order matters: appSettingsProvider must exist before the factories that capture it, and
     * storageSourceProvider must exist before the presenter factory, since each create call stores
     * the provider reference as it is passed.
     */
    private void initialize(final Builder builder) {
        this.appSettingsProvider = new SettingsProvider(builder.appComponent);
        // DoubleCheck memoizes, so the first get builds one StorageSource, with settings read at
        // that moment, and later gets on this component return that same object.
        this.storageSourceProvider =
                DoubleCheck.provider(
                        StorageFeedRepositoryFactory.create(
                                builder.storageFeedModule, appSettingsProvider));
        this.eventBusProvider = new EventBusProvider(builder.appComponent);
        // Supplies SharedPrefs, taken from appComponent.getPreferences().
        this.prefsProvider = new PrefsProvider(builder.appComponent);
        // Also memoized, so every getPresenter call on this component returns the same presenter,
        // built on the shared storage source.
        this.presenterProvider =
                DoubleCheck.provider(
                        StorageFeedPresenterFactory.create(
                                builder.storageFeedModule,
                                storageSourceProvider,
                                eventBusProvider,
                                prefsProvider,
                                appSettingsProvider));
        // Kept for injectFragment, which reads the bus and navigator straight from the
        // AppComponent rather than through the providers.
        this.appComponent = builder.appComponent;
    }

    @Override
    public StorageFeedPresenter getPresenter() {
        return presenterProvider.get();
    }

    @Override
    public void inject(StorageFeedFragment offlineFeedFragment) {
        injectFragment(offlineFeedFragment);
    }

    /**
     * Both values are fetched from appComponent at call time; a null from either getter raises
     * NullPointerException with the given message instead of leaving the field null.
     */
    private StorageFeedFragment injectFragment(StorageFeedFragment instance) {
        StorageFeedInjector.injectEventBus(
                instance, Preconditions.checkNotNull(appComponent.getBus(), "Cannot return null from a non-@Nullable component method"));
        StorageFeedInjector.injectSettingsNavigator(
                instance, Preconditions.checkNotNull(appComponent.getNavigator(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    public static final class Builder {
        private StorageFeedModule storageFeedModule;

        private AppComponent appComponent;

        private Builder() {
        }

        /**
         * The module is optional and defaults to a fresh StorageFeedModule; the AppComponent is
         * required, and a missing one fails here with IllegalStateException naming the class.
         */
        public StorageFeedComponent build() {
            if (storageFeedModule == null) {
                this.storageFeedModule = new StorageFeedModule();
            }
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new DaggerStorageFeedComponent(this);
        }

        /**
         * Passing null throws NullPointerException at once through checkNotNull, so a null set
         * explicitly never reaches build.
         */
        public Builder storageFeedModule(StorageFeedModule storageFeedModule) {
            this.storageFeedModule = Preconditions.checkNotNull(storageFeedModule);
            return this;
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }
    }

    /**
     * Adapts appComponent.getBus to Provider, fetching the bus on each get and rejecting null.
     */
    private static class EventBusProvider implements Provider {
        private final AppComponent appComponent;

        EventBusProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public Object get() {
            return getEventBus();
        }

        public Bus getEventBus() {
            return Preconditions.checkNotNull(appComponent.getBus(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Same pattern for AppSettings: each get asks appComponent again and rejects null.
     */
    private static class SettingsProvider implements Provider {
        private final AppComponent appComponent;

        SettingsProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public Object get() {
            return getAppSettings();
        }

        public AppSettings getAppSettings() {
            return Preconditions.checkNotNull(appComponent.getSettings(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Supplies SharedPrefs, taken from appComponent.getPreferences().
     */
    private static class PrefsProvider implements Provider {
        private final AppComponent appComponent;

        PrefsProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public Object get() {
            return getSharedPrefs();
        }

        public SharedPrefs getSharedPrefs() {
            return Preconditions.checkNotNull(appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method");
        }
    }
}
