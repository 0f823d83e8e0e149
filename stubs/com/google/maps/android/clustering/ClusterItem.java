/* Stand-in for the modified copy of the map clustering library (com.google.maps.android.clustering) that the app calls: called members only. */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
