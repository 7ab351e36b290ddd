package ru.rennorio.pikabuclient.settings;

import ru.rennorio.pikabuclient.data.prefs.AppSettings;

/**
 * Assigns fields directly, so presenter and settings must stay visible to this package.
 */
public final class SettingsFragment_MembersInjector {
  public static void injectPresenter(SettingsFragment instance, SettingsPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectSettings(SettingsFragment instance, AppSettings settings) {
    instance.settings = settings;
  }
}
