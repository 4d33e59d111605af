/*
 * Stand-in for Google Play services' Geofence, which cannot run here. It keeps the request id;
 * the region and expiry the app sets are taken and not used, as no device watches them here.
 */
package com.google.android.gms.location;

public class Geofence {
    public static final long NEVER_EXPIRE = -1L;
    public static final int GEOFENCE_TRANSITION_ENTER = 1;

    private final String requestId;

    private Geofence(Builder builder) {
        requestId = builder.requestId;
    }

    public String getRequestId() {
        return requestId;
    }

    public static class Builder {
        private String requestId;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            return this;
        }

        public Geofence build() {
            return new Geofence(this);
        }
    }
}
