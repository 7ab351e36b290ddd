/*
 * Connects the login screen's four views to the activity's fields by resource id and clears them
 * again. Utils.findRequiredViewAsType fails with an exception naming the field when a view is
 * missing or has another type. unbind may run only once: the target is dropped first, and a second
 * call throws IllegalStateException.
 */
package ru.rennorio.pikabuclient.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import ru.rennorio.pikabuclient.R;

public class AuthorizationWebViewActivity_ViewBinding implements Unbinder {
  private AuthorizationWebViewActivity target;

  /**
   * Must run after the layout is set, because every lookup searches the source view.
   */
  public AuthorizationWebViewActivity_ViewBinding(AuthorizationWebViewActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", MaterialProgressBar.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    AuthorizationWebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields is what makes a repeated unbind detectable.
    this.target = null;

    target.webView = null;
    target.toolbar = null;
    target.progressBar = null;
    target.swipeRefreshLayout = null;
  }
}
