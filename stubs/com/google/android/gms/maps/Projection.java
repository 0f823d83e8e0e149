/* Stand-in for Google Play services maps (com.google.android.gms.maps), which needs the Play services app: called members only. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/** Web Mercator projection of the map's camera onto its view size. */
public final class Projection {
    static final double TILE = 256;
    private final GoogleMap map;

    Projection(GoogleMap map) {
        this.map = map;
    }

    static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85, Math.min(85, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    static double latitudeOf(double mercatorY) {
        return Math.toDegrees(2 * Math.atan(Math.exp(mercatorY)) - Math.PI / 2);
    }

    public VisibleRegion getVisibleRegion() {
        double scale = TILE * Math.pow(2, map.getCameraPosition().zoom);
        LatLng target = map.getCameraPosition().target;
        double halfLon = map.getWidth() / 2.0 * 360 / scale;
        double y = mercatorY(target.latitude), halfY = map.getHeight() / 2.0 * 2 * Math.PI / scale;
        return new VisibleRegion(new LatLngBounds(new LatLng(latitudeOf(y - halfY), target.longitude - halfLon),
                new LatLng(latitudeOf(y + halfY), target.longitude + halfLon)));
    }
}
