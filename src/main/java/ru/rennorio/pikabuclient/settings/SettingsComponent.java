package ru.rennorio.pikabuclient.settings;

public interface SettingsComponent {

    /**
     * Fills the fragment's presenter and settings fields. Call this before using them.
     */
    void inject(SettingsFragment fragment);
}
