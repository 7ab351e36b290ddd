/*
 * Connects the fragment's annotated view fields to views in an inflated layout and clears them
 * again. The constructor looks up each of the six ids in the given root and assigns the typed
 * view, and unbind nulls those fields and drops the target.
 */
package ru.rennorio.pikabuclient.storagefeed;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.ui.components.MultipleScrollListenerRecyclerView;

public class StorageFeedFragment_ViewBinding implements Unbinder
{
    private StorageFeedFragment target;

    public StorageFeedFragment_ViewBinding(StorageFeedFragment target, View source)
    {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException, naming the field, when the layout
        // lacks the id, so binding fails fast instead of leaving a null field.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", MultipleScrollListenerRecyclerView.class);
        target.emptyViewContainer = Utils.findRequiredView(source, R.id.empty_view_container, "field 'emptyViewContainer'");
        target.progressBar = Utils.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
        target.messageTextView = Utils.findRequiredViewAsType(source, R.id.message_text, "field 'messageTextView'", TextView.class);
        target.messageButton = Utils.findRequiredViewAsType(source, R.id.message_button, "field 'messageButton'", Button.class);
        target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
    }

    @Override
    public void unbind()
    {
        StorageFeedFragment target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.emptyViewContainer = null;
        target.progressBar = null;
        target.messageTextView = null;
        target.messageButton = null;
        target.fab = null;
    }
}
