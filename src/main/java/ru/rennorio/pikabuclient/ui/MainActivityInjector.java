/*
 * Static setters that assign the bus, api and preferences fields of MainActivity, each overwriting
 * one field.
 */
package ru.rennorio.pikabuclient.ui;

import com.squareup.otto.Bus;

import ru.rennorio.pikabuclient.data.api.PikabuApi;
import ru.rennorio.pikabuclient.data.prefs.SharedPrefs;

/**
 * bus must be set before onStart runs, because onStart calls bus.register(this).
 */
public final class MainActivityInjector {

  public static void injectBus(MainActivity target, Bus bus) {
    target.bus = bus;
  }

  public static void injectApi(MainActivity target, PikabuApi api) {
    target.api = api;
  }

  /**
   * preferences is passed on to the update dialog when a new app version event arrives.
   */
  public static void injectPreferences(MainActivity target, SharedPrefs sharedPrefs) {
    target.preferences = sharedPrefs;
  }
}
