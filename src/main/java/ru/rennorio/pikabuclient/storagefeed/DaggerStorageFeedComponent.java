package ru.rennorio.pikabuclient.storagefeed;

import ru.rennorio.pikabuclient.AppComponent;
import ru.rennorio.pikabuclient.data.prefs.AppSettings;
import ru.rennorio.pikabuclient.data.prefs.SharedPrefs;
import ru.rennorio.pikabuclient.storagefeed.source.StorageSource;

/**
 * Wires StorageFeedPresenter and its dependencies for one StorageFeedFragment. Dependencies from
 * outside this screen come from AppComponent getters.
 */
public final class DaggerStorageFeedComponent implements StorageFeedComponent {
    private javax.a.a_2<AppSettings> appSettingsProvider;

    private javax.a.a_2<StorageSource> storageSourceProvider;

    private javax.a.a_2<com.c.b.b_2> eventBusProvider;

    private javax.a.a_2<SharedPrefs> prefsProvider;

    private javax.a.a_2<StorageFeedPresenter> presenterProvider;

    private AppComponent appComponent;

    private DaggerStorageFeedComponent(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Order matters. appSettingsProvider must exist before the storage factory that reads it, and
     * presenterProvider is built last from all four providers.
     */
    private void initialize(final Builder builder) {
        this.appSettingsProvider = new StorageProvider(builder.appComponent);
        this.storageSourceProvider =
                a.a.a_2.a(
                        StorageFeedRepositoryFactory.create(
                                builder.storageFeedModule, appSettingsProvider));
        this.eventBusProvider = new EventBusProvider(builder.appComponent);
        // Supplies SharedPrefs, taken from appComponent.getStorage().
        this.prefsProvider = new PostRepositoryProvider(builder.appComponent);
        this.presenterProvider =
                a.a.a_2.a(
                        StorageFeedPresenterFactory.create(
                                builder.storageFeedModule,
                                storageSourceProvider,
                                eventBusProvider,
                                prefsProvider,
                                appSettingsProvider));
        this.appComponent = builder.appComponent;
    }

    @Override
    public StorageFeedPresenter getPresenter() {
        return presenterProvider.a();
    }

    @Override
    public void inject(StorageFeedFragment offlineFeedFragment) {
        injectFragment(offlineFeedFragment);
    }

    /**
     * The fragment's fields are read straight from appComponent, not through eventBusProvider.
     */
    private StorageFeedFragment injectFragment(StorageFeedFragment instance) {
        StorageFeedInjector.injectEventBus(
                instance, a.a.c_2.a(appComponent.getBus(), "Cannot return null from a non-@Nullable component method"));
        StorageFeedInjector.injectSettingsNavigator(
                instance, a.a.c_2.a(appComponent.getNavigator(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    public static final class Builder {
        private StorageFeedModule storageFeedModule;

        private AppComponent appComponent;

        private Builder() {
        }

        /**
         * The module is optional and defaults to a fresh StorageFeedModule. AppComponent is
         * mandatory.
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

        public Builder storageFeedModule(StorageFeedModule storageFeedModule) {
            this.storageFeedModule = a.a.c_2.a(storageFeedModule);
            return this;
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = a.a.c_2.a(appComponent);
            return this;
        }
    }

    private static class EventBusProvider implements javax.a.a_2 {
        private final AppComponent appComponent;

        EventBusProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public Object a() {
            return getEventBus();
        }

        public com.c.b.b_2 getEventBus() {
            return a.a.c_2.a(appComponent.getBus(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Supplies AppSettings, taken from appComponent.getSettings().
     */
    private static class StorageProvider implements javax.a.a_2 {
        private final AppComponent appComponent;

        StorageProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public Object a() {
            return getAppSettings();
        }

        public AppSettings getAppSettings() {
            return a.a.c_2.a(appComponent.getSettings(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Supplies SharedPrefs despite the class name.
     */
    private static class PostRepositoryProvider implements javax.a.a_2 {
        private final AppComponent appComponent;

        PostRepositoryProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public Object a() {
            return getSharedPrefs();
        }

        public SharedPrefs getSharedPrefs() {
            return a.a.c_2.a(appComponent.getStorage(), "Cannot return null from a non-@Nullable component method");
        }
    }
}
