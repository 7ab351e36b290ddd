/*
 * Restarts the background download after the device boots: on the boot-completed broadcast it
 * reads AppSettings and, when isSubscriptionNew is true, schedules FillStorageJob with the stored
 * subscription time.
 */
package ru.rennorio.pikabuclient.data.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

import ru.rennorio.pikabuclient.data.prefs.AppSettings;
import ru.rennorio.pikabuclient.services.FillStorageJob;

public class BootReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
        Timber.d("BootReceiver triggered %s", intent.getAction());
        // Any other action is logged above and then ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            AppSettings appSettings = AppSettings.getInstance(context);
            if (appSettings.isSubscriptionNew()) {
                FillStorageJob.scheduleDownload(context, appSettings.getSubscriptionTime());
            }
        }
    }
}
