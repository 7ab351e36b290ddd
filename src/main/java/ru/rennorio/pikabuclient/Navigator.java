/*
 * Starts screens from any Context. Partition requests go to MainActivity as intents carrying the
 * partition slug, and openSettings opens SettingsActivity.
 */
package ru.rennorio.pikabuclient;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import ru.rennorio.pikabuclient.settings.SettingsActivity;
import ru.rennorio.pikabuclient.ui.MainActivity;

public class Navigator {

    public void openPartition(Context context, String slug) {
        openPartition(context, slug, null);
    }

    public void openPartition(Context context, String slug, Parcelable parcelable) {
        context.startActivity(createShowPartitionIntent(context, slug, parcelable));
    }

    public Intent createShowPartitionIntent(Context context, String slug, Parcelable parcelable) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP closes the activities above an existing MainActivity and hands
        // it this intent through onNewIntent, instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("ru.rennorio.pikabuclient.MainActivity.ACTION_SHOW_PARTITION", slug);
        // openPartition(context, slug) passes null here, so only the slug extra is set.
        if (parcelable != null) {
            intent.putExtra("ru.rennorio.pikabuclient.MainActivity.EXTRA_KEY_DATA", parcelable);
        }
        return intent;
    }

    public Intent createLaunchPartitionIntent(Context context, String slug) {
        Intent intent = new Intent(context, MainActivity.class);
        // Uses its own extra key and carries no data; the caller gets the intent back and decides
        // what to do with it.
        intent.putExtra("ru.rennorio.pikabuclient.MainActivity.ACTION_LAUNCH_PARTITION", slug);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    public void openSettings(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

}
