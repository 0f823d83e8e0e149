/*
 * Shows the listings of one My Properties tab as map markers, taking them from the rent service's
 * listing-badges bundle and filtering them by the tab's list type. onCreateView adds a Google Maps
 * SupportMapFragment as a child when none exists, and restores the list type from the argument
 * ordinal. The BaseMapController subclass built in initMapView writes every camera move into the
 * same service bundle, under keys prefixed by the tab's page title, and animateToListings reads
 * them back, so each tab returns to its last view. clearSavedMapPosition removes those keys, and
 * the next animateToListings then zooms to the clustered markers instead.
 */
package com.common.fragment.myproperties;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.R;
import com.common.activity.BaseActivity;
import com.common.fragment.BaseFragment;
import com.common.model.ui.UIListing;
import com.common.model.ui.UIResponse;
import com.common.service.RentService;
import com.common.service.operation.GetListingBadgesOperation;
import com.common.util.MyPropertiesListType;
import com.common.util.search.BaseMapController;
import com.common.widget.RentToast;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Shows the favorite, view and contact properties in a map, for the user to pick out one.
 */
public class MyPropertiesMapFragment extends BaseFragment {

    public static final String TAG = "my_properties_map";

    /**
     * Argument key for the list type's ordinal. newInstance writes it and onCreateView reads it
     * back through values(), so the enum's constant order must match at both ends.
     */
    private static final String LIST_TYPE = "listType";

    /**
     * Rebuilt by initMapView; refreshListings, onResume, onPause-era callers and onDestroyView
     * dereference it.
     */
    private BaseMapController mapController;

    /**
     * Null until onCreateView sets it. Both the camera keys and filterPropertyType depend on it.
     */
    private MyPropertiesListType listType;

    /**
     * Creates the fragment for the Favorite/View/Contact list to display.
     * @param listType - the list type to show
     * @return a new instance of the fragment with the tab list type kept.
     */
    public static MyPropertiesMapFragment newInstance(MyPropertiesListType listType) {
        MyPropertiesMapFragment fragment = new MyPropertiesMapFragment();
        Bundle args = new Bundle();
        args.putInt(LIST_TYPE, listType.ordinal());
        fragment.setArguments(args);
        return fragment;
    }



    /**
     * Creates the map controller.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        initMapView();
	}

    /**
     * Nullifies the child fragment manager reference when the fragment is detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Reflection nulls the support Fragment's private child fragment manager field after
            // detaching. A missing or inaccessible field is rethrown unchecked, so a support
            // library change surfaces as a crash here.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

	/**
	 * Inflates the view and adds the map fragment if it isn't there yet.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_properties_map, container, false);

        FragmentManager fm = getChildFragmentManager();
        // The map is looked up in its container first, so a map fragment the child manager has
        // already restored is kept and not added a second time.
        SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.results_mapview);
        if (supportMapFragment == null) {
            GoogleMapOptions mapOptions = new GoogleMapOptions();
            // These camera options apply only to a map created here; a restored map keeps its own
            // camera.
            mapOptions.camera(CameraPosition.fromLatLngZoom(new LatLng(37.063944, -99.025879), 3.3f));
            supportMapFragment = SupportMapFragment.newInstance(mapOptions);
            // Replace the contents of the container with the new fragment
            fm.beginTransaction().replace(R.id.results_mapview, supportMapFragment).commit();
        }

        // Restored after the view is built. refreshListings and the controller's camera callbacks
        // read it, so they rely on onCreateView having run.
        listType = MyPropertiesListType.values()[getArguments().getInt(LIST_TYPE)];

		return view;
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapController.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        initMapView();

        // Register to receive messages.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GetListingBadgesOperation.class.getName());
        // The receiver is registered here and removed in onPause, so only broadcasts sent while
        // the fragment is resumed reach it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, intentFilter);

        if (mapController == null) {
            initMapView();
        }

        // The controller is resumed before refreshListings, which loads the markers and then moves
        // the camera.
        mapController.onResume();
        refreshListings();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key presses are reported as not handled.
		return false;
	}
	
	/**
	 * A non-null status in the response is shown as an error toast; a null status reloads the
	 * markers. Broadcasts are ignored while the fragment is not visible.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {
			  // Get extra data included in the Intent
			  if (intent.getAction() != null && isVisible()) {
	              UIResponse uiResponse = intent.getParcelableExtra("response");
	              if (intent.getAction().equals(GetListingBadgesOperation.class.getName())) {
	                  if (uiResponse.getStatus() != null) {
	                      RentToast.makeText(getActivity(), uiResponse.getStatus(), RentToast.RentToastStyle.ERROR).show();
	                  }
	                  else {
	                      refreshListings();
	                  }
	              }
			  }
		  }
		};

    @Override
    public void onPause() {
        super.onPause();
        // Unregister from receiving messages.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Calls the method to redraw the map view using the data in the service.
     */
	public void refreshListings() {
		// Stays empty when there is no service, no bundle or no "uiListings" entry. The map then
		// gets no markers, but animateToListings still runs.
		ArrayList<UIListing> operationUIListings = new ArrayList<>();
        RentService rentService = ((BaseActivity)getActivity()).getRentService();
        if (rentService != null && rentService.getGetListingBadgesOperationBundle() != null && rentService.getGetListingBadgesOperationBundle().containsKey("uiListings")) {
            // Shallow copy: the list object is new, but the UIListing elements are shared with the
            // bundle.
            operationUIListings = (ArrayList<UIListing>) rentService.getGetListingBadgesOperationBundle().getParcelableArrayList("uiListings").clone();
        }

        operationUIListings = filterPropertyType(operationUIListings);
        // Markers are loaded before animateToListings, whose fallback zooms to the cluster
        // manager's items.
        mapController.loadUIListings(operationUIListings, true);
        mapController.animateToListings();
	}

