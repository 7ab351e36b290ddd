package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Google Play services analytics' tracker, not the real library: each hit goes to the
 * log and nowhere else.
 */
public class Tracker {
    /** No screens are tracked. */
    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void send(Map<String, String> params) {
        Log.i("Analytics", "hit " + params);
    }
}
