package ru.rennorio.pikabuclient.ui2;

/**
 * Implemented by objects that report whether they are currently enabled.
 */
public interface Toggleable {
    boolean isEnabled();
}
