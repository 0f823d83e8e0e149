/* Stand-in for Google Play services maps (com.google.android.gms.maps), which needs the Play services app: called members only. */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the camera, the markers, the map type and the listeners, so that the app's map code runs
 * and can be observed; only the markers' icons are drawn, on a plain background.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;
    static final float MIN_ZOOM = 2, MAX_ZOOM = 21;

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition cameraPosition;
    private int mapType = MAP_TYPE_NORMAL;
    private OnCameraChangeListener onCameraChangeListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    /**
     * Stored but never called here, whereas the real map calls it when the user taps a marker's
     * info window.
     */
    private OnInfoWindowClickListener onInfoWindowClickListener;

    GoogleMap(View view, CameraPosition camera) {
        this.view = view;
        this.cameraPosition = camera != null ? camera : CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    }

    int getWidth() {
        return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    }

    int getHeight() {
        return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * Only recorded, since drawing ignores it, unlike the real map, which shows tiles of the
     * chosen type.
     */
    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /** The markers on the map now. */
    public List<Marker> getMarkers() {
        List<Marker> shown = new ArrayList<Marker>();
        for (Marker marker : markers) {
            if (!marker.isRemoved()) {
                shown.add(marker);
            }
        }
        return shown;
    }

    /** Puts each marker's icon where the projection places its position. */
    void drawMarkers(Canvas canvas) {
        double scale = Projection.TILE * Math.pow(2, cameraPosition.zoom);
        double centreY = Projection.mercatorY(cameraPosition.target.latitude);
        for (Marker marker : getMarkers()) {
            if (marker.getIcon() != null && marker.getPosition() != null) {
                Bitmap icon = marker.getIcon().getBitmap();
                float x = (float) (getWidth() / 2.0 + (marker.getPosition().longitude - cameraPosition.target.longitude) * scale / 360);
                float y = (float) (getHeight() / 2.0 - (Projection.mercatorY(marker.getPosition().latitude) - centreY) * scale / (2 * Math.PI));
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), null);
            }
        }
    }

    public void clear() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /**
     * Applies the move at once, ignoring the duration and running onFinish before returning,
     * whereas the real map animates over the given time and calls back later.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        CameraPosition position = update.apply(this);
        cameraPosition = CameraPosition.fromLatLngZoom(position.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom)));
        view.invalidate();
        reportCamera();
        if (callback != null) {
            callback.onFinish();
        }
    }

    /** Tells the camera listener where the camera is, as the real map does after each move and after its first layout. */
    void reportCamera() {
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(cameraPosition);
        }
    }

    /** A tap on the map, as the user's finger would give it. */
    public void performMapClick(LatLng point) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    /** A tap on a marker, as the user's finger would give it. */
    public boolean performMarkerClick(Marker marker) {
        // Only asks the listener; when it returns false, the real map would move the camera to the
        // marker and open its info window, which this stub does not do.
        return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
