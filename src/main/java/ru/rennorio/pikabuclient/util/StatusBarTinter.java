/*
 * Sets the status bar color of one activity on API 21 and later. Below API 21 the call does
 * nothing. Instances come only from forActivity.
 */
package ru.rennorio.pikabuclient.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.Window;

public class StatusBarTinter {

    protected Activity activity;

    private StatusBarTinter(Activity activity) {
        this.activity = activity;
    }

    public static StatusBarTinter forActivity(Activity activity) {
        return new StatusBarTinter(activity);
    }

    private static boolean supportsStatusBarTint() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * TargetApi quiets the lint warning. The runtime check below keeps older devices from reaching
     * setStatusBarColor.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setStatusBarColor(int color) {
        if (!supportsStatusBarTint()) {
            return;
        }
        Window window = activity.getWindow();
        window.setStatusBarColor(color);
    }
}
