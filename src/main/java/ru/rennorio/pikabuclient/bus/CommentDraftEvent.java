package ru.rennorio.pikabuclient.bus;

import android.text.TextUtils;

import ru.rennorio.pikabuclient.data.api.IndexedComment;
import ru.rennorio.pikabuclient.data.api.model.CommentItem;

public class CommentDraftEvent {
    public final String text;

    public final CommentItem comment;

    public final IndexedComment postedComment;
    public final boolean hasPostedComment;

    /**
     * Text form: null or empty text is stored as "", and there is no posted comment.
     */
    public CommentDraftEvent(String text, CommentItem comment) {
        hasPostedComment = false;
        this.text = TextUtils.isEmpty(text) ? "" : text;
        this.postedComment = null;
        this.comment = comment;
    }

    /**
     * Posted form: text is always empty and hasPostedComment is true.
     */
    public CommentDraftEvent(IndexedComment postedComment, CommentItem tempComment) {
        hasPostedComment = true;
        text = "";
        this.postedComment = postedComment;
        this.comment = tempComment;
    }
}
