/*
 * Contract for objects that can report whether they are currently enabled.
 */
package ru.rennorio.pikabuclient.ui;

public interface Toggleable {
    boolean isEnabled();
}
