/*
 * Fills a comment row holder's view fields from its item view and clears them again. The
 * constructor looks up each view by id, and unbind sets every field back to null once.
 */
package ru.rennorio.pikabuclient.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.ui.controls.ClickableLinksTextView;

/**
 * Binds the views of one comment row (item_comment). ButterKnife finds it by the holder's binary
 * name plus "_ViewBinding".
 */
public class CommentsActivity$CommentsListAdapter$CommentsRecyclerItemViewHolder_ViewBinding implements Unbinder {
  private CommentsActivity.CommentsListAdapter.CommentsRecyclerItemViewHolder target;

  /**
   * Each lookup fails at once if the id is missing or the view has another type; the quoted field
   * name appears in that error.
   */
  public CommentsActivity$CommentsListAdapter$CommentsRecyclerItemViewHolder_ViewBinding(CommentsActivity.CommentsListAdapter.CommentsRecyclerItemViewHolder target, View source) {
    this.target = target;

    target.mComment = Utils.findRequiredViewAsType(source, R.id.tvComment, "field 'mComment'", ClickableLinksTextView.class);
    target.tvAuthor = Utils.findRequiredViewAsType(source, R.id.tvAuthor, "field 'tvAuthor'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.tvPoints = Utils.findRequiredViewAsType(source, R.id.tvPoints, "field 'tvPoints'", TextView.class);
    // These two are taken as plain View, so they need no type check.
    target.mColorView = Utils.findRequiredView(source, R.id.colorView, "field 'mColorView'");
    target.mPaddingView = Utils.findRequiredView(source, R.id.paddingView, "field 'mPaddingView'");
    target.mCommentsMainLayout = Utils.findRequiredViewAsType(source, R.id.commentMainContainer, "field 'mCommentsMainLayout'", LinearLayout.class);
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.commentContainer, "field 'mContainer'", LinearLayout.class);
    target.mCommentsContainer = Utils.findRequiredViewAsType(source, R.id.commentContentContainer, "field 'mCommentsContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CommentsActivity.CommentsListAdapter.CommentsRecyclerItemViewHolder target = this.target;
    // A second unbind fails here, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so the binding stops referring to the holder.
    this.target = null;

    target.mComment = null;
    target.tvAuthor = null;
    target.tvTime = null;
    target.tvPoints = null;
    target.mColorView = null;
    target.mPaddingView = null;
    target.mCommentsMainLayout = null;
    target.mContainer = null;
    target.mCommentsContainer = null;
  }
}
