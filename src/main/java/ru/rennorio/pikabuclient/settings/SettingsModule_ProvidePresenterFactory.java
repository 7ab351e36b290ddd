/*
 * Adapts SettingsModule.providePresenter to a Factory. It holds the module and four providers, and
 * each get fetches the dependencies and asks the module for a presenter. It does no caching
 * itself; DaggerSettingsComponent wraps it in DoubleCheck so one presenter serves each component.
 * create is the entry point used there.
 */
package ru.rennorio.pikabuclient.settings;

import android.content.Context;

import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.rennorio.pikabuclient.data.prefs.AppSettings;

public final class SettingsModule_ProvidePresenterFactory implements Factory<SettingsPresenter> {
  private final SettingsModule settingsModule;

  /**
   * Providers are stored instead of values, so each dependency is resolved when get runs, not when
   * the factory is built.
   */
  private final Provider<Context> contextProvider;

  private final Provider<SettingsView> viewProvider;

  private final Provider<Bus> busProvider;

  private final Provider<AppSettings> dataManagerProvider;

  public SettingsModule_ProvidePresenterFactory(
      SettingsModule settingsModule,
      Provider<Context> contextProvider,
      Provider<SettingsView> viewProvider,
      Provider<Bus> busProvider,
      Provider<AppSettings> dataManagerProvider) {
    this.settingsModule = settingsModule;
    this.contextProvider = contextProvider;
    this.viewProvider = viewProvider;
    this.busProvider = busProvider;
    this.dataManagerProvider = dataManagerProvider;
  }

  @Override
  public SettingsPresenter get() {
    // Since the module constructs a new SettingsPresenter each time, calling this without
    // DoubleCheck would return a different presenter on every call.
    return providePresenter();
  }

  /**
   * Dependencies are fetched in parameter order: context, view, Bus, settings. A failing provider
   * stops the rest, and a null presenter throws NullPointerException.
   */
  public SettingsPresenter providePresenter() {
    return Preconditions.checkNotNull(
        settingsModule.providePresenter(contextProvider.get(), viewProvider.get(), busProvider.get(), dataManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SettingsPresenter> create(
      SettingsModule settingsModule,
      Provider<Context> contextProvider,
      Provider<SettingsView> viewProvider,
      Provider<Bus> busProvider,
      Provider<AppSettings> dataManagerProvider) {
    return new SettingsModule_ProvidePresenterFactory(
        settingsModule, contextProvider, viewProvider, busProvider, dataManagerProvider);
  }
}
