/*
 * Writes the given navigator into the fragment's router field.
 */
package ru.rennorio.pikabuclient.navigation;

import ru.rennorio.pikabuclient.Navigator;

public final class NavigationFragmentInjector {
    public static void injectNavigator(NavigationFragment target, Navigator navigator) {
        target.router = navigator;
    }
}
