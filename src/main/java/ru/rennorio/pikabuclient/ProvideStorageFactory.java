/*
 * Adapts AppModule.providePreferences to Dagger's Factory type so AppComponentImpl can wrap it in
 * DoubleCheck and share one SharedPrefs.
 */
package ru.rennorio.pikabuclient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.rennorio.pikabuclient.data.prefs.SharedPrefs;

/**
 * Supplies SharedPrefs from AppModule. get() delegates to providePreferences, which uses
 * SharedPrefs.getInstance with the application context.
 */
public final class ProvideStorageFactory implements Factory {
  private final AppModule appModule;

  public ProvideStorageFactory(AppModule appModule) {
    this.appModule = appModule;
  }

  @Override
  public Object get() {
    return providePreferences();
  }

  public SharedPrefs providePreferences() {
    // A null from the module becomes a NullPointerException with this message, so this factory
    // never returns null.
    return Preconditions.checkNotNull(appModule.providePreferences(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Called by AppComponentImpl.initialize; each call makes a new factory around the given module.
   */
  public static Factory<SharedPrefs> create(AppModule appModule) {
    return new ProvideStorageFactory(appModule);
  }
}
