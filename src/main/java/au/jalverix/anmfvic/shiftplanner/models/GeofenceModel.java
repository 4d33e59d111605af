package au.jalverix.anmfvic.shiftplanner.models;

import au.com.prirerex.utils.Utils;

import com.google.android.gms.location.Geofence;

/**
 * A circle around an event venue, keyed by the event uid, that fires when the member arrives.
 */
public class GeofenceModel {

    private String uid;
    private double latitude;
    private double longitude;
    private float meters;

    /**
     * The venue name is not part of the fence; only the uid identifies it when it fires.
     */
    public GeofenceModel(String uid, String venueName, double latitude, double longitude, float meters) {
        this.uid = uid;
        this.latitude = latitude;
        this.longitude = longitude;
        this.meters = meters;
    }

    /**
     * Needs a uid, a positive radius and coordinates on the globe. 0.0, 0.0 is what an event
     * without a location gives, so it counts as invalid too.
     */
    public boolean isValid() {
        return Utils.notBlank(uid)
                && meters > 0
                && latitude >= -90 && latitude <= 90
                && longitude >= -180 && longitude <= 180
                && !(latitude == 0.0 && longitude == 0.0);
    }

    /**
     * The fence never expires and only reports entering. Call isValid first.
     */
    public Geofence getGeoFence() {
        return new Geofence.Builder()
                .setRequestId(uid)
                .setCircularRegion(latitude, longitude, meters)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                .build();
    }
}
