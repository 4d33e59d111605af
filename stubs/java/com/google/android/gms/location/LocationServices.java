/*
 * Stand-in for Google Play services' LocationServices, which cannot run here: the entry point to
 * the location clients.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient();
    }
}
