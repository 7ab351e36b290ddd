/*
 * Keeps one lazily created Google Analytics tracker for the process and sends event hits through
 * it.
 */
package ru.rennorio.pikabuclient.ui;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

import ru.rennorio.pikabuclient.R;

public class Analytics {
    private static Tracker tracker;

    /**
     * Synchronized so that concurrent first calls create only one tracker; later calls return the
     * cached instance, which is configured from R.xml.analytics with automatic activity tracking.
     */
    public synchronized static Tracker getTracker(Context context) {
        if (tracker==null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            analytics.getLogger().setLogLevel(0);
            tracker = analytics.newTracker(R.xml.analytics);
            tracker.enableAutoActivityTracking(true);
        }
        return tracker;
    }

    public static void sendEvent(Context context, String category, String action) {
        // An event hit, built as the other screens build theirs.
        Map<String, String> hit = new HitBuilders.EventBuilder().setCategory(category).setAction(action).build();
        getTracker(context).send(hit);
    }

}
