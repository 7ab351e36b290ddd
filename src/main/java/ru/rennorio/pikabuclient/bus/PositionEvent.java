/*
 * Holds one int position; a null Integer argument throws NullPointerException when it is unboxed.
 */
package ru.rennorio.pikabuclient.bus;

public class PositionEvent {
    public final int position;

    public PositionEvent(Integer position) {
        this.position = position;
    }
}
