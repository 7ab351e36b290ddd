package ru.rennorio.pikabuclient;

import android.content.Context;

/**
 * Hands AppModule's application context to AppComponentImpl. a() is the untyped entry point and
 * returns provideContext().
 */
public final class ProvideContextFactory implements a.a.b_2 {
  private final AppModule appModule;

  public ProvideContextFactory(AppModule appModule) {
    this.appModule = appModule;
  }

  @Override
  public Object a() {
    return provideContext();
  }

  public Context provideContext() {
    return a.a.c_2.a(appModule.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static a.a.b_2<Context> create(AppModule appModule) {
    return new ProvideContextFactory(appModule);
  }
}
