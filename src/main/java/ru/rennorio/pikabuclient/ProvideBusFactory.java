package ru.rennorio.pikabuclient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.squareup.otto.Bus;

/**
 * Supplies the bus. Every get() call asks AppModule again, and AppModule builds a new bus each time.
 */
public final class ProvideBusFactory implements Factory {
  private final AppModule appModule;

  public ProvideBusFactory(AppModule appModule) {
    this.appModule = appModule;
  }

  @Override
  public Object get() {
    return provideBus();
  }

  public Bus provideBus() {
    return Preconditions.checkNotNull(appModule.provideBus(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Bus> create(AppModule appModule) {
    return new ProvideBusFactory(appModule);
  }
}
