/*
 * An immutable event holding a single int post id, set at construction.
 */
package ru.rennorio.pikabuclient.bus;

public class PostIdEvent {
    public final int postId;

    public PostIdEvent(int postId) {
        this.postId = postId;
    }
}
