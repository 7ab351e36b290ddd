package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Play services analytics, not the real library: nothing is sent anywhere;
 * trackers write their hits to the log.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Logger logger = new Logger();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    /** The configuration resource is not read. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
