package ru.rennorio.pikabuclient;

import ru.rennorio.pikabuclient.data.api.PikabuApi;

/**
 * Supplies PikabuApi from AppModule. a() and provideApi() return what PikabuApi.getInstance gives
 * for the application context.
 */
public final class ProvideApiFactory implements a.a.b_2 {
  private final AppModule appModule;

  public ProvideApiFactory(AppModule appModule) {
    this.appModule = appModule;
  }

  @Override
  public Object a() {
    return provideApi();
  }

  public PikabuApi provideApi() {
    return a.a.c_2.a(appModule.provideApi(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static a.a.b_2<PikabuApi> create(AppModule appModule) {
    return new ProvideApiFactory(appModule);
  }
}
