/*
 * Binds the list, the empty container, its progress bar and its message text of
 * FavoriteCategoriesDialog from the dialog's root view, and nulls them again on unbind.
 */
package ru.rennorio.pikabuclient.ui.dialogs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.rennorio.pikabuclient.R;

public class FavoriteCategoriesDialog_ViewBinding implements Unbinder {
    private FavoriteCategoriesDialog target;

    public FavoriteCategoriesDialog_ViewBinding(FavoriteCategoriesDialog target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'recyclerView'", RecyclerView.class);
        // These two fields are plain View, so no type check is made, but a missing id still makes
        // the bind fail.
        target.emptyView = Utils.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
        target.emptyProgressBar = Utils.findRequiredView(source, R.id.empty_progress_bar, "field 'emptyProgressBar'");
        target.emptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_message, "field 'emptyTextView'", TextView.class);
    }

    /**
     * Called from FavoriteCategoriesDialog.onDestroy; clearing target first makes a second call
     * throw.
     */
    @Override
    public void unbind() {
        FavoriteCategoriesDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.emptyView = null;
        target.emptyProgressBar = null;
        target.emptyTextView = null;
    }
}
