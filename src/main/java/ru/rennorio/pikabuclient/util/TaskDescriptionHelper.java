/*
 * Sets the activity's recent apps entry to the app label, launcher icon and primary theme color on
 * API 21 and later.
 */
package ru.rennorio.pikabuclient.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import ru.rennorio.pikabuclient.R;

public class TaskDescriptionHelper {

    /**
     * Decoded on the first call and reused by every later activity for the life of the process.
     */
    private static Bitmap cachedIcon = null;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setTaskDescription(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Resources resources = activity.getResources();
            String label = resources.getString(activity.getApplicationInfo().labelRes);
            int color = ContextCompat.getColor(activity, R.color.theme_primary);
            if (cachedIcon == null) {
                cachedIcon = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher);
            }
            ActivityManager.TaskDescription description = new ActivityManager.TaskDescription(label, cachedIcon, color);
            activity.setTaskDescription(description);
        }
    }

}
