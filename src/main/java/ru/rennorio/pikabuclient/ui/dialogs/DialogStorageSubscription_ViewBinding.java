/*
 * Binds the time picker and checkbox of DialogStorageSubscription from a root view, and clears
 * those fields again on unbind.
 */
package ru.rennorio.pikabuclient.ui.dialogs;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TimePicker;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.rennorio.pikabuclient.R;

public class DialogStorageSubscription_ViewBinding implements Unbinder {
    private DialogStorageSubscription target;

    public DialogStorageSubscription_ViewBinding(DialogStorageSubscription target, View source) {
        this.target = target;

        // A missing id or a view of another type makes the lookup fail with an error naming the
        // field.
        target.timePicker = Utils.findRequiredViewAsType(source, R.id.timePicker, "field 'timePicker'", TimePicker.class);
        target.checkBox = Utils.findRequiredViewAsType(source, R.id.cb_wifi_only, "field 'checkBox'", CheckBox.class);
    }

    @Override
    public void unbind() {
        DialogStorageSubscription target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a second unbind throw rather than repeat.
        this.target = null;

        target.timePicker = null;
        target.checkBox = null;
    }
}
