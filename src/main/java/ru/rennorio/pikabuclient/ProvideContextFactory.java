package ru.rennorio.pikabuclient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import android.content.Context;

/**
 * Hands AppModule's application context to AppComponentImpl. get() is the untyped entry point and
 * returns provideContext().
 */
public final class ProvideContextFactory implements Factory {
  private final AppModule appModule;

  public ProvideContextFactory(AppModule appModule) {
    this.appModule = appModule;
  }

  @Override
  public Object get() {
    return provideContext();
  }

  public Context provideContext() {
    return Preconditions.checkNotNull(appModule.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(AppModule appModule) {
    return new ProvideContextFactory(appModule);
  }
}
