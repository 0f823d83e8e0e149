package com.common.util.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.common.R;
import com.common.activity.BaseActivity;
import com.common.adapter.BaseClustererRenderer;
import com.common.dialog.MapTypeSelectionDialog;
import com.common.factory.DataSourceFactory;
import com.common.fragment.BaseFragment;
import com.common.model.ui.UIListing;
import com.common.service.RentService;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;

/**
 * Custom controller for GoogleMaps, manages {@link ClusterManager} and
 * {@link BaseClustererRenderer}.
 * 
 */
public class BaseMapController implements GoogleMap.OnCameraChangeListener,
    MapTypeSelectionDialog.OnMapTypeSelectedListener, BaseClustererRenderer.AdvancedSearchOnClusterClickDelegate {

    //
    // Privates
    private ClusterManager<UIListing> clusterManager;
    /**
     * Created together with clusterManager in initMapView. Both stay null until the map is
     * available.
     */
    private BaseClustererRenderer clusterAdapter;
    /**
     * Holds the last list passed to loadUIListings, the same instance rather than a copy, so
     * enableMap can add the listings back after disableMap cleared them. It starts empty, so
     * reloading before any load adds nothing.
     */
    private ArrayList<UIListing> uiListings = new ArrayList<UIListing>();

    /**
     * Read in setupDelegates, so a change made through the setter takes effect on the next
     * onResume or initialization.
     */
    private boolean shouldSetClusterClickDelegate;

    private BaseFragment fragment;

    // Used in case we need to backup clusterMapView for some reason.
    private ViewGroup childBackupView;
    /**
     * Set by backupMapView and cleared in onDestroyView, so the detached views are not held after
     * the fragment's view is gone.
     */
    private ViewGroup parentBackupView;


    /**
     * Constructor.
     * 
     * @param fragment Fragment hosting {@link SupportMapFragment}.
     * @param shouldSetClusterClickDelegate Indicates whether it should set the
     *            {@link BaseClustererRenderer.AdvancedSearchOnClusterClickDelegate}.
     */
    public BaseMapController(BaseFragment fragment,
        boolean shouldSetClusterClickDelegate) {
        this.fragment = fragment;
        this.shouldSetClusterClickDelegate = shouldSetClusterClickDelegate;
    }

    /**
     * Allows to set value of shouldSetClusterClickDelegate.
     * Good to use in cases where we need to set value after the class constructor.
     * 
     * @param shouldSetClusterClickDelegate
     */
    public void setShouldSetClusterClickDelegate(boolean shouldSetClusterClickDelegate) {
        this.shouldSetClusterClickDelegate = shouldSetClusterClickDelegate;
    }

    /**
     * @return Returns the parent {@link BaseFragment} that is hosting the
     *         {@link SupportMapFragment}.
     */
    public BaseFragment getFragment() {
        return fragment;
    }

    /**
     * Called in the fragment's onResume() to reset
     * the cluster adapter if needed (i.e. map type).
     */
    public void onResume() {
        //need to reapply map type
        if(clusterManager == null) {
            // This is the first resume or an earlier attempt failed. initMapView leaves
            // clusterManager null when the map is not ready, so this retries on every resume.
            initMapView();
        }
        else {
            // The manager already exists, but the map type is applied again, the renderer's
            // listeners are set again and the map type button of the current view is bound again.
            clusterManager.applyDefaultMapType(fragment.getActivity());
            //need to reobtain the delegate
            setupDelegates();
            //need to reset the tap listener
            fragment.getView().findViewById(R.id.results_show_map_type_options)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showMapTypeOptions();
                    }
                });
        }

    }

    /**
     * Override for any view pause functionality
     * */
    public void onPause() {

    }

    /**
     * Called in the fragment's onDestroyView() to clean
     * up the various views.
     */
    public void onDestroyView() {
        parentBackupView = null;
        childBackupView = null;
    }

    /**
     * Initializes the map from the fragment's SupportMapFragment.
     * Also sets up the ClusterManager and ClusterRenderer used to
     * render map callouts/annotations.
     */
    private void initMapView() {
        SupportMapFragment supportMapFragment = (SupportMapFragment)fragment
            .getChildFragmentManager().findFragmentById(R.id.results_mapview);

        if(supportMapFragment != null) {
            // The map can be null before the Maps services are initialized. Initialize here and
            // check again below.
            if(supportMapFragment.getMap() == null) {
                try {
                    MapsInitializer.initialize(fragment.getActivity());
                }
                catch (Throwable t) {
                    // On failure nothing is built. clusterManager stays null, so onResume or
                    // getClusterManager will try again.
                    Log.e(getClass().getName(), "initMapView()", t);
                    clusterManager = null;
                    return;
                }
            }
        }

        // Builds only once per controller, because later calls find clusterManager already set.
        // The map is read again since the initialization above may have made it available.
        if(clusterManager == null && supportMapFragment != null &&
            supportMapFragment.getMap() != null) {
            clusterManager = new ClusterManager<UIListing>(fragment.getActivity(),
                supportMapFragment.getMap());
            // The renderer comes from the factory and is tied to this manager. setupDelegates
            // below needs it to be non-null.
            clusterAdapter = DataSourceFactory
                .createClusterRenderer(fragment.getActivity(),
                    supportMapFragment.getMap(), clusterManager);
            
            clusterManager.applyDefaultMapType(fragment.getActivity());

            setupDelegates();

            LocationManager locationManager =
                (LocationManager)getFragment()
                    .getActivity().getSystemService(Context.LOCATION_SERVICE);

            //location button should show up on map if gps or network services enabled
            if(!locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                !locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // The location button is shown only when at least one of the GPS or network
                // providers is enabled.
                supportMapFragment.getMap().getUiSettings().setMyLocationButtonEnabled(false);
            }
            else {
                supportMapFragment.getMap().getUiSettings().setMyLocationButtonEnabled(true);
            }


            // Map taps go to onMapClickAction, which does nothing unless a subclass overrides it.
            supportMapFragment.getMap().setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    onMapClickAction(latLng);
                }
            });

            //set map options button
            fragment.getView().findViewById(R.id.results_show_map_type_options)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showMapTypeOptions();
                    }
                });
        }
    }

    /**
     * Sets this controller as the delegate for the camera change and marker tap.
     */
    private void setupDelegates() {
        // Camera moves always come back here, so onCameraChange can save the position. This
        // requires clusterAdapter, so it may run only after initMapView has created it.
        clusterAdapter.setOnCameraChangeListener(this);
        if(shouldSetClusterClickDelegate) {
            clusterAdapter.setDelegate(this);
        }
    }

    /**
     * Used to load UIListing annotations on the map.
     * The listings are always stored, but only put on the
     * map if the map is initialized and not disabled.
     * 
     * @param uiListings
     * @param forceClearMap {@code true} if basically need to
     *            re-init map.
     */
    public void loadUIListings(ArrayList<UIListing> uiListings, boolean forceClearMap) {
        // Stored even when the map is missing or disabled, so a later enableMap can show these
        // listings.
        this.uiListings = uiListings;
        boolean isMapDisabled = isMapDisabled();
        if(clusterManager != null && !isMapDisabled) {
            if(forceClearMap) {
                // Removes every marker and overlay on the map, not only the cluster items.
                clusterManager.getMap().clear();
            }
            // Clearing first keeps repeated loads from adding the same listings twice. cluster()
            // then redraws them.
            clusterManager.clearItems();
            clusterManager.addItems(uiListings);
            clusterManager.cluster();
        }
        if(isMapDisabled) {
            // When the saved preference says disabled, the map is cleared and locked again.
            disableMap();
        }
    }

    /**
     * loadUIListings without forceClearMap
     */
    public void loadUIListings(ArrayList<UIListing> uiListings) {
        loadUIListings(uiListings,false);
    }

    /**
     * Will call animateCamera() on the {@link BaseClustererRenderer} with the
     * saved map coords, or zoom to the cluster items if there are none.
     */
    public void animateToListings() {

        // Assumes the hosting activity is a BaseActivity and that the map was initialized. Neither
        // clusterAdapter nor clusterManager is checked here.
        RentService rentService = ((BaseActivity)fragment.getActivity()).getRentService();

        // Restores the camera that onCameraChange saved. All three keys must be present; otherwise
        // the camera zooms to the cluster items.
        if(rentService != null && rentService.getGetListingBadgesOperationBundle()!=null
            && rentService.getGetListingBadgesOperationBundle().get("lat") != null
            && rentService.getGetListingBadgesOperationBundle().get("lon") != null
            && rentService.getGetListingBadgesOperationBundle().get("zoom") != null) {
            // The values are stored as strings, so they are cast and parsed. A non-numeric string
            // throws NumberFormatException.
            Double lat = Double.valueOf((String)rentService.getGetListingBadgesOperationBundle().get("lat"));
            Double lon = Double.valueOf((String)rentService.getGetListingBadgesOperationBundle().get("lon"));
            Float zoom = Float.valueOf((String)rentService.getGetListingBadgesOperationBundle().get("zoom"));
            clusterAdapter.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    new LatLng(lat, lon), zoom));
        }
        else {
            clusterManager.zoomToClusterItems();
        }

    }

    /**
     * Like {@link #animateToListings()}
     * but allows a more custom animation. Only
     * called when we need to animateCamera
     * based on a more specific value.
     *
     * @param uiListings
     */
    public void customAnimateToListings(ArrayList<UIListing> uiListings) {

        // Needs the activity for the display size. Without it, or without a map, this does
        // nothing.
        if(clusterManager != null &&
            getFragment().getActivity() != null) {

            // return display width and height
            WindowManager manager = (WindowManager)getFragment().getActivity().getSystemService(
                Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            manager.getDefaultDisplay().getMetrics(outMetrics);

            int displayWidth = outMetrics.widthPixels;
            int displayHeight = outMetrics.heightPixels;

            // create the bounds to set the camera - based on the listing locations
            LatLngBounds.Builder mapBuilder = new LatLngBounds.Builder();
            
            CameraUpdate mapCameraUpdate = null;

            // fit the camera to the listings if there are any
            if(uiListings.size() > 0) {
                // build the bounds of the listing locations
                for (UIListing currentListing : uiListings) {
                    // LatLngBounds.Builder.build throws if nothing was included, which is why the
                    // list size is checked above.
                    mapBuilder.include(currentListing.getPosition());
                }
                LatLngBounds mapBounds = mapBuilder.build();
                // The bounds are fitted into two thirds of the screen with 100 px padding. For
                // example, a 1080 x 1920 display gives a 720 x 1280 area. This uses the given
                // list, not the stored uiListings.
                mapCameraUpdate = CameraUpdateFactory
                    .newLatLngBounds(mapBounds,
                        (int)(displayWidth / 1.5),
                        (int)(displayHeight / 1.5),
                        100);

                // animate the camera
                clusterManager.getMap().animateCamera(mapCameraUpdate);
            }
            // Otherwise, show the US:
            else {
                // With no listings, a fixed position is shown at zoom 3.3.
                mapCameraUpdate = CameraUpdateFactory
                    .newCameraPosition(CameraPosition.fromLatLngZoom(new LatLng(37.063944, -99.025879), 3.3f));
                clusterManager.getMap().animateCamera(mapCameraUpdate);
            }
        }
    }

    /**
     * Shortcut method to the show the selection dialog.
     */
    public void showMapTypeOptions() {
        // Both must exist: the dialog needs the current map type and the renderer's button
        // background.
        if(clusterManager != null && clusterAdapter != null) {
            new MapTypeSelectionDialog(fragment.getActivity(),
                clusterManager.getMap().getMapType(), this)
                .setMapTypesRadioButtonBackground(
                    clusterAdapter.getMapTypeDialogSegmentedButtonBG())
                .show();
        }
    }
    
    @Override
    public void didSelectMapType(int mapType) {
        // Skips the change when the chosen type is already active.
        if(clusterManager != null &&
            clusterManager.getMap().getMapType() != mapType) {
            clusterManager.setMapType(fragment.getActivity(), mapType);
        }
    }

    /**
     * Saves every camera position as strings for animateToListings to restore; for example, zoom
     * 12.5f is stored as "12.5". Nothing is saved if the service or its bundle is null.
     */
    @Override
    public void onCameraChange(CameraPosition position) {
        //save the current map coords to the bundle
        RentService rentService = ((BaseActivity)fragment.getActivity()).getRentService();
        if(rentService != null) {
            Bundle b = rentService.getGetListingBadgesOperationBundle();
            if(b != null) {
                b.putString("lat", String.valueOf(position.target.latitude));
                b.putString("lon", String.valueOf(position.target.longitude));
                b.putString("zoom", String.valueOf(position.zoom));
            }
        }
    }

    /**
     * Hook for subclasses; it does nothing here.
     */
    protected void onMapClickAction(LatLng position) {

    }

    @Override
    public void onClusterClick(Cluster<UIListing> cluster) {
        //do nothing with cluster click
    }

    /**
     * Backups the parent MapView (i.e. clusterer) in the given fragment's layout
     * by detaching the fragment's view from its parent.
     * The backup and restore methods are only intended to be used in conjunction.
     */
    public void backupMapView() {

        // Detaches the fragment's root view from its parent and keeps both, so restoreMapView can
        // put the view back. If the view has no parent, nothing is stored.
        if(fragment != null &&
            fragment.getView() != null) {
            ViewGroup clusterMapView = (ViewGroup)fragment.getView();
            if(clusterMapView != null) {
                ViewGroup clusterMapParentView = (ViewGroup)clusterMapView.getParent();
                if(clusterMapParentView != null) {
                    parentBackupView = clusterMapParentView;
                    childBackupView = clusterMapView;
                    parentBackupView.removeView(childBackupView);
                }
            }
        }
    }

    /**
     * Restore the backed up child and parent MapView.
     * The backup and restore methods are only intended to be used in conjunction.
     */
    public void restoreMapView() {

        if(parentBackupView != null && childBackupView != null) {
            // Adds the view back at the end of the parent's children, so its earlier position
            // among siblings is kept only if it was last. The references are kept after restoring.
            parentBackupView.addView(childBackupView,
                parentBackupView.getChildCount());
        }
    }

    /**
     * @return the cluster manager used by the
     *         main annotation cluster layer.
     */
    public ClusterManager<UIListing> getClusterManager() {
        // Initializes lazily and can still return null when the map is not available yet.
        if(clusterManager == null) {
            initMapView();
        }
        return clusterManager;
    }

    /**
     * @return the {@link BaseClustererRenderer}
     *         used to manage the cluster render.
     */
    public BaseClustererRenderer getClusterAdapter() {
        if(clusterAdapter == null) {
            initMapView();
        }
        return clusterAdapter;
    }

    /** @return the ui listings to show in the cluster map view. */
    public ArrayList<UIListing> getUiListings() {
        return uiListings;
    }

    public void enableMap() {

        if(clusterManager != null &&
           clusterManager.getMap() != null) {

            // Saved before the reload below, because loadUIListings reads this flag and would
            // otherwise disable the map again.
            setMapDisabled(false);
            UiSettings uiSettings = clusterManager.getMap().getUiSettings();
            uiSettings.setAllGesturesEnabled(true);
            uiSettings.setZoomControlsEnabled(true);

            LocationManager locationManager =
                (LocationManager)getFragment()
                    .getActivity().getSystemService(Context.LOCATION_SERVICE);

            //location button should be hidden if neither gps nor network services enabled
            if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                    !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                uiSettings.setMyLocationButtonEnabled(false);
            }
            else {
                uiSettings.setMyLocationButtonEnabled(true);
            }

            //set map options visibility
            fragment.getView().findViewById(R.id.results_show_map_type_options).setVisibility(View.VISIBLE);

            // disableMap removed the markers; the stored listings are added back here.
            loadUIListings(uiListings);
        }
    }

    public void disableMap() {

        if(clusterManager != null &&
            clusterManager.getMap() != null) {

            // The flag is saved only when a map exists.
            setMapDisabled(true);

            UiSettings uiSettings = clusterManager.getMap().getUiSettings();
            uiSettings.setAllGesturesEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);

            //also remove the map options
            fragment.getView().findViewById(R.id.results_show_map_type_options).setVisibility(View.INVISIBLE);

            //clear the items and the map
            clusterManager.clearItems();
            // The listings stay in uiListings, so enableMap can restore them.
            clusterManager.getMap().clear();
        }
    }

    private void setMapDisabled(boolean isDisabled) {

        //save the enabled/disabled state of the map in the preferences
        SharedPreferences sharedPreferences = getFragment().getActivity().getSharedPreferences("RentServicePrefs", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isMapDisabled", isDisabled);
        // commit writes synchronously, so the state is on disk before this returns and lasts
        // across launches.
        editor.commit();
    }

    public boolean isMapDisabled() {
        SharedPreferences sharedPreferences = getFragment().getActivity().getSharedPreferences("RentServicePrefs", 0);
        // Defaults to enabled when the flag has never been saved.
        return sharedPreferences.getBoolean("isMapDisabled", false);
    }

}
