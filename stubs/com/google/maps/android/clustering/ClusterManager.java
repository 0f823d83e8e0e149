/* Stand-in for the modified copy of the map clustering library (com.google.maps.android.clustering) that the app calls: called members only. */
package com.google.maps.android.clustering;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.algo.StaticCluster;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Groups the items that lie within {@link #CLUSTER_DISTANCE_PX} of each other at the camera's zoom,
 * hands the clusters to the renderer, reclusters when the zoom changes and passes cluster clicks on.
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {
    static final double CLUSTER_DISTANCE_PX = 100;
    private static final String PREFS = "ClusterManagerPrefs";
    private static final String MAP_TYPE_KEY = "mapType";
    private static final LatLng DEFAULT_LOCATION = new LatLng(37.063944, -99.025879);
    private static final float DEFAULT_ZOOM = 3.3f;

    private final Context context;
    private final GoogleMap map;
    private final List<T> items = new ArrayList<T>();
    private ClusterRenderer<T> renderer;
    private OnClusterClickListener<T> onClusterClickListener;
    private float clusteredZoom = -1;

    public ClusterManager(Context context, GoogleMap map) {
        this.context = context;
        this.map = map;
        this.renderer = new DefaultClusterRenderer<T>(context, map, this);
    }

    public GoogleMap getMap() {
        return map;
    }

    public void setRenderer(ClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        onClusterClickListener = listener;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void removeItem(T item) {
        items.remove(item);
    }

    public void addItems(Collection<T> newItems) {
        items.addAll(newItems);
    }

    public void clearItems() {
        items.clear();
    }

    /** Groups the items at the current zoom and shows the groups. */
    public void cluster() {
        float zoom = map.getCameraPosition().zoom;
        clusteredZoom = zoom;
        double scale = 256 * Math.pow(2, zoom) / (2 * Math.PI);
        Set<Cluster<T>> clusters = new LinkedHashSet<Cluster<T>>();
        List<T> left = new ArrayList<T>(items);
        while (!left.isEmpty()) {
            T first = left.remove(0);
            List<T> group = new ArrayList<T>();
            group.add(first);
            for (int i = left.size() - 1; i >= 0; i--) {
                if (distancePx(first.getPosition(), left.get(i).getPosition(), scale) <= CLUSTER_DISTANCE_PX) {
                    group.add(left.remove(i));
                }
            }
            double lat = 0, lng = 0;
            for (T item : group) {
                lat += item.getPosition().latitude;
                lng += item.getPosition().longitude;
            }
            StaticCluster<T> cluster = new StaticCluster<T>(new LatLng(lat / group.size(), lng / group.size()));
            for (T item : group) {
                cluster.add(item);
            }
            clusters.add(cluster);
        }
        renderer.onClustersChanged(clusters);
    }

    private static double distancePx(LatLng a, LatLng b, double scale) {
        double dx = Math.toRadians(a.longitude - b.longitude) * scale;
        double dy = (mercator(a.latitude) - mercator(b.latitude)) * scale;
        return Math.sqrt(dx * dx + dy * dy);
    }

    private static double mercator(double latitude) {
        double lat = Math.toRadians(Math.max(-85, Math.min(85, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    /** Shows the map type saved by {@link #setMapType}, normal by default. */
    public void applyDefaultMapType(Context context) {
        map.setMapType(context.getSharedPreferences(PREFS, 0).getInt(MAP_TYPE_KEY, GoogleMap.MAP_TYPE_NORMAL));
    }

    public void setMapType(Context context, int mapType) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, 0).edit();
        editor.putInt(MAP_TYPE_KEY, mapType);
        editor.apply();
        map.setMapType(mapType);
    }

    /** Moves the camera so that every item shows. */
    public void zoomToClusterItems() {
        if (items.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (T item : items) {
            builder.include(item.getPosition());
        }
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
    }

    public void setDefaultLocation() {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(DEFAULT_LOCATION, DEFAULT_ZOOM));
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        if (renderer instanceof GoogleMap.OnCameraChangeListener) {
            ((GoogleMap.OnCameraChangeListener) renderer).onCameraChange(position);
        }
        if (position.zoom != clusteredZoom) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (renderer instanceof DefaultClusterRenderer && onClusterClickListener != null) {
            Cluster<T> cluster = ((DefaultClusterRenderer<T>) renderer).getCluster(marker);
            return cluster != null && onClusterClickListener.onClusterClick(cluster);
        }
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }
}
