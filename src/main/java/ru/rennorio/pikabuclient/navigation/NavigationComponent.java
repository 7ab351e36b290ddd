/*
 * Contract that supplies the navigation presenter and injects the navigation fragment.
 */
package ru.rennorio.pikabuclient.navigation;

public interface NavigationComponent {
    NavigationPresenter getPresenter();

    void inject(NavigationFragment holder);
}
