/*
 * An immutable event holding the selected Tag, stored as given without a null check.
 */
package ru.rennorio.pikabuclient.bus;

import ru.rennorio.pikabuclient.data.api.model.Tag;

public class TagSelectedEvent {
    public final Tag tag;

    public TagSelectedEvent(Tag tag) {
        this.tag = tag;
    }
}
