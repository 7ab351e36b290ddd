/*
 * Reports whether a TextView allows text selection. Below API 11 the answer is always false.
 */
package ru.rennorio.pikabuclient.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.TextView;

public class TextViewUtils {

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean isTextSelectable(TextView textView) {
        // The version check comes first, so isTextSelectable is never called on devices that lack
        // it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && textView.isTextSelectable();
    }

}
