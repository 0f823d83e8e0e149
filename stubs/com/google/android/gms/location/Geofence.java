/* Stand-in for Google Play services location (com.google.android.gms.location), which needs the Play services app: called members only. */
package com.google.android.gms.location;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String requestId;
        private int transitionTypes;
        private double latitude, longitude;
        private float radius;
        private long expiration;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long expiration) {
            this.expiration = expiration;
            return this;
        }

        /**
         * Only the request id and a positive radius are checked, and the result keeps just the id;
         * the real builder also rejects a missing transition type or expiration.
         */
        public Geofence build() {
            if (requestId == null || radius <= 0) {
                throw new IllegalArgumentException("request id and region are required");
            }
            final String id = requestId;
            return new Geofence() {
                @Override
                public String getRequestId() {
                    return id;
                }
            };
        }
    }
}
