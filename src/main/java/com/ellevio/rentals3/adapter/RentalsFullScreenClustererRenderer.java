/*
 * Keeps the parent renderer's clustering and pin icons and changes only what a cluster tap does:
 * it starts directions to the first listing found in the tapped cluster. Because the parent splits
 * clusters of fewer than three items into single-item clusters, a tap on a lone pin gives
 * directions to that pin's own listing.
 */
package com.ellevio.rentals3.adapter;

import android.content.Context;

import com.common.model.ui.UIListing;
import com.common.util.GetDirectionsHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;

public class RentalsFullScreenClustererRenderer extends RentalsClustererRenderer {
    public RentalsFullScreenClustererRenderer(Context context, GoogleMap map, ClusterManager<UIListing> clusterManager) {
        super(context, map, clusterManager);
    }

    /**
     * Opens directions to the first listing of the clicked cluster.
     *
     * @param cluster
     * @return always false
     */
    @Override
    public boolean onClusterClick(Cluster<UIListing> cluster) {
        // The cluster's items are copied into a list to get index access; which listing counts as
        // first follows the iteration order of the cluster's collection.
        ArrayList<UIListing> uiListingS = new ArrayList<>();
        uiListingS.addAll(cluster.getItems());
        if(uiListingS.size() > 0) {
            GetDirectionsHelper.getDirections(getContext(), uiListingS.get(0));
        }

        // Returning false reports the click as not consumed, so other handling of the same click
        // can still run.
        return false;
    }
}
