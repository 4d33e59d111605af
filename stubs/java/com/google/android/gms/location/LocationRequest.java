/*
 * Stand-in for Google Play services' LocationRequest, which cannot run here: how often fixes are
 * wanted. Fixes come as the device's providers give them, but never faster than the fastest
 * interval; the wanted interval and priority are taken and not used.
 */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long fastestInterval;

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }
}
