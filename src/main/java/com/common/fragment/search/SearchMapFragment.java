/*
 * Shows search results as clustered pins on a Google map and keeps them in step with search
 * broadcasts and the saved search state held by RentService. While the fragment is resumed, a
 * local broadcast receiver takes finished searches and center-map requests. It shows failures as a
 * toast, and it marks new listings viewed through applyBadges before handing them to a
 * SearchMapController. On resume and when the service connects, refreshListings reloads listings
 * from the service's search bundle. On pause, the camera target and zoom are written back into
 * that bundle. The controller is built in onCreate, and each lifecycle event is forwarded to it.
 */
package com.common.fragment.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.R;
import com.common.activity.BaseActivity;
import com.common.dialog.ResultsListHybridDialog;
import com.common.fragment.BaseFragment;
import com.common.model.ui.UIListing;
import com.common.model.ui.UIResponse;
import com.common.service.RentService;
import com.common.service.operation.SearchLookupOperation;
import com.common.service.operation.SearchOperation;
import com.common.util.Features;
import com.common.widget.RentToast;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;

import java.util.ArrayList;

public class SearchMapFragment extends BaseFragment {
    public static final String TAG = "search_map";
    /**
     * Receives the total result count after each successful search broadcast; while it is null the
     * count is simply dropped.
     */
    private MapUpdateListener mMapUpdateListener;
    /**
     * Built by initMapView in onCreate, and again in onResume if still null; the lifecycle
     * callbacks below dereference it without a null check.
     */
    private SearchMapController mapController;
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UIResponse uiResponse = intent.getParcelableExtra("response");
            // SearchOperation finished
            if (intent.getAction() != null && intent.getAction().equals(SearchOperation.class.getName())) {
                // A non-null status marks a failed search; with pin-based queries enabled, the
                // status text is swapped for a fixed pan-search failure message.
                if (uiResponse.getStatus() != null) {
                    String status = uiResponse.getStatus();
                    if (Features.getInstance(getActivity()).isFEATURE_PIN_BASED_QUERY()) {
                            status = getString(R.string.map_pan_search_fail);
                    }
                    RentToast.makeText(getActivity(), status, RentToast.RentToastStyle.ERROR).show();
                } else {
                    // Listings are applied only while the fragment is visible; a result broadcast
                    // that arrives while it is hidden is not applied to the map here.
                    if (intent.hasExtra("uiListings") && isVisible()) {    // Usual search operation got the listings, no errors
                        // ArrayList.clone is shallow, so the field gets its own list object but
                        // shares the UIListing items with the extra.
                        uiListings = (ArrayList<UIListing>) intent.getExtras().getParcelableArrayList("uiListings").clone();
                        // Passing null makes applyBadges mark the field list that was just
                        // assigned.
                        applyBadges(null);
                        mapController.loadUIListings(uiListings);
                    }


                    // The total is reported even when the listings were skipped above; the second
                    // argument tells the listener whether the user panned the map.
                    if (intent.hasExtra("totalResults")) {
                        // Set total response results for the Map Pin Search icon
                        int totalResults = (Integer) intent.getExtras().get("totalResults");

                        if (mMapUpdateListener != null) {
                            mMapUpdateListener.onMapSearch(totalResults, mapController.isUserDidPanMap());
                        }
                    }
                }
            } else if (intent.getAction() != null && intent.getAction().equals("CenterMapAction") && isVisible()) {
                mapController.centerMapAction(intent);
            }
        }
    };
    /**
     * Listings currently on the map; null until the first result or refresh, and compared with the
     * service bundle in refreshListings to decide whether the map must reload.
     */
    private ArrayList<UIListing> uiListings;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initMapView();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_results_map, container, false);

        FragmentManager fm = getChildFragmentManager();

        // After a configuration change the child manager restores the existing map fragment, so
        // this lookup avoids adding a second one and resetting the camera.
        SupportMapFragment supportMapFragment = (SupportMapFragment)
                getChildFragmentManager().findFragmentById(R.id.results_mapview);
        if (supportMapFragment == null) {
            GoogleMapOptions mapOptions = new GoogleMapOptions();

            // US centered default camera
            mapOptions.camera(CameraPosition.fromLatLngZoom(new LatLng(
                    37.063944,
                    -99.025879), 3.3f));
            supportMapFragment = SupportMapFragment.newInstance(mapOptions);
            // The commit is queued rather than run at once, so the map is not yet attached when
            // onCreateView returns.
            fm.beginTransaction().replace(R.id.results_mapview, supportMapFragment).commit();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mapController.onDestroyView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false so this fragment never reports a key event as consumed.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SearchOperation.class.getName());
        intentFilter.addAction(SearchLookupOperation.class.getName());
        intentFilter.addAction("CenterMapAction");

        // Paired with the unregister in onPause, so broadcasts sent while the fragment is paused
        // are not received.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, intentFilter);

        if (mapController == null) {
            initMapView();
        }
        // The click delegate flag is set before the controller resumes, and listings are refreshed
        // before the pins are redrawn.
        mapController.setShouldSetClusterClickDelegate(true);
        mapController.onResume();
        refreshListings();

        //refresh the clusteradapter's pins to account for updates regarding "viewed" status
        mapController.getClusterAdapter().updatePins();
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        mapController.onPause();

        RentService rentService = ((BaseActivity) getActivity()).getRentService();

        if (rentService != null) {
            Bundle searchOperationBundle = rentService.getSearchOperationBundle();

            SupportMapFragment supportMapFragment = (SupportMapFragment)
                    getChildFragmentManager().findFragmentById(R.id.results_mapview);

            // The map can be null before it is ready, and then nothing is saved; otherwise a
            // camera at latitude 40.5 and zoom 10.0 is stored as the strings "40.5" and "10.0"
            // under lat and zoom.
            if (searchOperationBundle != null && supportMapFragment != null &&
                    supportMapFragment.getMap() != null) {
                searchOperationBundle.putString("lat", String.valueOf(
                        supportMapFragment.getMap().getCameraPosition().target.latitude));
                searchOperationBundle.putString("lon", String.valueOf(
                        supportMapFragment.getMap().getCameraPosition().target.longitude));
                searchOperationBundle.putString("zoom", String.valueOf(
                        supportMapFragment.getMap().getCameraPosition().zoom));
            }
        }
    }

    public void setMapUpdateListener(MapUpdateListener mapUpdateListener) {
        this.mMapUpdateListener = mapUpdateListener;
    }

    /**
     * Synchronized on the fragment because both onResume and onRentServiceConnected call it.
     */
    private synchronized void refreshListings() {

        if (getActivity() instanceof BaseActivity) {
            RentService rentService = ((BaseActivity) getActivity()).getRentService();
            // Continuing a search,
            if (rentService != null
                    && rentService.getSearchOperationBundle() != null
                    && rentService.getSearchOperationBundle().containsKey("uiListings")) {
                ArrayList<UIListing> loadedListings = null;
                ArrayList<Parcelable> bundleListings = rentService.getSearchOperationBundle().getParcelableArrayList("uiListings");
                // A missing list leaves loadedListings null, which forces the refresh flag to
                // false below.
                if (bundleListings != null)
                    loadedListings = (ArrayList<UIListing>) bundleListings.clone();

                // If uiListings variable and loadedListings from the rentService bundle
                // have different contents and/or order, then refreshListings is true
                boolean refreshListings = loadedListings != null && !UIListing.isEqualArrayList(uiListings, loadedListings);
                // When the lists match, the existing field list and its viewed flags are kept.
                if (refreshListings) {
                    uiListings = loadedListings;
                }

                if (uiListings != null) {
                    // On refresh, loadedListings is the same object now held in the field;
                    // otherwise null makes applyBadges work on the field list.
                    applyBadges(refreshListings ? loadedListings : null);
                }

                // The map controller reloads with loadedListings only when refreshListings is true
                mapController.refreshListings(refreshListings, loadedListings);
            }
        }

    }

    public void initMapView() {
        // The pin-based flag is read once here, at construction, while onClusterClick reads it
        // again on every click.
        mapController = new SearchMapController(this, Features.getInstance(getActivity()).isFEATURE_PIN_BASED_QUERY()) {
            @Override
            public void onClusterClick(final Cluster<UIListing> cluster) {
                super.onClusterClick(cluster);
                RentService rentService = ((BaseActivity) SearchMapFragment.this.getActivity()).getRentService();
                ArrayList<UIListing> uiListings = new ArrayList<>();
                uiListings.addAll(cluster.getItems());
                // list/map search pin callout and cluster list hybrid
                ResultsListHybridDialog resultsListHybridDialog = new ResultsListHybridDialog(SearchMapFragment.this.getActivity());
                resultsListHybridDialog.setClusterAdapter(SearchMapFragment.this.mapController.getClusterAdapter());
                // With pin-based queries, only the first cluster item is requested from the
                // service and shown, and nothing happens if the service is null; otherwise every
                // item is listed. For a cluster of 5 listings, the first case sends one request
                // and the second lists 5 rows.
                if (Features.getInstance(SearchMapFragment.this.getActivity()).isFEATURE_PIN_BASED_QUERY()) {
                    if (null != rentService){
                        // PiN Based search
                        if (uiListings.size() > 0 && uiListings.get(0) != null) {
                            resultsListHybridDialog.requestAndShowUIListing(rentService, uiListings.get(0));
                        }
                    }
                } else {
                    resultsListHybridDialog.showWithUIListings(uiListings);
                }
            }
        };
    }

    /**
     * Both backup and restore do nothing while no controller exists.
     */
    public void backupMapView() {
        if (mapController != null)
            mapController.backupMapView();
    }

    public void restoreMapView() {
        if (mapController != null)
            mapController.restoreMapView();
    }

    //apply badges from the get-listing-badges bundle to the current/new list
    public ArrayList<UIListing> applyBadges(ArrayList<UIListing> uiListings) {
        // Sets viewed on each listing that equals a badge entry flagged viewed. The flag is only
        // ever set to true and never cleared. The argument reference is returned unchanged.
        RentService rentService = ((BaseActivity) getActivity()).getRentService();
            if (rentService != null && rentService.getGetListingBadgesOperationBundle() != null) {
                    ArrayList<UIListing> badgeListings = rentService.getGetListingBadgesOperationBundle().getParcelableArrayList(
                        "uiListings");

                // If a new listings are specified then we update badges for that list
                // other wise we update for the current

                for (UIListing mapListing : uiListings != null ? uiListings : this.uiListings) {
                    // contains and indexOf both match by UIListing equality, and the first
                    // matching badge entry is the one used.
                    if (badgeListings.contains(mapListing)) {
                        int index = badgeListings.indexOf(mapListing);
                        UIListing badgeListing = badgeListings.get(index);
                        if (badgeListing.isViewed()) {
                            mapListing.setViewed(true);
                        }
                    }
                }
            }
        return uiListings;
    }

    @Override
    public void onRentServiceConnected() {
        super.onRentServiceConnected();
        // The service can connect while the fragment is not attached; in that case nothing is
        // refreshed.
        if (isAdded()) {
            mapController.onRentServiceConnected();
            refreshListings();
        }
    }

    /**
     * Implemented by the host to show the result count, with a flag for whether the search came
     * from panning the map.
     */
    public interface MapUpdateListener {
        void onMapSearch(int total, boolean isMapPanSearch);
    }

}
