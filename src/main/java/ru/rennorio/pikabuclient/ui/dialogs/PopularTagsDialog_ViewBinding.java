/*
 * Binds PopularTagsDialog's view fields and click handlers to views found under a source view, and
 * undoes that in unbind. The refresh and manual-add views are kept in fields so unbind can remove
 * their listeners.
 */
package ru.rennorio.pikabuclient.ui.dialogs;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.rennorio.pikabuclient.R;

public class PopularTagsDialog_ViewBinding implements Unbinder {
  private PopularTagsDialog target;

  private View viewRefresh;

  private View viewAddManual;

  public PopularTagsDialog_ViewBinding(final PopularTagsDialog target, View source) {
    this.target = target;

    View view;
    // Each findRequiredView call throws if the id is absent; the quoted text names the member for
    // that error message.
    target.emptyView = Utils.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
    target.emptyViewProgressBar = Utils.findRequiredView(source, R.id.empty_progress_bar, "field 'emptyViewProgressBar'");
    target.emptyViewImage = Utils.findRequiredView(source, R.id.empty_image, "field 'emptyViewImage'");
    target.listView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'listView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.refresh, "field 'refreshButton' and method 'onRefresh'");
    // castView checks that the refresh view really is an ImageButton before assigning it.
    target.refreshButton = Utils.castView(view, R.id.refresh, "field 'refreshButton'", ImageButton.class);
    viewRefresh = view;
    // Repeated rapid clicks are debounced, so one double tap does not run onRefresh twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onRefresh();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_manual, "method 'onAddTagManual'");
    viewAddManual = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onAddTagManual();
      }
    });
  }

  @Override
  public void unbind() {
    PopularTagsDialog target = this.target;
    // A second unbind call fails, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyView = null;
    target.emptyViewProgressBar = null;
    target.emptyViewImage = null;
    target.listView = null;
    target.refreshButton = null;

    // Clearing the listeners stops clicks from reaching the unbound dialog.
    viewRefresh.setOnClickListener(null);
    viewRefresh = null;
    viewAddManual.setOnClickListener(null);
    viewAddManual = null;
  }
}
