package com.google.android.gms.ads;

/**
 * Stand-in for Google Play services ads' request, not the real library: it only carries the test
 * devices named.
 */
public class AdRequest {

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
