package ru.rennorio.pikabuclient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.rennorio.pikabuclient.data.api.PikabuApi;

/**
 * Supplies PikabuApi from AppModule. get() and provideApi() return what PikabuApi.getInstance gives
 * for the application context.
 */
public final class ProvideApiFactory implements Factory {
  private final AppModule appModule;

  public ProvideApiFactory(AppModule appModule) {
    this.appModule = appModule;
  }

  @Override
  public Object get() {
    return provideApi();
  }

  public PikabuApi provideApi() {
    return Preconditions.checkNotNull(appModule.provideApi(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PikabuApi> create(AppModule appModule) {
    return new ProvideApiFactory(appModule);
  }
}
