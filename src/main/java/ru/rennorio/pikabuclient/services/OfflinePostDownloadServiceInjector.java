package ru.rennorio.pikabuclient.services;

import ru.rennorio.pikabuclient.Navigator;

/**
 * Sets navigator, which showNotification uses for every notification it builds.
 */
public final class OfflinePostDownloadServiceInjector {
  public static void injectNavigator(OfflinePostDownloadService target, Navigator navigator) {
    target.navigator = navigator;
  }
}
