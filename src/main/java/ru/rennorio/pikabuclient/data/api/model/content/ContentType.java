/*
 * Lists the content kinds, each paired with a fixed int index from 0 to 5 that follows declaration
 * order.
 */
package ru.rennorio.pikabuclient.data.api.model.content;

public enum ContentType {
    TEXT(0),
    IMAGE(1),
    GIF_IMAGE(2),
    LOCAL_IMAGE(3),
    VIDEO(4),
    CUT_LINE(5);

    public final int index;

    ContentType(int index) {
        this.index = index;
    }
}
