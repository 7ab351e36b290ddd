/*
 * Binds the image browsing screen's views from a source view into the activity's fields and wires
 * two buttons to the activity's click methods. The constructor does every lookup at once. unbind
 * reverses the binding: it clears the fields and detaches both listeners, and it may be called
 * only once.
 */
package ru.rennorio.pikabuclient.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.ext.ProgressWheel;

public class ImageBrowsingActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses the null value to detect a second call.
   */
  private ImageBrowsingActivity target;

  /**
   * The clickable views are kept here so unbind can remove their listeners after the activity's
   * fields are nulled.
   */
  private View btnCommentsView;
  private View btnShareView;

  public ImageBrowsingActivity_ViewBinding(ImageBrowsingActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an exception naming the field when the id is missing from
    // source, and the typed variants also fail on a wrong view type.
    target.commandLayout = Utils.findRequiredView(source, R.id.commandLayout, "field 'commandLayout'");
    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", FrameLayout.class);
    target.imageContainer = Utils.findRequiredViewAsType(source, R.id.image_container, "field 'imageContainer'", FrameLayout.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.statusTextView, "field 'status'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.loadingProgressBar, "field 'progressBar'", ProgressWheel.class);
    view = Utils.findRequiredView(source, R.id.btnComments, "field 'btnComments' and method 'commentsClick'");
    target.btnComments = Utils.castView(view, R.id.btnComments, "field 'btnComments'", ImageButton.class);
    this.btnCommentsView = view;
    // Repeated taps in quick succession are collapsed by the debouncing listener, so commentsClick
    // is not run again for the same burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.commentsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnShare, "field 'btnShare' and method 'optionsClick'");
    target.btnShare = Utils.castView(view, R.id.btnShare, "field 'btnShare'", ImageButton.class);
    this.btnShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.optionsClick();
      }
    });
    target.btnVoteUp = Utils.findRequiredView(source, R.id.btnVoteUp, "field 'btnVoteUp'");
    target.btnVoteDown = Utils.findRequiredView(source, R.id.btnVoteDown, "field 'btnVoteDown'");
    target.btnStar = Utils.findRequiredView(source, R.id.btnStar, "field 'btnStar'");
    target.tvPoints = Utils.findRequiredViewAsType(source, R.id.tbPointsCount, "field 'tvPoints'", TextView.class);
    target.tvCommentsCount = Utils.findRequiredViewAsType(source, R.id.tvCommentCount, "field 'tvCommentsCount'", TextView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    target.mToolbarSubtitle = Utils.findRequiredViewAsType(source, R.id.toolbar_subtitle, "field 'mToolbarSubtitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ImageBrowsingActivity target = this.target;
    // A second unbind call fails here instead of touching the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.commandLayout = null;
    target.layout = null;
    target.imageContainer = null;
    target.status = null;
    target.progressBar = null;
    target.btnComments = null;
    target.btnShare = null;
    target.btnVoteUp = null;
    target.btnVoteDown = null;
    target.btnStar = null;
    target.tvPoints = null;
    target.tvCommentsCount = null;
    target.mToolbar = null;
    target.mToolbarTitle = null;
    target.mToolbarSubtitle = null;

    // Detaching the listeners drops their references to the activity, so the views no longer reach
    // it.
    btnCommentsView.setOnClickListener(null);
    this.btnCommentsView = null;
    btnShareView.setOnClickListener(null);
    this.btnShareView = null;
  }
}
