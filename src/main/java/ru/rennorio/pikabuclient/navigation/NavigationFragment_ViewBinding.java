/*
 * Binds NavigationFragment.itemsListView to the view with id static_items_list, and clears that
 * field again on unbind.
 */
package ru.rennorio.pikabuclient.navigation;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.rennorio.pikabuclient.R;

public class NavigationFragment_ViewBinding implements Unbinder {
    private NavigationFragment target;

    public NavigationFragment_ViewBinding(NavigationFragment navigationFragment, View view) {
        this.target = navigationFragment;
        navigationFragment.itemsListView = Utils.findRequiredViewAsType(view, R.id.static_items_list, "field 'itemsListView'", NavigationListView.class);
    }

    @Override
    public void unbind() {
        NavigationFragment navigationFragment = this.target;
        if (navigationFragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target makes any second unbind throw IllegalStateException.
        this.target = null;
        navigationFragment.itemsListView = null;
    }
}
