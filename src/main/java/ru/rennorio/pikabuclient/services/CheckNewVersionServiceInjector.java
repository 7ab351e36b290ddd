/*
 * Stores an event bus and a preferences object into the matching fields of a given
 * CheckNewVersionService, one setter per dependency.
 */
package ru.rennorio.pikabuclient.services;

import com.squareup.otto.Bus;

import ru.rennorio.pikabuclient.data.prefs.SharedPrefs;

public final class CheckNewVersionServiceInjector {
  public static void injectBus(CheckNewVersionService target, Bus eventBus) {
    target.bus = eventBus;
  }

  public static void injectPreferences(CheckNewVersionService target, SharedPrefs preferences) {
    target.preferences = preferences;
  }
}
