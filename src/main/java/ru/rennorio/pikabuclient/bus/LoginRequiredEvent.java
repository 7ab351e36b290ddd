/*
 * An empty marker type with no fields, so only its class identifies the event.
 */
package ru.rennorio.pikabuclient.bus;

public class LoginRequiredEvent {
    public LoginRequiredEvent() {
        // пустое тело
    }
}
