package ru.rennorio.pikabuclient.ui2;

import android.content.Context;

import com.google.android.gms.analytics.d_2;
import com.google.android.gms.analytics.h;

import java.util.HashMap;
import java.util.Map;

import ru.rennorio.pikabuclient.R;

public class Analytics {
    private static h tracker;

    /**
     * Creates one shared tracker on first use. It is synchronized so concurrent first calls build
     * it only once.
     */
    public synchronized static h getTracker(Context context) {
        if (tracker==null) {
            d_2 analytics = d_2.a(context);
            analytics.f().a(0);
            tracker = analytics.a(R.xml.analytics);
            tracker.c(true);
        }
        return tracker;
    }

    public static void sendEvent(Context context, String category, String action) {
        Map<String, String> hitBuilder = new HashMap<>();
        // Each event is a single-entry map, with the category as key and the action as value.
        hitBuilder.put(category, action);
        getTracker(context).a(hitBuilder);
    }

}
