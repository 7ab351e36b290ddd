/*
 * Stores an event bus into a given InternetPostService's bus field.
 */
package ru.rennorio.pikabuclient.services;

import com.squareup.otto.Bus;

public final class InternetPostServiceInjector {
  public static void injectBus(InternetPostService target, Bus eventBus) {
    target.bus = eventBus;
  }
}
