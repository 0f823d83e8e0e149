/* Stand-in for Google Play services maps (com.google.android.gms.maps), which needs the Play services app: called members only. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return newCameraPosition(CameraPosition.fromLatLngZoom(target, zoom));
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                return position;
            }
        };
    }

    /**
     * Before the map view has been laid out, this stub fits the bounds to the screen size, whereas
     * the real factory's update throws IllegalStateException when used before layout.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                return fit(bounds, map.getWidth(), map.getHeight(), padding);
            }
        };
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                return fit(bounds, width, height, padding);
            }
        };
    }

    /** The centre of the bounds at the largest zoom at which they fit the given size. */
    static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding) {
        double w = Math.max(1, width - 2 * padding), h = Math.max(1, height - 2 * padding);
        double lonSpan = Math.max(1e-6, bounds.northeast.longitude - bounds.southwest.longitude);
        double ySpan = Math.max(1e-9, Projection.mercatorY(bounds.northeast.latitude) - Projection.mercatorY(bounds.southwest.latitude));
        double zoomX = Math.log(w * 360 / (Projection.TILE * lonSpan)) / Math.log(2);
        double zoomY = Math.log(h * 2 * Math.PI / (Projection.TILE * ySpan)) / Math.log(2);
        float zoom = (float) Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, Math.min(zoomX, zoomY)));
        double centreY = (Projection.mercatorY(bounds.northeast.latitude) + Projection.mercatorY(bounds.southwest.latitude)) / 2;
        return CameraPosition.fromLatLngZoom(new LatLng(Projection.latitudeOf(centreY),
                (bounds.northeast.longitude + bounds.southwest.longitude) / 2), zoom);
    }
}
