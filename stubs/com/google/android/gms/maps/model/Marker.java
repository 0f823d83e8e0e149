/* Stand-in for Google Play services maps (com.google.android.gms.maps), which needs the Play services app: called members only. */
package com.google.android.gms.maps.model;

/** A marker the map shows; the map keeps its markers until they are removed or the map is cleared. */
public final class Marker {
    private LatLng position;
    private String snippet;
    private String title;
    private BitmapDescriptor icon;
    private boolean removed;

    public Marker(MarkerOptions options) {
        position = options.position;
        snippet = options.snippet;
        title = options.title;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void remove() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
