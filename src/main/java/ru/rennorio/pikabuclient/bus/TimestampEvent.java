/*
 * An immutable event pairing a long timestamp with an isForced flag, both set at construction.
 */
package ru.rennorio.pikabuclient.bus;

public class TimestampEvent {
    public final long timestamp;
    public final boolean isForced;

    public TimestampEvent(long timestamp, boolean isForced) {
        this.timestamp = timestamp;
        this.isForced = isForced;
    }
}
