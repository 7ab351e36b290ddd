package ru.rennorio.pikabuclient.data.api;

import ru.rennorio.pikabuclient.data.api.model.CommentItem;

/**
 * Pairs a comment with its position in a list. Both fields are final.
 */
public class IndexedComment {

    public final int position;
    public final CommentItem comment;

    IndexedComment(int position, CommentItem comment) {
        this.position = position;
        this.comment = comment;
    }
}