    /**
     * Separate the list of propertis per tab: favorite, viewed, etc.
     * @param operationUIListings the listings loaded by the getlistingbadges operation.
     * @return a sub-set for the properties for each tab type
     */
    public ArrayList<UIListing> filterPropertyType(ArrayList<UIListing> operationUIListings) {
        // Returns a new list, in input order, holding only the listings whose flag matches the
        // tab. A type without a case, or an empty input, gives an empty list.
        ArrayList<UIListing> uiListings = new ArrayList<>();
        switch(listType) {
            case Favorites:
                for (UIListing uiListing : operationUIListings) {
                    if (uiListing.isFavorite()) {
                        uiListings.add(uiListing);
                    }
                }
                break;
            case Viewed:
                for (UIListing uiListing : operationUIListings) {
                    if (uiListing.isViewed()) {
                        uiListings.add(uiListing);
                    }
                }
                break;
            case Contacted:
                for (UIListing uiListing : operationUIListings) {
                    if (uiListing.isContacted()) {
                        uiListings.add(uiListing);
                    }
                }
                break;
            case NotesPhotos:
                for (UIListing uiListing : operationUIListings) {
                    if (uiListing.isHasNotes()) {
                        uiListings.add(uiListing);
                    }
                }
                break;
        }
        return uiListings;
    }

	private void initMapView() {
		// The anonymous subclass ties the controller's camera callbacks to this fragment's list
		// type, so each tab stores and restores its own camera position.
		mapController = new BaseMapController(this, false) {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (getFragment() != null) {
                    RentService rentService = ((BaseActivity)getFragment().getActivity()).getRentService();
                    if (rentService != null) {
                        Bundle getListingBadgesOperationBundle = rentService.getGetListingBadgesOperationBundle();
                        if (getListingBadgesOperationBundle != null) {
                            // For a page title T the keys are "T:lat", "T:lon" and "T:zoom", and
                            // the values are stored as strings. For example, a camera at 40.5,
                            // -73.9 with zoom 10 stores "40.5", "-73.9" and "10.0".
                            getListingBadgesOperationBundle.putString(MyPropertiesMapFragment.this.listType.getPageTitle() + ":lat", String.valueOf(cameraPosition.target.latitude));
                            getListingBadgesOperationBundle.putString(MyPropertiesMapFragment.this.listType.getPageTitle() + ":lon", String.valueOf(cameraPosition.target.longitude));
                            getListingBadgesOperationBundle.putString(MyPropertiesMapFragment.this.listType.getPageTitle() + ":zoom", String.valueOf(cameraPosition.zoom));
                        }
                    }

                }
            }

            @Override
            public void animateToListings() {
                if (MyPropertiesMapFragment.this.getActivity() != null) {
                    RentService rentService = ((BaseActivity) MyPropertiesMapFragment.this.getActivity()).getRentService();

                    // The saved camera is used only when all three keys are present. "T:" + "lat"
                    // builds the same key string that onCameraChange writes.
                    if (rentService != null && rentService.getGetListingBadgesOperationBundle() != null
                            && rentService.getGetListingBadgesOperationBundle().get(MyPropertiesMapFragment.this.listType.getPageTitle() + ":" + "lat") != null
                            && rentService.getGetListingBadgesOperationBundle().get(MyPropertiesMapFragment.this.listType.getPageTitle() + ":" + "lon") != null
                            && rentService.getGetListingBadgesOperationBundle().get(MyPropertiesMapFragment.this.listType.getPageTitle() + ":" + "zoom") != null) {
                        // The stored strings are parsed back to numbers; "10.0", for example,
                        // becomes zoom 10.0f, and the camera animates to that point.
                        Double lat = Double.valueOf((String) rentService.getGetListingBadgesOperationBundle().get(MyPropertiesMapFragment.this.listType.getPageTitle() + ":" + "lat"));
                        Double lon = Double.valueOf((String) rentService.getGetListingBadgesOperationBundle().get(MyPropertiesMapFragment.this.listType.getPageTitle() + ":" + "lon"));
                        Float zoom = Float.valueOf((String) rentService.getGetListingBadgesOperationBundle().get(MyPropertiesMapFragment.this.listType.getPageTitle() + ":" + "zoom"));
                        getClusterAdapter().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoom));
                    } else if (getClusterManager() != null) {
                        getClusterManager().zoomToClusterItems();
                    }
                }
            }
        };
	}

    /**
     * Delegates to the controller, and does nothing while no controller exists.
     */
    public void backupMapView() {
        if (mapController != null) {
            mapController.backupMapView();
        }
    }

    public void restoreMapView() {
        if (mapController != null) {
            mapController.restoreMapView();
        }
    }

    /**
     * Clear the settings for position and zoom.
     */
    public void clearSavedMapPosition() {
        RentService rentService = ((BaseActivity)getActivity()).getRentService();
        if (rentService != null && rentService.getGetListingBadgesOperationBundle() != null) {
            // Removing the three keys makes the next animateToListings zoom to the markers instead
            // of the last saved camera.
            rentService.getGetListingBadgesOperationBundle().remove(listType.getPageTitle() + ":" + "lat");
            rentService.getGetListingBadgesOperationBundle().remove(listType.getPageTitle() + ":" + "lon");
            rentService.getGetListingBadgesOperationBundle().remove(listType.getPageTitle() + ":" + "zoom");
        }
    }

    @Override
    public void onRentServiceConnected() {
        // refreshListings casts getActivity, so a service connection is acted on only while the
        // fragment is added.
        if (isAdded()) {
            refreshListings();
        }
    }

    public BaseMapController getMapController() {
        return mapController;
    }

}
