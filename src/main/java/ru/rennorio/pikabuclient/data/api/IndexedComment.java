package ru.rennorio.pikabuclient.data.api;

import ru.rennorio.pikabuclient.data.api.model.CommentItem;

/**
 * Pairs a comment with the id the site gave it. Both fields are final.
 */
public class IndexedComment {

    public final int commentId;
    public final CommentItem comment;

    IndexedComment(int commentId, CommentItem comment) {
        this.commentId = commentId;
        this.comment = comment;
    }
}
