package ru.rennorio.pikabuclient.ui;

import com.c.b.b_2;

import ru.rennorio.pikabuclient.data.api.PikabuApi;
import ru.rennorio.pikabuclient.data.prefs.SharedPrefs;

/**
 * bus must be set before onStart runs, because onStart calls bus.a(this).
 */
public final class MainActivityInjector {

  public static void injectBus(MainActivity target, b_2 bus) {
    target.bus = bus;
  }

  public static void injectApiService(MainActivity target, PikabuApi service) {
    target.apiService = service;
  }

  public static void injectPreferences(MainActivity target, SharedPrefs sharedPrefs) {
    target.preferences = sharedPrefs;
  }
}
