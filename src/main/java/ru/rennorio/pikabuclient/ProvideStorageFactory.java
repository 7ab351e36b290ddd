package ru.rennorio.pikabuclient;

import ru.rennorio.pikabuclient.data.prefs.SharedPrefs;

/**
 * Supplies SharedPrefs from AppModule. a() delegates to provideStorage, which uses
 * SharedPrefs.getInstance with the application context.
 */
public final class ProvideStorageFactory implements a.a.b_2 {
  private final AppModule appModule;

  public ProvideStorageFactory(AppModule appModule) {
    this.appModule = appModule;
  }

  @Override
  public Object a() {
    return provideStorage();
  }

  public SharedPrefs provideStorage() {
    return a.a.c_2.a(appModule.provideStorage(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static a.a.b_2<SharedPrefs> create(AppModule appModule) {
    return new ProvideStorageFactory(appModule);
  }
}
