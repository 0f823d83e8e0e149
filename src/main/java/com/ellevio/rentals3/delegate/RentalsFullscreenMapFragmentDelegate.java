/*
 * Rentals fullscreen map: before the shared setup runs, it creates a marker cluster manager with a
 * rentals renderer and makes that renderer the camera-change listener.
 */
package com.ellevio.rentals3.delegate;

import com.common.delegate.FullscreenMapFragmentDelegate;
import com.common.fragment.BaseFragment;
import com.google.maps.android.clustering.ClusterManager;
import com.ellevio.rentals3.adapter.RentalsFullScreenClustererRenderer;

public class RentalsFullscreenMapFragmentDelegate extends FullscreenMapFragmentDelegate {

    public RentalsFullscreenMapFragmentDelegate(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void setupViews(){

        // The manager and renderer are built only once, so later setupViews calls reuse them.
        if(getClusterManager() == null) {

            setClusterManager(new ClusterManager<>(getFragment().getActivity(), getMap()));

            setClusterAdapter(new RentalsFullScreenClustererRenderer(getFragment().getActivity(), getMap(), getClusterManager()));
            getClusterAdapter().setOnCameraChangeListener(this);
        }

        // The parent runs last so it finds the cluster manager and renderer already in place.
        super.setupViews();
    }
}
