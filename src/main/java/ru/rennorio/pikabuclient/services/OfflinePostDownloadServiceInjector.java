package ru.rennorio.pikabuclient.services;

import ru.rennorio.pikabuclient.Navigator;

/**
 * Sets appComponent, which showNotification uses for every notification it builds.
 */
public final class OfflinePostDownloadServiceInjector {
  public static void injectComponent(OfflinePostDownloadService target, Navigator component) {
    target.appComponent = component;
  }
}
