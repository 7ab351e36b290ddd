package ru.rennorio.pikabuclient.ui;

import com.c.b.b_2;

import ru.rennorio.pikabuclient.data.api.PikabuApi;

/**
 * Sets apiService and bus directly, so both fields need package access.
 */
public final class CommentsActivityInjector {

  public static void injectApiService(CommentsActivity target, PikabuApi service) {
    target.apiService = service;
  }

  public static void injectBus(CommentsActivity target, b_2 bus) {
    target.bus = bus;
  }
}
