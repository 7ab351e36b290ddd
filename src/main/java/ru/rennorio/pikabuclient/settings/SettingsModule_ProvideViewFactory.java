/*
 * Adapts SettingsModule.getView to a Factory. It returns the view the module was constructed with
 * and throws NullPointerException if that view is null; DaggerSettingsComponent caches the result
 * with DoubleCheck.
 */
package ru.rennorio.pikabuclient.settings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SettingsModule_ProvideViewFactory implements Factory<SettingsView> {
  private final SettingsModule settingsModule;

  public SettingsModule_ProvideViewFactory(SettingsModule settingsModule) {
    this.settingsModule = settingsModule;
  }

  @Override
  public SettingsView get() {
    return provideView();
  }

  public SettingsView provideView() {
    return Preconditions.checkNotNull(
        settingsModule.getView(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SettingsView> create(SettingsModule settingsModule) {
    return new SettingsModule_ProvideViewFactory(settingsModule);
  }
}
