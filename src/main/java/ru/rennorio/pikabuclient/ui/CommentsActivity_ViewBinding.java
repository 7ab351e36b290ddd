/*
 * Wires the comments screen: twelve view fields are looked up by id, and two buttons get click
 * listeners that call removeResponseComment and reply on the activity. Each lookup throws if the
 * view is missing or has the wrong type, with the quoted field or method name in the message. The
 * two button views are kept so unbind can detach their listeners. unbind nulls every field and
 * throws if it is called a second time.
 */
package ru.rennorio.pikabuclient.ui;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.rennorio.pikabuclient.R;

public class CommentsActivity_ViewBinding implements Unbinder {
  private CommentsActivity target;

  /**
   * Kept only so unbind can remove the listener set on this button.
   */
  private View removeResponseView;

  private View sendReplyView;

  public CommentsActivity_ViewBinding(final CommentsActivity target, View source) {
    this.target = target;

    // Temporary reused for views that need their own handling: the plain View field and the two
    // buttons.
    View view;
    target.mRootLayout = Utils.findRequiredViewAsType(source, R.id.rootCoordinatorLayout, "field 'mRootLayout'", CoordinatorLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    // The empty-state text uses the platform id android.R.id.empty, not an app id.
    target.mEmptyViewTextView = Utils.findRequiredViewAsType(source, android.R.id.empty, "field 'mEmptyViewTextView'", TextView.class);
    target.mCommentFieldEditText = Utils.findRequiredViewAsType(source, R.id.etCommentField, "field 'mCommentFieldEditText'", EditText.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    // Typed as plain View, so findRequiredView is used without a type cast.
    view = Utils.findRequiredView(source, R.id.respondeToLayout, "field 'responseToContainer'");
    target.responseToContainer = view;
    target.responseToTextView = Utils.findRequiredViewAsType(source, R.id.tvResponseTo, "field 'responseToTextView'", TextView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mAppBar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'mAppBar'", AppBarLayout.class);
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    target.mToolbarSubtitle = Utils.findRequiredViewAsType(source, R.id.toolbar_subtitle, "field 'mToolbarSubtitle'", TextView.class);
    target.mResponseContainer = Utils.findRequiredView(source, R.id.response_container, "field 'mResponseContainer'");
    // The description names the method because this view exists only to receive the click handler.
    view = Utils.findRequiredView(source, R.id.btnRemoveResponse, "method 'removeResponseComment'");
    removeResponseView = view;
    // DebouncingOnClickListener drops repeated clicks in quick succession, so a double tap does
    // not remove the response twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.removeResponseComment();
      }
    });
    view = Utils.findRequiredView(source, R.id.btSendReply, "method 'reply'");
    sendReplyView = view;
    // Same debouncing for the send button, so a fast double tap does not call reply twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reply();
      }
    });
  }

  @Override
  public void unbind() {
    CommentsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields so that a repeated call fails at the check above.
    this.target = null;

    target.mRootLayout = null;
    target.mRecyclerView = null;
    target.mEmptyViewTextView = null;
    target.mCommentFieldEditText = null;
    target.mSwipeRefreshLayout = null;
    target.responseToContainer = null;
    target.responseToTextView = null;
    target.mToolbar = null;
    target.mAppBar = null;
    target.mToolbarTitle = null;
    target.mToolbarSubtitle = null;
    target.mResponseContainer = null;

    // Detaching the listeners keeps the buttons from calling into an activity whose fields are
    // already null.
    removeResponseView.setOnClickListener(null);
    removeResponseView = null;
    sendReplyView.setOnClickListener(null);
    sendReplyView = null;
  }
}
