/*
 * Shows a small, fixed map of one listing on a property page. onCreateView reads the listing and
 * registers this delegate as the click handler for the map overlay and the directions button.
 * onActivityCreated puts a new SupportMapFragment into pdp_mapview. setupViews creates the cluster
 * manager and renderer once the map is available, turns off every map gesture, places the listing
 * as a marker and centres on it. A tap on the overlay opens the fullscreen map, and the directions
 * button hands the listing to GetDirectionsHelper.
 */
package com.common.delegate;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.R;
import com.common.activity.PropertyDetailsContainerActivity;
import com.common.adapter.BaseClustererRenderer;
import com.common.factory.DataSourceFactory;
import com.common.fragment.BaseFragment;
import com.common.fragment.BaseFragmentDelegate;
import com.common.fragment.FullscreenMapFragment;
import com.common.fragment.pdp.PropertyDetailsFragment;
import com.common.model.ui.UIListing;
import com.common.util.GetDirectionsHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.maps.android.clustering.ClusterManager;

public class PDPMapFragmentDelegate extends BaseFragmentDelegate implements View.OnClickListener {

    public static final String TAG = "pdp_map_delegate";

    private ClusterManager<UIListing> clusterManager;
    private BaseClustererRenderer clusterAdapter;
    private SupportMapFragment supportMapFragment;
    private UIListing uiListing;

    public PDPMapFragmentDelegate() {}

    public PDPMapFragmentDelegate(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        uiListing = fragment.getArguments().getParcelable("selectedUIListing");
        View view = inflater.inflate(R.layout.fragment_pdp_map, container, false);

        // Taps for the map go to the pdp_mapview_hack view, because setupViews turns off the map's
        // own gestures.
        view.findViewById(R.id.pdp_mapview_hack).setOnClickListener(this);
        view.findViewById(R.id.pdp_map_get_directions).setOnClickListener(this);
        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        //Create a new mapview in this layout:
        FragmentManager fm = fragment.getChildFragmentManager();
        supportMapFragment = SupportMapFragment.newInstance();
        // commit only schedules the transaction, so the new map fragment may not have a map yet
        // when setupViews first runs.
        fm.beginTransaction().replace(R.id.pdp_mapview, supportMapFragment).commit();
    }

    public void onResume() {

    }

    public void setupViews() {
        // The manager and renderer are built only once. If getMap is still null, nothing is
        // created and the gesture block below is skipped, so a later setupViews call can try
        // again.
        if (clusterManager == null && supportMapFragment.getMap() != null) {
            clusterManager = new ClusterManager<UIListing>(fragment.getActivity(), supportMapFragment.getMap());
            clusterAdapter = DataSourceFactory.createClusterRenderer(fragment.getActivity(), supportMapFragment.getMap(),
                                                                     clusterManager);

            clusterManager.setDefaultLocation();
            clusterManager.applyDefaultMapType(fragment.getActivity());
        }

        if (clusterAdapter != null) {
            //Disable all gestures: (buttons, zoom, etc..):
            UiSettings uiSettings = clusterAdapter.getMap().getUiSettings();
            uiSettings.setCompassEnabled(false);
            //Disable my-location button:
            uiSettings.setMyLocationButtonEnabled(false);
            //Disable rotate:
            uiSettings.setRotateGesturesEnabled(false);
            //Disable scroll:
            uiSettings.setScrollGesturesEnabled(false);
            //Disable tilt:
            uiSettings.setTiltGesturesEnabled(false);
            //Disable ZoomIn/ZoomOut buttons:
            uiSettings.setZoomControlsEnabled(false);
            //Disable zoom:
            uiSettings.setZoomGesturesEnabled(false);

            // Removed first, so repeated setupViews calls keep the listing in once.
            clusterManager.removeItem(uiListing);
            // Removing before adding keeps exactly one marker for the listing across repeated
            // calls.
            clusterManager.addItem(uiListing);

            if (supportMapFragment.getMap() != null) {
                // Centres on the listing's position at zoom level 14.
                clusterAdapter.animateCamera(CameraUpdateFactory.newLatLngZoom(uiListing.getPosition(),
                                                                               14.0F));
            }
        }
    }

    /**
     * Detaches the property details fragment, then adds a new fullscreen map fragment under
     * "fullscreen_map_fragment" or reveals the one already registered under that tag. Reusing the
     * tagged fragment avoids stacking a second copy.
     */
    public void openFullscreenMap() {
        Bundle arguments = new Bundle();
        arguments.putParcelable("selectedUIListing", getUiListing());

        FragmentManager fm = getFragment().getActivity().getSupportFragmentManager();
        final FullscreenMapFragment fullscreenMapFragment = (FullscreenMapFragment) fm.findFragmentByTag("fullscreen_map_fragment");
        PropertyDetailsContainerActivity activity = (PropertyDetailsContainerActivity) getFragment().getActivity();

        // The details fragment is looked up by the tag held in the pdp_fragment string resource.
        // It must already be registered under that tag for the detach to act on it.
        PropertyDetailsFragment propertyDetailsFragment = (PropertyDetailsFragment) fm.findFragmentByTag(getString(R.string.pdp_fragment));
        fm.beginTransaction().detach(propertyDetailsFragment).commit();

        if (fullscreenMapFragment == null) {
            final FullscreenMapFragment newFullscreenMapFragment = new FullscreenMapFragment();
            newFullscreenMapFragment.setArguments(arguments);
            activity.addFragment(newFullscreenMapFragment, "fullscreen_map_fragment");
        } else {
            activity.revealFragment(fullscreenMapFragment);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Taps from any other view are ignored.
        if (v.getId() == R.id.pdp_mapview_hack) {
            openFullscreenMap();
        } else if (v.getId() == R.id.pdp_map_get_directions) {
            GetDirectionsHelper.getDirections(getFragment().getActivity(), uiListing);
        }
    }

    public UIListing getUiListing() {
        return uiListing;
    }

}
