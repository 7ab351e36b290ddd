/*
 * Asks for a time of day and a checkbox choice, and posts both on the event bus as a
 * TimestampEvent when OK is pressed. show creates and displays the fragment. onCreateDialog
 * injects the bus, then builds and shows the dialog. It binds the picker and checkbox last and
 * puts the picker in 24-hour mode.
 */
package ru.rennorio.pikabuclient.ui.dialogs;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.widget.CheckBox;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.rennorio.pikabuclient.MainApplication;
import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.bus.TimestampEvent;
import ru.rennorio.pikabuclient.util.TimeUtils;

public class DialogStorageSubscription extends AppCompatDialogFragment {

    /**
     * Set by the inject call at the start of onCreateDialog; read only in the OK handler.
     */
    com.squareup.otto.Bus eventBus;

    @BindView(R.id.timePicker)
    TimePicker timePicker;
    @BindView(R.id.cb_wifi_only)
    CheckBox checkBox;


    public static void show(FragmentManager fragmentManager) {
        DialogStorageSubscription dialogStorageSubscription = new DialogStorageSubscription();
        dialogStorageSubscription.show(fragmentManager, "DialogStorageSubscription");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        MainApplication.getAppComponent().inject(this);

        AlertDialog alertDialog;
        // Built with show() rather than create() so the layout's views exist before
        // ButterKnife.bind below.
        alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.settings_storage_load_subscribe)
                .setView(R.layout.dialog_storage_subscription)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    long timestamp;
                    // getHour and getMinute exist from API 23 (M), and older devices use
                    // getCurrentHour and getCurrentMinute; both report the same hour and minute,
                    // which TimeUtils converts and sums into one value.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        timestamp = TimeUtils.hoursToMillis(timePicker.getHour()) + TimeUtils.minutesToMillis(timePicker.getMinute());
                    } else {
                        timestamp = TimeUtils.hoursToMillis(timePicker.getCurrentHour()) + TimeUtils.minutesToMillis(timePicker.getCurrentMinute());
                    }
                    // The checkbox state travels in the same event as the time.
                    eventBus.post(new TimestampEvent(timestamp, checkBox.isChecked()));
                })
                .show();

        ButterKnife.bind(this, alertDialog);

        // Only changes how the picker is shown; the hour it reports is the same either way.
        timePicker.setIs24HourView(true);

        return alertDialog;
    }
}
