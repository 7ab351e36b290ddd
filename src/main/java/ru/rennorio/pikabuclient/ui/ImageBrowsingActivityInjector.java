/*
 * Static setters that put the given api and Bus objects into the activity's api and eventBus
 * fields, one field per call.
 */
package ru.rennorio.pikabuclient.ui;

import com.squareup.otto.Bus;

import ru.rennorio.pikabuclient.data.api.PikabuApi;

public final class ImageBrowsingActivityInjector {

  public static void injectApi(ImageBrowsingActivity target, PikabuApi api) {
    target.api = api;
  }

  public static void injectBus(ImageBrowsingActivity target, Bus bus) {
    target.eventBus = bus;
  }
}
