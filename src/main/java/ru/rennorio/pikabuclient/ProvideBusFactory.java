package ru.rennorio.pikabuclient;

import com.c.b.b_2;

/**
 * Supplies the bus. Every a() call asks AppModule again, and AppModule builds a new bus each time.
 */
public final class ProvideBusFactory implements a.a.b_2 {
  private final AppModule appModule;

  public ProvideBusFactory(AppModule appModule) {
    this.appModule = appModule;
  }

  @Override
  public Object a() {
    return provideBus();
  }

  public b_2 provideBus() {
    return a.a.c_2.a(appModule.provideBus(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static a.a.b_2<b_2> create(AppModule appModule) {
    return new ProvideBusFactory(appModule);
  }
}
