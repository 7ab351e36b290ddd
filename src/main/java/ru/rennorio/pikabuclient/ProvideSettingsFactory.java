package ru.rennorio.pikabuclient;

import ru.rennorio.pikabuclient.data.prefs.AppSettings;

/**
 * Supplies AppSettings from AppModule. a() returns provideSettings(), which uses
 * AppSettings.getInstance with the application context.
 */
public final class ProvideSettingsFactory implements a.a.b_2 {
  private final AppModule appModule;

  public ProvideSettingsFactory(AppModule appModule) {
    this.appModule = appModule;
  }

  @Override
  public Object a() {
    return provideSettings();
  }

  public AppSettings provideSettings() {
    return a.a.c_2.a(appModule.provideSettings(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static a.a.b_2<AppSettings> create(AppModule appModule) {
    return new ProvideSettingsFactory(appModule);
  }
}
