/*
 * Creates a new Navigator on each call; AppComponentImpl keeps the first one.
 */
package ru.rennorio.pikabuclient;

public class NavigatorModule {

    public Navigator provideNavigator() {
        return new Navigator();
    }

}
