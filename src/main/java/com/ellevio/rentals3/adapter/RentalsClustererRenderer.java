package com.ellevio.rentals3.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import com.common.adapter.BaseClustererRenderer;
import com.common.model.ui.UIListing;
import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.StaticCluster;
import com.ellevio.rentals3.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Map renderer for the rentals app. It supplies the pin and cluster drawables, and draws single
 * listings as pins instead of cluster icons.
 */
public class RentalsClustererRenderer extends BaseClustererRenderer {
    public RentalsClustererRenderer(Context context, GoogleMap map, ClusterManager<UIListing> clusterManager) {
        super(context, map, clusterManager);
    }

    /**
     * Splits clusters with fewer than three items into single-item clusters, so that each
     * of those listings gets its own marker.
     * @param listings
     */
    @Override
    public void onClustersChanged(Set<? extends Cluster<UIListing>> listings) {
        // The split clusters go into a new set, and the incoming set is left untouched.
        HashSet<Cluster<UIListing>> newClusters = new HashSet<Cluster<UIListing>>();
        for(Cluster<UIListing> cluster : listings) {
            // Clusters of one or two listings are broken up. A cluster of 2 becomes two
            // single-item clusters, while a cluster of 3 stays as it is.
            if(cluster.getItems().size() < 3) {
                for(UIListing uiListing : cluster.getItems()) {
                    // Each single-item cluster sits at its listing's own position, not at the old
                    // cluster's centre.
                    StaticCluster newCluster = new StaticCluster(uiListing.getPosition());
                    newCluster.add(uiListing);
                    newClusters.add(newCluster);
                }
            } else {
                newClusters.add(cluster);
            }
        }
        super.onClustersChanged(newClusters);
    }

    /**
     * Returns the bitmap for cluster or marker based on how many markers contribute to the icon.
     * If there is one, we only want to return a marker bitmap, and if there is more than one we want to return a cluster bitmap
     *
     * @param clusterSize integer representing how many markers contribute to the icon
     * @param isSelected boolean representing if the given cluster is selected
     * @param isViewed boolean representing if the given cluster has been viewed
     * @param isFree boolean representing if any of the cluster's listings are free, so we can style it appropriately
     * @return Bitmap for the resource of marker and/or cluster icon
     */
    @Override
    protected Bitmap getClusterIcon(int clusterSize, boolean isSelected, boolean isViewed, boolean isFree) {
        // Any size above 1 uses the base class cluster art. A size of 1 draws a pin instead.
        if(clusterSize > 1) {
            return super.getClusterIcon(clusterSize, isSelected, isViewed, isFree);
        }
        // Free listings get the free pin variants. isViewed does not change which pin is chosen.
        return isSelected ?
                (isFree ? getBitmapForMarker(getSelectedFreePin()) : getBitmapForMarker(getSMSelectedPin()))
                : (isFree ? getBitmapForMarker(getNormalFreePin()) : getBitmapForMarker(getSMNormalPin()));
    }

    /*************************************** STYLING CALLBACKS ****************************************/

    public int getSelectedFreePin() {
        // These two free-pin getters are not overrides. They are read by getClusterIcon above.
        return R.drawable.icon_pin_free_selected;
    }

    public int getNormalFreePin() {
        return R.drawable.icon_pin_free;
    }

    @Override
    public int getXLSelectedCluster() {
        return R.drawable.icon_cluster_selected_xl;
    }

    @Override
    public int getLGSelectedCluster() {
        return R.drawable.icon_cluster_selected_lg;
    }

    @Override
    public int getMDSelectedCluster() {
        return R.drawable.icon_cluster_selected_md;
    }

    @Override
    public int getSMSelectedCluster() {
        return R.drawable.icon_cluster_selected_sm;
    }

    @Override
    public int getSMSelectedPin() {
        return R.drawable.icon_pin_selected;
    }

    @Override
    public int getXLNormalCluster() {
        return R.drawable.icon_cluster_xl;
    }

    @Override
    public int getLGNormalCluster() {
        return R.drawable.icon_cluster_lg;
    }

    @Override
    public int getMDNormalCluster() {
        return R.drawable.icon_cluster_md;
    }

    @Override
    public int getSMNormalCluster() {
        return R.drawable.icon_cluster_sm;
    }

    @Override
    public int getSMNormalPin() {
        return R.drawable.icon_pin;
    }

    @Override
    public int getSMViewedPin() {
        // Viewed pins use the same drawable as normal pins.
        return R.drawable.icon_pin;
    }

    @Override
    public int getMapTypeDialogSegmentedButtonBG() {
        return R.drawable.bg_map_type_button;
    }
}
