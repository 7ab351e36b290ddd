package ru.rennorio.pikabuclient.ui;

import com.squareup.otto.Bus;

import ru.rennorio.pikabuclient.data.api.PikabuApi;

/**
 * Sets api and eventBus directly, so both fields need package access.
 */
public final class CommentsActivityInjector {

  public static void injectApiService(CommentsActivity target, PikabuApi service) {
    target.api = service;
  }

  public static void injectBus(CommentsActivity target, Bus bus) {
    target.eventBus = bus;
  }
}
