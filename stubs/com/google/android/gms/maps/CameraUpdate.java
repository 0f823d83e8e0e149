/* Stand-in for Google Play services maps (com.google.android.gms.maps), which needs the Play services app: called members only. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move, worked out against the map it is applied to. */
public abstract class CameraUpdate {
    abstract CameraPosition apply(GoogleMap map);
}
