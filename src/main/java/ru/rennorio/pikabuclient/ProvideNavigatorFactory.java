/*
 * Wraps a NavigatorModule in a Dagger Factory, so the graph can get a Navigator from it through
 * create() and get().
 */
package ru.rennorio.pikabuclient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the Navigator from NavigatorModule. get() returns provideNavigator().
 */
public final class ProvideNavigatorFactory implements Factory {
  private final NavigatorModule navigatorModule;

  public ProvideNavigatorFactory(NavigatorModule navigatorModule) {
    this.navigatorModule = navigatorModule;
  }

  @Override
  public Object get() {
    return provideNavigator();
  }

  public Navigator provideNavigator() {
    // The module is called again on every request, so nothing is cached here. A null from the
    // module throws a NullPointerException with this message instead of reaching the caller.
    return Preconditions.checkNotNull(navigatorModule.provideNavigator(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Navigator> create(NavigatorModule navigatorModule) {
    return new ProvideNavigatorFactory(navigatorModule);
  }
}
