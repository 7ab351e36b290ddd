/*
 * An immutable event holding a single int count, set at construction.
 */
package ru.rennorio.pikabuclient.bus;

public class CountEvent {
    public final int count;

    public CountEvent(int count) {
        this.count = count;
    }
}
