/*
 * Static Android helpers for screen metrics, clipboard, toasts, keyboard, drawable tinting,
 * toolbar inflation and restarting the app. The shared density field starts at 1 and changes only
 * when initDensity runs, so dpToPx gives real pixels only after initDensity has been called once.
 * A handler bound to the main looper lets showToast be called from any thread.
 */
package ru.rennorio.pikabuclient.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.Closeable;

import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.data.prefs.SharedPrefs;
import ru.rennorio.pikabuclient.ui.MainActivity;
import timber.log.Timber;

public class AndroidUtils {

    /**
     * Scale factor that dpToPx reads. It stays 1 until initDensity copies the display density into
     * it.
     */
    public static float density = 1;
    private static Handler mainHandler;

    static {
        // Created when the class loads. Posting to this handler moves work onto the UI thread,
        // whatever thread the caller is on.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static void initDensity(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static Point getScreenSize(Context context) {
        Point point = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Display.getSize only exists from API 13. Older devices read width and height separately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            windowManager.getDefaultDisplay().getSize(point);
        } else {
            Display display = windowManager.getDefaultDisplay();
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * Before API 11 only android.text.ClipboardManager exists. Later devices get a ClipData with
     * an empty label.
     */
    @SuppressWarnings("deprecation")
    public static void copyToClipboard(Context context, String text) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);

        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", text);
            clipboard.setPrimaryClip(clip);
        }
    }

    public static String getDeviceInfo() {
        // The leading blank lines let the caller append this block after text the user has already
        // typed.
        String systemInfo = "\n\nDevice brand: " + Build.BRAND
                + "\nDevice model: " + Build.MODEL
                + "\nAndroid version: " + Build.VERSION.SDK_INT
                + "\nApp version: 3.2.37";
        return systemInfo;
    }

    public static void showToast(final Context context, final String text) {
        // Posted rather than shown directly, so callers on background threads are allowed. The
        // toast appears once the main thread reaches it.
        mainHandler.post(() -> {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        });

    }

    public static boolean isSecretEnabled(Context context) {
        // Reads the same fixed preference key that setSecretEnabled writes. It is false until
        // something stores true.
        return SharedPrefs.getInstance(context).getBoolean("super-secret-key", false);
    }

    public static void setSecretEnabled(Context context, boolean enabled) {
        SharedPrefs.getInstance(context).putBoolean("super-secret-key", enabled);
    }

    /**
     * A null argument is ignored. Checked exceptions from close are swallowed, but runtime
     * exceptions still reach the caller.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (RuntimeException rethrown) {
            throw rethrown;
        } catch (Exception ignored) {
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden only while an input method is active. Any failure is logged
            // and not thrown.
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            Timber.e(e, "tmessages");
        }
    }

    public static void restartApp(Context context) {
        int delay = 300;
        Intent intent = new Intent(context, MainActivity.class);
        // FLAG_CANCEL_CURRENT replaces any pending intent with the same request code, so repeated
        // restarts leave one alarm.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + delay, pendingIntent);
        // Ends the process right after scheduling, so MainActivity is launched about 300 ms later
        // by the alarm. Code after this call never runs.
        System.exit(0);
    }

    /**
     * Tint drawable
     */
    public static Drawable tintDrawable(Drawable originalDrawable, int color) {
        // mutate keeps the tint from spreading to other drawables that share the same resource
        // state.
        Drawable wrappedInDrawable = DrawableCompat.wrap(originalDrawable.mutate());
        DrawableCompat.setTint(wrappedInDrawable, color);
        return wrappedInDrawable;
    }

    public static Drawable getTintedDrawable(Context context, int drawableId, int color) {
        return tintDrawable(VectorDrawableCompat.create(context.getResources(), drawableId, null), color);
    }

    public static int dpToPx(int dp) {
        if (dp == 0) return 0;
        // Rounds up. With density 1.5, 3 dp gives ceil(4.5) = 5 px.
        return (int) Math.ceil(density * dp);
    }

    public static <T> T inflateToolbarView(Toolbar toolbar, int layout, int resId) {
        // Uses the standard toolbar_container id as the host.
        return inflateToolbarView(toolbar, layout, resId, R.id.toolbar_container);
    }

    public static <T> T inflateToolbarView(Toolbar toolbar, int layout, int resId, int containerId) {
        if (toolbar != null) {
            ViewGroup customContainer = (ViewGroup) toolbar.findViewById(containerId);
            if (customContainer != null) {
                customContainer.removeAllViews();
                // The toolbar is passed as parent only so layout params are resolved. The view is
                // attached to the cleared container, which then holds only this view.
                View view = LayoutInflater.from(toolbar.getContext()).inflate(layout, toolbar, false);
                customContainer.addView(view);
                // Unchecked cast to the caller's type. The result is null if resId is not in the
                // inflated layout, and null is also returned when the toolbar or container is
                // missing.
                return (T) view.findViewById(resId);
            }
        }
        return null;
    }



}
