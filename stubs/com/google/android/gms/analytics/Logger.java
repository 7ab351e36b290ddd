package com.google.android.gms.analytics;

/**
 * Stand-in for Google Play services analytics' logger, not the real library: the level is not
 * used.
 */
public class Logger {

    public void setLogLevel(int level) {
    }
}
