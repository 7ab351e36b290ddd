/*
 * Runs an endlessly repeating rotation on a view and clears it again. The rotation continues until
 * stopAnimation is called on the same view. The int parameter of startRotation is not read.
 */
package ru.rennorio.pikabuclient.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import ru.rennorio.pikabuclient.R;

public class AnimationHelper {
    public static void startRotation(Context context, View view, int ignored) {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.rotate);
        anim.setRepeatCount(Animation.INFINITE);
        view.startAnimation(anim);
    }

    public static void stopAnimation(View view) {
        view.clearAnimation();
    }
}
