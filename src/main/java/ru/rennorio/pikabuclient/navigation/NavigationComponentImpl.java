/*
 * Builds the navigation dependency graph on top of an AppComponent. The builder must receive an
 * AppComponent before build(), and the component keeps it. Each request then pulls the objects it
 * needs from that AppComponent at call time. getPresenter assembles a presenter from four
 * AppComponent getters. inject takes the AppComponent's navigator and hands it to
 * NavigationFragmentInjector, which writes it into the fragment.
 */
package ru.rennorio.pikabuclient.navigation;

import dagger.internal.Preconditions;

import ru.rennorio.pikabuclient.AppComponent;

public final class NavigationComponentImpl implements NavigationComponent {
    /**
     * Set once in initialize from the builder and not null afterwards, because build() refuses a
     * builder without it.
     */
    private AppComponent appComponent;

    private NavigationComponentImpl(NavigationComponentBuilder builder) {
        this.initialize(builder);
    }

    public static NavigationComponentBuilder builder() {
        return new NavigationComponentBuilder();
    }

    private void initialize(final NavigationComponentBuilder builder) {
        appComponent = builder.appComponent;
    }


    /**
     * Builds a new presenter on every call rather than returning a shared one. The constructor's
     * argument order is context, api, bus, preferences.
     */
    @Override public NavigationPresenter getPresenter() {
        return new NavigationPresenter(Preconditions.checkNotNull(appComponent.getContext(), "Cannot return null from a non-@Nullable component method"),Preconditions.checkNotNull(appComponent.getApiService(), "Cannot return null from a non-@Nullable component method"),Preconditions.checkNotNull(appComponent.getBus(), "Cannot return null from a non-@Nullable component method"),Preconditions.checkNotNull(appComponent.getPreferences(), "Cannot return null from a non-@Nullable component method"));
    }

    @Override public void inject(NavigationFragment target) {
        injectFragment(target);
    }

    private NavigationFragment injectFragment(NavigationFragment instance) {
        // checkNotNull throws a NullPointerException with the given message if the AppComponent
        // returns no navigator. The fragment is returned so the call can be chained.
        NavigationFragmentInjector.injectNavigator(instance,Preconditions.checkNotNull(appComponent.getNavigator(), "Cannot return null from a non-@Nullable component method"));return instance;
    }

    public static final class NavigationComponentBuilder {
            private AppComponent appComponent;

        private NavigationComponentBuilder() {

        }

        public NavigationComponent build() {
            if (appComponent == null) {
                throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
            }
            return new NavigationComponentImpl(this);
        }

        public NavigationComponentBuilder setAppComponent(AppComponent appComponent) {
            // Null is rejected here with a NullPointerException, so the check in build() only
            // catches a builder on which this method was never called.
            this.appComponent = Preconditions.checkNotNull(appComponent);return this;
        }
    }
}
