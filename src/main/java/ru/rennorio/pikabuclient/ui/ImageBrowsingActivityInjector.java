package ru.rennorio.pikabuclient.ui;

import com.c.b.b_2;

import ru.rennorio.pikabuclient.data.api.PikabuApi;

/**
 * Static setters write the fields directly, so api and eventBus must not be private.
 */
public final class ImageBrowsingActivityInjector {

  public static void injectApiService(ImageBrowsingActivity target, PikabuApi service) {
    target.api = service;
  }

  public static void injectBus(ImageBrowsingActivity target, b_2 bus) {
    target.eventBus = bus;
  }
}
