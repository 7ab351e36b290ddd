/*
 * An immutable event carrying one NavigationSection, stored as given without a null check.
 */
package ru.rennorio.pikabuclient.bus;

import ru.rennorio.pikabuclient.navigation.NavigationSection;

public class OpenRouteEvent {
    public final NavigationSection route;

    public OpenRouteEvent(NavigationSection route) {
        this.route = route;
    }
}
