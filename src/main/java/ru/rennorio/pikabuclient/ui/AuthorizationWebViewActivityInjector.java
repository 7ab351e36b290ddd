/*
 * Assigns the given SharedPrefs to the activity's preferences field, replacing any earlier value.
 */
package ru.rennorio.pikabuclient.ui;

import ru.rennorio.pikabuclient.data.prefs.SharedPrefs;

public final class AuthorizationWebViewActivityInjector {

  public static void injectPreferences(AuthorizationWebViewActivity target, SharedPrefs sharedPrefs) {
    target.preferences = sharedPrefs;
  }
}
