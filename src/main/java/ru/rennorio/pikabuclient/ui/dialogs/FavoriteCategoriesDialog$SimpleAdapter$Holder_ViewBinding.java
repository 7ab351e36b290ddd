/*
 * Binds the platform text1 view of a FavoriteCategoriesDialog list row into Holder.textView and
 * clears it on unbind. A second unbind throws because target is cleared first.
 */
package ru.rennorio.pikabuclient.ui.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FavoriteCategoriesDialog$SimpleAdapter$Holder_ViewBinding implements Unbinder {
    private FavoriteCategoriesDialog.SimpleAdapter.Holder target;

    public FavoriteCategoriesDialog$SimpleAdapter$Holder_ViewBinding(FavoriteCategoriesDialog.SimpleAdapter.Holder target, View source) {
        this.target = target;

        target.textView = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'textView'", TextView.class);
    }

    @Override
    public void unbind() {
        FavoriteCategoriesDialog.SimpleAdapter.Holder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textView = null;
    }
}
