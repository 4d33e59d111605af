/*
 * Stand-in for Google Play services' GeofencingClient, which cannot run here. As Play services
 * does for the app, it keeps the registered geofences by request id for the life of the process
 * (a new one with the same id takes the old one's place); no device watches them here, so none
 * fires. getRegisteredRequestIds is not in Play services: it lets a run see what is registered.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {
    /** Null until the first geofence is registered. */
    private static Map<String, Geofence> registered;

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        synchronized (GeofencingClient.class) {
            if (registered == null) {
                registered = new LinkedHashMap<>();
            }
            for (Geofence geofence : request.getGeofences()) {
                registered.put(geofence.getRequestId(), geofence);
            }
        }
        return Tasks.forResult(null);
    }

    public static synchronized List<String> getRegisteredRequestIds() {
        return registered == null ? new ArrayList<>() : new ArrayList<>(registered.keySet());
    }
}
