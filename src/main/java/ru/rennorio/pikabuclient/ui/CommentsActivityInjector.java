package ru.rennorio.pikabuclient.ui;

import com.squareup.otto.Bus;

import ru.rennorio.pikabuclient.data.api.PikabuApi;

/**
 * Sets api and eventBus directly, so both fields need package access.
 */
public final class CommentsActivityInjector {

  public static void injectApi(CommentsActivity target, PikabuApi api) {
    target.api = api;
  }

  public static void injectBus(CommentsActivity target, Bus bus) {
    target.eventBus = bus;
  }
}
