/*
 * Adapts AppModule.provideSettings to Dagger's Factory type so AppComponentImpl can wrap it in
 * DoubleCheck and keep one AppSettings.
 */
package ru.rennorio.pikabuclient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.rennorio.pikabuclient.data.prefs.AppSettings;

/**
 * Supplies AppSettings from AppModule. get() returns provideSettings(), which uses
 * AppSettings.getInstance with the application context.
 */
public final class ProvideSettingsFactory implements Factory {
  private final AppModule appModule;

  public ProvideSettingsFactory(AppModule appModule) {
    this.appModule = appModule;
  }

  @Override
  public Object get() {
    return provideSettings();
  }

  public AppSettings provideSettings() {
    // checkNotNull turns a null from the module into a NullPointerException with this message, so
    // this factory never returns null.
    return Preconditions.checkNotNull(appModule.provideSettings(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Typed entry point used by AppComponentImpl.initialize; each call makes a new factory.
   */
  public static Factory<AppSettings> create(AppModule appModule) {
    return new ProvideSettingsFactory(appModule);
  }
}
