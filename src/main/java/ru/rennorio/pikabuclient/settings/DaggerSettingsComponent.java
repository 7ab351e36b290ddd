/*
 * Builds the settings fragment's dependencies once per component instance. Builder demands both a
 * SettingsModule and an AppComponent, and initialize then connects the providers. The view and
 * presenter providers are wrapped in DoubleCheck, so they are cached, while context, Bus and
 * AppSettings are read from AppComponent on every get. inject hands the fragment its settings and
 * a presenter built from those providers.
 */
package ru.rennorio.pikabuclient.settings;

import android.content.Context;

import com.squareup.otto.Bus;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.rennorio.pikabuclient.AppComponent;
import ru.rennorio.pikabuclient.data.prefs.AppSettings;

/**
 * Wires the settings screen. View and presenter come from SettingsModule; context, Bus and
 * AppSettings come from AppComponent.
 */
public final class DaggerSettingsComponent implements SettingsComponent {
  private Provider<Context> contextProvider;

  private Provider<Bus> busProvider;

  private Provider<AppSettings> dataManagerProvider;

  private Provider<SettingsView> settingsViewProvider;

  private Provider<SettingsPresenter> settingsPresenterProvider;

  private AppComponent appComponent;

  private DaggerSettingsComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // DoubleCheck keeps the first SettingsView the factory returns, so every later get in this
    // component returns that same object.
    this.settingsViewProvider = DoubleCheck.provider(SettingsModule_ProvideViewFactory.create(builder.settingsModule));

    // The three nested providers below do not cache; each get calls AppComponent again and throws
    // NullPointerException if it returns null.
    this.contextProvider = new ContextProvider(builder.appComponent);

    this.busProvider = new BusProvider(builder.appComponent);

    this.dataManagerProvider = new DataManagerProvider(builder.appComponent);

    // Must run after settingsViewProvider and the three AppComponent providers are assigned,
    // because the factory captures the provider references; an earlier call would capture null.
    // Nothing is fetched yet: the first get pulls context, view, Bus and settings, and DoubleCheck
    // keeps that presenter for later calls.
    this.settingsPresenterProvider = DoubleCheck.provider(SettingsModule_ProvidePresenterFactory.create(builder.settingsModule,
        contextProvider,
        settingsViewProvider,
        busProvider,
        dataManagerProvider));
    // Kept for injectFragment, which reads settings from AppComponent directly rather than through
    // dataManagerProvider.
    this.appComponent = builder.appComponent;
  }

  @Override
  public void inject(SettingsFragment fragment) {
    injectFragment(fragment);
  }

  private SettingsFragment injectFragment(SettingsFragment instance) {
    // Settings is assigned before presenter. The first inject builds the presenter, and later
    // inject calls on this component reuse it.
    SettingsFragment_MembersInjector.injectSettings(instance,
        Preconditions.checkNotNull(
            appComponent.getSettings(),
            "Cannot return null from a non-@Nullable component method"));
    SettingsFragment_MembersInjector.injectPresenter(instance, settingsPresenterProvider.get());
    return instance;
  }

  public static final class Builder {
    private SettingsModule settingsModule;
    private AppComponent appComponent;

    private Builder() {
    }

    /**
     * Both fields are required; a missing one throws IllegalStateException naming the type, for
     * example SettingsModule's canonical name followed by must be set.
     */
    public SettingsComponent build() {
      if (settingsModule == null) {
        throw new IllegalStateException(SettingsModule.class.getCanonicalName() + " must be set");
      }
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerSettingsComponent(this);
    }

    public Builder settingsModule(SettingsModule settingsModule) {
      // A null argument is rejected here with NullPointerException rather than later in build.
      this.settingsModule = Preconditions.checkNotNull(settingsModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  /**
   * Adapts AppComponent.getContext to a Provider, fetching it again on every get.
   */
  private static class ContextProvider implements Provider<Context> {
    private final AppComponent appComponent;

    ContextProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Context get() {
      return provideContext();
    }

    public Context provideContext() {
      return Preconditions.checkNotNull(
          appComponent.getContext(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class BusProvider implements Provider<Bus> {
    private final AppComponent appComponent;

    BusProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Bus get() {
      return provideBus();
    }

    public Bus provideBus() {
      return Preconditions.checkNotNull(
          appComponent.getBus(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Reads appComponent.getSettings(), the same call injectFragment uses for the fragment's
   * settings field, so the presenter and the fragment both take their settings from that one
   * source.
   */
  private static class DataManagerProvider implements Provider<AppSettings> {
    private final AppComponent appComponent;

    DataManagerProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public AppSettings get() {
      return provideDataManager();
    }

    public AppSettings provideDataManager() {
      return Preconditions.checkNotNull(
          appComponent.getSettings(),
          "Cannot return null from a non-@Nullable component method");
    }
  }
}
