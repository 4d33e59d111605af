/*
 * Stand-in for Google Play services' LocationListener, which cannot run here: receives the fixes
 * asked for through LocationServices.FusedLocationApi.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
