package ru.rennorio.pikabuclient.services;

import com.c.b.b_2;

/**
 * Assigns the event bus field directly, with no validation.
 */
public final class InternetPostServiceInjector {
  public static void injectClient(InternetPostService target, b_2 eventBus) {
    target.bus = eventBus;
  }
}
