/*
 * Shows a list of labels and, when one is tapped, runs the Runnable at the same index and then
 * dismisses. setItemsAndActions must be called before the dialog is shown, with at least as many
 * actions as items, because a tapped index is looked up in actions.
 */
package ru.rennorio.pikabuclient.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class RunnableListDialog extends AppCompatDialogFragment {

    /**
     * Empty defaults mean an unconfigured dialog shows an empty list instead of failing.
     */
    private List<String> items = new ArrayList<>(0);
    private List<Runnable> actions = new ArrayList<>(0);

    public void setItemsAndActions(List<String> items, List<Runnable> actions) {
        // Both lists are stored as given, so changes made to them before onCreateDialog runs show
        // up in the dialog.
        this.items = items;
        this.actions = actions;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Items and actions live only in fields, so a re-created dialog has none and is closed.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getContext())
                .setItems(items.toArray(new CharSequence[items.size()]), (dialog, which) -> {
                    actions.get(which).run();
                    dismiss();
                })
                .create();

    }
}
