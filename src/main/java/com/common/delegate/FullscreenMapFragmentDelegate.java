/*
 * Backs a fragment that shows one listing on a full-screen map, with buttons for directions and
 * for re-centering on the listing. onCreateView builds a camera at zoom 14 on the listing, or
 * restores a saved one, and adds a child SupportMapFragment unless one already exists under its
 * tag. The cluster manager and renderer are supplied from outside through setters. setupViews, run
 * from onResume, needs the cluster manager already set and applies map settings only once the
 * renderer is set. As the camera listener it hides the reset button when the camera is within 2
 * metres of the listing, and Back or Up detach this fragment and re-attach the details fragment.
 */
package com.common.delegate;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.common.R;
import com.common.adapter.BaseClustererRenderer;
import com.common.fragment.BaseFragment;
import com.common.fragment.pdp.PropertyDetailsFragment;
import com.common.model.ui.UIListing;
import com.common.util.GetDirectionsHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterManager;

public class FullscreenMapFragmentDelegate implements GoogleMap.OnCameraChangeListener {
    /**
     * Bundle key for the camera position saved in onSaveInstanceState and read back in
     * onCreateView.
     */
    private static final String SAVED_CAMERA_STATE = "FullscreenMapFragmentCameraPosition";
    /**
     * Tag for the child map fragment, so a recreated view finds the existing map instead of adding
     * a second one.
     */
    private static final String FRAGMENT_TAG = "FullscreenMapFragment";
    private ClusterManager<UIListing> clusterManager;
    private BaseClustererRenderer clusterAdapter;
    private BaseFragment fragment;
    private UIListing uiListing;
    private SupportMapFragment supportMapFragment;
    private ImageView resetMapButton;

    public FullscreenMapFragmentDelegate(BaseFragment baseFragment) {
        super();
        setFragment(baseFragment);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must carry the listing under this key; every later method reads uiListing.
        uiListing = fragment.getArguments().getParcelable("selectedUIListing");
        View view = inflater.inflate(R.layout.fragment_fullscreen_map, container, false);

        CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(
                new LatLng(uiListing.getLatitude(), uiListing.getLongitude()), 14);

        if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_CAMERA_STATE)) {
            cameraPosition = savedInstanceState.getParcelable(SAVED_CAMERA_STATE);
        }

        FragmentManager fm = fragment.getChildFragmentManager();
        supportMapFragment = (SupportMapFragment) fragment.getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG);

        // The camera options only reach a freshly created map fragment; an existing one keeps its
        // own camera.
        if (supportMapFragment == null) {
            GoogleMapOptions mapOptions = new GoogleMapOptions();
            mapOptions.camera(cameraPosition);
            supportMapFragment = SupportMapFragment.newInstance(mapOptions);

            fm.beginTransaction()
                    .replace(R.id.fullscreen_mapview, supportMapFragment, FRAGMENT_TAG)
                    .commit();
        }

        // Needed so the Up button reaches onOptionsItemSelected.
        fragment.setHasOptionsMenu(true);

        view.findViewById(R.id.getDirectionsBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetDirectionsHelper.getDirections(fragment.getActivity(), uiListing);
            }
        });

        // Looked up as an ImageButton but stored as an ImageView, which is all that onCameraChange
        // and setupPinResetButton need.
        resetMapButton = (ImageButton) view.findViewById(R.id.resetMapBtn);
        resetMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                centerMapOnProperty();
            }
        });

        setupPinResetButton(resetMapButton);

        return view;
    }

    public void onResume() {
        setupViews();
    }

    /**
     * Consumes only the Back key; returning false for any other key lets the caller handle it.
     */
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                detach();
                return true;
        }

        return false;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                detach();
                return true;
        }
        return false;
    }

    /**
     * Saves the camera only once the renderer is set, because the map is reached through it.
     */
    public void onSaveInstanceState(Bundle bundle) {
        if (clusterAdapter != null) {
            bundle.putParcelable(SAVED_CAMERA_STATE, clusterAdapter.getMap().getCameraPosition());
        }
    }

    /**
     * Called with no null check, so setClusterManager must run before onResume.
     */
    public void setupViews() {
        clusterManager.applyDefaultMapType(fragment.getActivity());

        if (clusterAdapter != null) {
            UiSettings uiSettings = clusterAdapter.getMap().getUiSettings();

            // Turns off compass, my-location, rotation, tilt and zoom buttons, leaving only
            // panning and pinch zoom.
            uiSettings.setCompassEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setScrollGesturesEnabled(true);
            uiSettings.setTiltGesturesEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setZoomGesturesEnabled(true);

            // Removing before adding keeps a single entry for the listing across repeated onResume
            // calls.
            clusterManager.removeItem(uiListing);
            clusterManager.addItem(uiListing);
        }
    }

    public void setupPinResetButton(ImageView resetMapBtn) {
        resetMapBtn.setImageResource(R.drawable.icon_pin_gray);
    }

    @Override
    public void onCameraChange(CameraPosition newCameraPosition) {
        // distanceBetween writes the distance in metres into results[0]. For example, a camera 1.5
        // m from the pin hides the reset button, while one 50 m away shows it. Any throwable from
        // the calculation shows the button.
        LatLng cameraLatLng = newCameraPosition.target;
        LatLng uiListingLatLng = uiListing.getPosition();

        float[] results = new float[1];
        final float DIFFERENT_LOCATION_THRESHOLD = 2.0F;
        try {
            Location.distanceBetween(cameraLatLng.latitude, cameraLatLng.longitude,
                    uiListingLatLng.latitude, uiListingLatLng.longitude, results);
            if (resetMapButton != null) {
                if (results[0] <= DIFFERENT_LOCATION_THRESHOLD) {
                    resetMapButton.setVisibility(View.INVISIBLE);
                } else {
                    resetMapButton.setVisibility(View.VISIBLE);
                }
            }
        } catch (Throwable t) {
            resetMapButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing until the map and clusterAdapter exist. It recenters at zoom 14, the same zoom
     * as the initial camera.
     */
    private void centerMapOnProperty() {
        // The camera moves through the renderer's animateCamera, not directly on the map.
        GoogleMap map = supportMapFragment.getMap();
        if (map != null && clusterAdapter != null) {
            clusterAdapter.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(uiListing.getPosition(), 14.0f));
        }
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public UIListing getUiListing() {
        return uiListing;
    }

    public GoogleMap getMap() {
        return supportMapFragment.getMap();
    }

    public ClusterManager<UIListing> getClusterManager() {
        return clusterManager;
    }

    public BaseClustererRenderer getClusterAdapter() {
        return clusterAdapter;
    }

    public void setClusterManager(ClusterManager<UIListing> clusterManager) {
        this.clusterManager = clusterManager;
    }

    public void setClusterAdapter(BaseClustererRenderer clusterAdapter) {
        this.clusterAdapter = clusterAdapter;
    }

    /**
     * Exit from the map and restore the PDP
     */
    private void detach() {
        // Looks up the details fragment in the activity's fragment manager, using a tag taken from
        // a string resource. Detaching keeps this fragment's instance in the manager. If the
        // details fragment is not found, only the detach happens.
        FragmentManager fragmentManager = getFragment().getActivity().
                getSupportFragmentManager();
        PropertyDetailsFragment propertyDetailsFragment = (PropertyDetailsFragment) fragmentManager
                .findFragmentByTag(getFragment().getActivity().
                        getString(R.string.pdp_fragment));
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.detach(getFragment());

        if (propertyDetailsFragment != null) {
            transaction.attach(propertyDetailsFragment);
        }

        transaction.commit();

    }

}
