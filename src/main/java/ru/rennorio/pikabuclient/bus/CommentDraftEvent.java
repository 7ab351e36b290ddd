package ru.rennorio.pikabuclient.bus;

import android.text.TextUtils;

import ru.rennorio.pikabuclient.data.api.IndexedComment;
import ru.rennorio.pikabuclient.data.api.model.CommentItem;

public class CommentDraftEvent {
    public final String text;

    public final CommentItem comment;

    public final IndexedComment attachment;
    public final boolean hasAttachment;

    /**
     * Text form: null or empty text is stored as "", and there is no attachment.
     */
    public CommentDraftEvent(String text, CommentItem comment) {
        hasAttachment = false;
        this.text = TextUtils.isEmpty(text) ? "" : text;
        this.attachment = null;
        this.comment = comment;
    }

    /**
     * Attachment form: text is always empty and hasAttachment is true.
     */
    public CommentDraftEvent(IndexedComment comment, CommentItem subscriber) {
        hasAttachment = true;
        text = "";
        this.attachment = comment;
        this.comment = subscriber;
    }
}
