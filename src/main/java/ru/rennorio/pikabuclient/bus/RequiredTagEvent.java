/*
 * An immutable event wrapping a Tag; construction throws IllegalStateException when the tag is
 * null.
 */
package ru.rennorio.pikabuclient.bus;

import ru.rennorio.pikabuclient.data.api.model.Tag;

public class RequiredTagEvent {
    public final Tag tag;

    public RequiredTagEvent(Tag tag) {
        if (tag == null) {
            throw new IllegalStateException("Tag must not be null or empty");
        }

        this.tag = tag;
    }
}
