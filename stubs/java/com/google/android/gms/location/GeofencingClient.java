/*
 * Stand-in for Google Play services' GeofencingClient, which cannot run here. As Play services
 * does for the app, it keeps the registered geofences by request id for the life of the process
 * (a new one with the same id takes the old one's place), watches the device's location from
 * Android's own LocationManager (the GPS and network providers), and when a fix comes inside a
 * fence it was outside of, sends that fence's ENTER transition through the PendingIntent given
 * with it, for GeofencingEvent.fromIntent to read. getRegisteredRequestIds is not in Play
 * services: it lets a run see what is registered.
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {
    /** Null until the first geofence is registered, when the location starts being watched. */
    private static Map<String, Fence> registered;

    private final Context context;

    GeofencingClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** A registered geofence, where its transitions go, and whether the device is inside it. */
    private static class Fence {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        boolean inside;

        Fence(Geofence geofence, PendingIntent pendingIntent) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
        }
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        synchronized (GeofencingClient.class) {
            if (registered == null) {
                registered = new LinkedHashMap<>();
                watchLocation();
            }
            for (Geofence geofence : request.getGeofences()) {
                registered.put(geofence.getRequestId(), new Fence(geofence, pendingIntent));
            }
        }
        return Tasks.forResult(null);
    }

    public static synchronized List<String> getRegisteredRequestIds() {
        return registered == null ? new ArrayList<>() : new ArrayList<>(registered.keySet());
    }

    /** Play services holds the location permission itself. */
    @SuppressLint("MissingPermission")
    private void watchLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        LocationListener listener = this::onLocationChanged;
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager.getAllProviders().contains(provider)) {
                manager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
            }
        }
    }

    private void onLocationChanged(Location location) {
        List<Fence> entered = new ArrayList<>();
        synchronized (GeofencingClient.class) {
            if (registered == null) {
                return;
            }
            for (Fence fence : registered.values()) {
                float[] distance = new float[1];
                Location.distanceBetween(fence.geofence.getLatitude(), fence.geofence.getLongitude(),
                        location.getLatitude(), location.getLongitude(), distance);
                boolean inside = distance[0] <= fence.geofence.getRadius();
                if (inside && !fence.inside
                        && (fence.geofence.getTransitionTypes() & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                    entered.add(fence);
                }
                fence.inside = inside;
            }
        }
        for (Fence fence : entered) {
            Intent transition = new Intent()
                    .putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
                    .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS,
                            new ArrayList<>(Collections.singletonList(fence.geofence.getRequestId())));
            try {
                fence.pendingIntent.send(context, 0, transition);
            } catch (PendingIntent.CanceledException e) {
                synchronized (GeofencingClient.class) {
                    registered.values().remove(fence);
                }
            }
        }
    }
}
