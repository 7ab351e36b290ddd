package ru.rennorio.pikabuclient.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.m;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the action whose index matches the tapped item.
 */
public class RunnableListDialog extends m {

    private List<String> items = new ArrayList<>(0);
    private List<Runnable> actions = new ArrayList<>(0);

    /**
     * Both lists are held by reference. Actions must be at least as long as items, or a tap past
     * its end throws IndexOutOfBoundsException.
     */
    public void setItemsAndActions(List<String> items, List<Runnable> actions) {
        this.items = items;
        this.actions = actions;
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        return new android.support.v7.app.b_2.a_2(l())
                .a(items.toArray(new CharSequence[items.size()]), (dialog, which) -> {
                    actions.get(which).run();
                    b();
                })
                .b();

    }
}
