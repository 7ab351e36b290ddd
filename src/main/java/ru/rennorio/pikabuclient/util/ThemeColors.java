/*
 * Resolves color attributes from the context's theme, falling back to caller-supplied colors. The
 * single-color overloads wrap getColors with one-element arrays, defaulting to opaque black.
 */
package ru.rennorio.pikabuclient.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

public class ThemeColors {

    public static int[] getColors(Context context, int[] resId, int fallbackColors[]) {
        TypedArray a = null;
        int[] result = fallbackColors;
        try {
            TypedValue value = new TypedValue();
            // fallbackColors must be at least as long as resId. A shorter array throws inside the
            // loop, and the whole fallback array is returned instead.
            a = context.obtainStyledAttributes(value.data, resId);
            int[] colors = new int[resId.length];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = a.getColor(i, fallbackColors[i]);
            }
            result = colors;
        } catch (Exception ignore) {
            result = fallbackColors;
        } finally {
            // The TypedArray is recycled on both the success and failure paths.
            if (a != null) a.recycle();
        }
        return result;
    }

    public static int getColor(Context context, int resId, int fallback) {
        return getColors(context, new int[]{resId}, new int[]{fallback})[0];
    }

    public static int getColor(Context context, int resId) {
        return getColor(context, resId, 0xFF000000);
    }

}
