/*
 * An immutable event holding one string, stored as given and possibly null.
 */
package ru.rennorio.pikabuclient.bus;

public class TextEvent {
    public final String text;

    public TextEvent(String text) {
        this.text = text;
    }
}
