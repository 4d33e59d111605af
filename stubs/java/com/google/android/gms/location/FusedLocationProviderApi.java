/*
 * Stand-in for Google Play services' fused location provider, which cannot run here. Its fixes
 * come from Android's own LocationManager: the GPS and network providers that are on when updates
 * are asked for. As in Play services, asking again with the same listener replaces the earlier
 * request, and updates stop when the client disconnects.
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> requests = new HashMap<>();

    /** The caller has checked the location permission, as Play services requires. */
    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager manager = locationManager(client);
        android.location.LocationListener updates = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (!client.isConnected()) {
                    manager.removeUpdates(this);
                    requests.remove(listener, this);
                    return;
                }
                listener.onLocationChanged(location);
            }
        };
        requests.put(listener, updates);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager.isProviderEnabled(provider)) {
                manager.requestLocationUpdates(provider, request.getFastestInterval(), 0, updates, Looper.getMainLooper());
            }
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener updates = requests.remove(listener);
        if (updates != null) {
            locationManager(client).removeUpdates(updates);
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
