package com.google.android.gms.ads;

/**
 * Stand-in for Google Play services ads' listener, not the real library. The stand-in
 * interstitial never loads an ad, so onAdLoaded is never called.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
