/*
 * Assigns the holder's @BindView fields by looking up each required view by id, checking its type
 * where a type is given. unbind clears those fields again, and it may run only once.
 */
package ru.rennorio.pikabuclient.ui.viewcontainers;

import android.support.v7.widget.AppCompatImageButton;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.ui.controls.BoundedLinearLayout;

public class RecyclePostViewHolder_ViewBinding implements Unbinder {
    private RecyclePostViewHolder holder;

    /**
     * A missing id or a wrong view type fails here. The description string names the field in that
     * failure.
     */
    public RecyclePostViewHolder_ViewBinding(RecyclePostViewHolder target, View source) {
        this.holder = target;

        target.mContent = Utils.findRequiredViewAsType(source, R.id.contentRoot, "field 'mContent'", BoundedLinearLayout.class);
        target.expandView = Utils.findRequiredView(source, R.id.expand_view, "field 'expandView'");
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.tvPostTitle, "field 'mTitleView'", TextView.class);
        target.mDescriptionView = Utils.findRequiredViewAsType(source, R.id.tvPostDescription, "field 'mDescriptionView'", TextView.class);
        target.mPostedByView = Utils.findRequiredViewAsType(source, R.id.tvPostedBy, "field 'mPostedByView'", TextView.class);
        target.mPostedTime = Utils.findRequiredViewAsType(source, R.id.tvPostedTime, "field 'mPostedTime'", TextView.class);
        target.mCommentView = Utils.findRequiredViewAsType(source, R.id.btnComments, "field 'mCommentView'", AppCompatImageButton.class);
        target.mShareView = Utils.findRequiredViewAsType(source, R.id.btnShare, "field 'mShareView'", AppCompatImageButton.class);
        target.mPointsCount = Utils.findRequiredViewAsType(source, R.id.tbPointsCount, "field 'mPointsCount'", TextView.class);
        target.mCommentsCount = Utils.findRequiredViewAsType(source, R.id.tbCommentsCount, "field 'mCommentsCount'", TextView.class);
        target.tvTagsBlock = Utils.findRequiredViewAsType(source, R.id.tvTags, "field 'tvTagsBlock'", TextView.class);
        target.mEroticIcon = Utils.findRequiredView(source, R.id.ivErotic, "field 'mEroticIcon'");
    }

    @Override
    public void unbind() {
        RecyclePostViewHolder target = this.holder;
        // A second unbind is rejected, because the holder reference has already been cleared.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The holder reference is dropped before its fields are nulled, so a repeat call hits the
        // check above.
        this.holder = null;

        target.mContent = null;
        target.expandView = null;
        target.mTitleView = null;
        target.mDescriptionView = null;
        target.mPostedByView = null;
        target.mPostedTime = null;
        target.mCommentView = null;
        target.mShareView = null;
        target.mPointsCount = null;
        target.mCommentsCount = null;
        target.tvTagsBlock = null;
        target.mEroticIcon = null;
    }
}
