/*
 * Wires the activity's three view fields to views found by id under the given root view. unbind
 * nulls them again, so the activity no longer holds those views.
 */
package ru.rennorio.pikabuclient.licenses;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.ext.ProgressWheel;

public class LicensesActivity_ViewBinding implements Unbinder {
    private LicensesActivity target;

    public LicensesActivity_ViewBinding(LicensesActivity target, View source) {
        this.target = target;

        // Each lookup is required, so a missing view, or a view of another type, fails with the
        // quoted field name in its message.
        target.progressWheel = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressWheel'", ProgressWheel.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        LicensesActivity target = this.target;
        // A second unbind throws, because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.progressWheel = null;
        target.recyclerView = null;
        target.toolbar = null;
    }
}
