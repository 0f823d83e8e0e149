/*
 * Shows the user's saved listings in a list inside a sliding-up panel over a map, filtered by the
 * category title last stored under "lastSelectedListType" in "RentServicePrefs". refreshListings
 * takes the listings from RentService's listing-badges bundle, filters them with
 * filterPropertyType, recomputes the panel anchor and passes the result to the list and map
 * controllers. It runs from onResume, from the GetListingBadgesOperation broadcast, from radio
 * changes and when the service connects. onResume must call setupPanelClusterAnchorPoint before
 * its refresh, because the anchor math uses that ratio. Panel state is saved to preferences on
 * pause and restored on resume, and the panel callbacks switch the map on or off and update the
 * menu.
 */
package com.common.fragment.myproperties;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.common.R;
import com.common.activity.BaseActivity;
import com.common.fragment.BaseFragment;
import com.common.model.ui.UIListing;
import com.common.model.ui.UIResponse;
import com.common.service.RentService;
import com.common.service.operation.GetListingBadgesOperation;
import com.common.util.Features;
import com.common.util.MyPropertiesListType;
import com.common.util.search.BaseListViewController;
import com.common.util.search.BaseMapController;
import com.common.widget.RentToast;
import com.common.widget.slidingpanel.SlidingUpPanelLayout;
import com.common.widget.stickyheader.StickHeaderViewInterceptTouchListener;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;

import java.util.ArrayList;

/**
 * Acts as its own panel-slide, radio-group and list-touch listener, so panel movement, category
 * changes and list touches all feed back into the same panel and map state.
 */
public class AdvancedMyPropertiesFragment extends BaseFragment implements SlidingUpPanelLayout.PanelSlideListener, RadioGroup.OnCheckedChangeListener, StickHeaderViewInterceptTouchListener {

    /**
     * Static, so it is shared by every instance and outlives fragment recreation. onClusterClick
     * replaces its contents, and refreshListings replaces it with a filtered copy.
     */
    private static ArrayList<UIListing> clusterUIListings = new ArrayList<>();

    private final float ORIG_PANEL_ANCHOR_POINT = .25f;
    /**
     * Starts at 0.25. refreshListings recomputes it on each call: smaller for one or two listings,
     * and back to the original value for none or for three or more.
     */
    private float PANEL_ANCHOR_POINT = ORIG_PANEL_ANCHOR_POINT;
    /**
     * Fraction of the panel height that one listing cell takes up. It stays 0 until
     * setupPanelClusterAnchorPoint runs in onResume.
     */
    private float PANEL_CLUSTER_ANCHOR_POINT;
    private BaseMapController mapController;
    private BaseListViewController listController;

    private MyPropertiesListType listType;
    private ArrayList<UIListing> uiListings = new ArrayList<>();

    private SlidingUpPanelLayout panelLayout;
    private Menu myPropertiesMenu;

    /**
     * True from a cluster tap until the panel collapses or expands. It is saved on pause and read
     * back in checkSavedSlideState.
     */
    private boolean showingClusters = false;

    /**
     * These two flags record the panel mode the user last picked, so refreshListings can reopen
     * the panel anchored, leave it expanded or collapse it.
     */
    private boolean wasExpanded;
    private boolean wasAnchored;


    public AdvancedMyPropertiesFragment() {

        // Registered only between onResume and onPause, and it does nothing while the fragment is
        // not visible. For a GetListingBadgesOperation broadcast, a non-null status is shown as an
        // error toast; otherwise the listings are reloaded.
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction() != null && isVisible()) {
                    UIResponse uiResponse = intent.getParcelableExtra("response");
                    if (intent.getAction().equals(GetListingBadgesOperation.class.getName())) {
                        if (uiResponse.getStatus() != null) {
                            RentToast.makeText(getActivity(), uiResponse.getStatus(), RentToast.RentToastStyle.ERROR).show();
                        } else {
                            refreshListings();
                        }
                    }
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controllers are built here so that onCreateView can use listController. onResume
        // rebuilds either one if it is null.
        initMapView();
        initListView();
    }

    public void onCreateView(View view, Bundle savedInstanceState) {

        panelLayout = (SlidingUpPanelLayout) view.findViewById(R.id.my_properties_sliding_panel);
        panelLayout.setAnchorPoint(PANEL_ANCHOR_POINT);
        panelLayout.setPanelSlideListener(this);
        panelLayout.setEnableDragViewTouchEvents(true);

        listController.onCreateView(savedInstanceState);

        FragmentManager fm = getChildFragmentManager();
        // A map fragment that already exists in the child manager, for example after a restore, is
        // kept; a new one is added only when none is found.
        SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.results_mapview);
        if (supportMapFragment == null) {
            GoogleMapOptions mapOptions = new GoogleMapOptions();
            // Fixed default camera at zoom 3.3 for a newly created map.
            mapOptions.camera(CameraPosition.fromLatLngZoom(new LatLng(37.063944, -99.025879), 3.3f));
            supportMapFragment = SupportMapFragment.newInstance(mapOptions);
            fm.beginTransaction().replace(R.id.results_mapview, supportMapFragment).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Register to receive messages.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GetListingBadgesOperation.class.getName());
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, intentFilter);


        if (mapController == null) {
            initMapView();
        }

        if (listController == null) {
            initListView();
        }

        listController.onResume();
        mapController.onResume();

        // The saved slide state and anchor are applied before the anchor is recomputed and the
        // list is refreshed.
        checkSavedSlideState();

        // This refresh and later ones (broadcast, radio change, service connection) use the ratio
        // computed here.
        setupPanelClusterAnchorPoint();
        refreshListings();

        listController.getListView().setInterceptTouchListener(this);
        listController.getGridView().setInterceptTouchListener(this);
        // Map mode, which shows the list action, applies only while the panel is neither anchored
        // nor expanded.
        updateMenu(!panelLayout.isAnchored() && !panelLayout.isExpanded());
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);

        listController.onPause();
        // Saves the panel state now so that the next onResume can restore it through
        // checkSavedSlideState.
        setSavedSlideState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When clusters were showing, the saved state is overwritten as COLLAPSED with the cluster
        // flag false, so a new instance does not reopen at a cluster anchor. The anchor point
        // saved is still whatever the panel currently holds.
        if (showingClusters) {
            setSavedSlideState(SlidingUpPanelLayout.SlideState.COLLAPSED, false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapController.onDestroyView();
        listController.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.my_properties, menu);
        // The menu is kept for updateMenu. The panel may not exist yet, which is why the null
        // check follows.
        myPropertiesMenu = menu;
        if (panelLayout != null) {
            updateMenu(!panelLayout.isAnchored() && !panelLayout.isExpanded());
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle presses on the action bar items
        if (item.getItemId() == R.id.action_results_list) {
            showListAction();
        } else if (item.getItemId() == R.id.action_results_map) {
            showMapAction();
        }
        // Both actions still fall through to super, so its result is what gets returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Returning false leaves every key event unconsumed.
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        if (listType != null) {
            // The list type is stored by its enum ordinal, so reordering the enum changes what
            // this key means.
            outState.putInt("listType", listType.ordinal());
        }

        listController.onSaveInstanceState(outState);

        super.onSaveInstanceState(outState);
    }


    @Override
    public void onRentServiceConnected() {
        // Refreshes only while attached, because refreshListings needs the activity and its
        // service.
        if(isAdded()) {
            refreshListings();
        }
    }



    /**
     * refreshListings reads the stored page title, not this field, so the choice takes effect on
     * the next refresh. commit writes synchronously, so an immediate refresh sees the new title.
     */
    public void setListType(MyPropertiesListType listType) {
        this.listType = listType;
        SharedPreferences preferences = getActivity().getSharedPreferences("RentServicePrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("lastSelectedListType", listType.getPageTitle());
        editor.commit();
    }

    /**
     * Rebuilds the list and map for the saved category. Without an activity it does nothing.
     */
    public void refreshListings () {

        if(getActivity() != null) {

            SharedPreferences preferences = getActivity().getSharedPreferences("RentServicePrefs", Context.MODE_PRIVATE);
            // Falls back to Favorites when no category has been stored.
            String lastSelectedListType = preferences.getString("lastSelectedListType", MyPropertiesListType.Favorites.getPageTitle());
            RentService rentService = ((BaseActivity) getActivity()).getRentService();
            if (rentService != null && rentService.getGetListingBadgesOperationBundle() != null) {

                if (rentService.getGetListingBadgesOperationBundle().containsKey("uiListings")) {
                    // The clone is a shallow ArrayList copy, so reassigning or filtering here
                    // leaves the service's list untouched. If the key is missing, the previous
                    // uiListings stays; filtering it again by the same category changes nothing.
                    uiListings = (ArrayList<UIListing>) rentService.getGetListingBadgesOperationBundle().getParcelableArrayList("uiListings").clone();
                }
            }

            //set none Of Type, and filter Listings for type
            int myNoneOfType = MyPropertiesListType.Favorites.getNoneOfType();

            if (lastSelectedListType.equals(MyPropertiesListType.Favorites.getPageTitle())) {
                uiListings = filterPropertyType(MyPropertiesListType.Favorites, uiListings); // showFavorites
                // The static cluster list is narrowed as well, so a cluster picked under one
                // category keeps only the listings that also belong to the current one.
                clusterUIListings = filterPropertyType(MyPropertiesListType.Favorites, clusterUIListings); // showFavorites
                myNoneOfType = MyPropertiesListType.Favorites.getNoneOfType();
            } else if (lastSelectedListType.equals(MyPropertiesListType.Viewed.getPageTitle())) { // Viewed
                uiListings = filterPropertyType(MyPropertiesListType.Viewed, uiListings); // showViewed
                clusterUIListings = filterPropertyType(MyPropertiesListType.Viewed, clusterUIListings); // showViewed
                myNoneOfType = MyPropertiesListType.Viewed.getNoneOfType();
            } else if (lastSelectedListType.equals(MyPropertiesListType.Contacted.getPageTitle())) { // Contacted
                uiListings = filterPropertyType(MyPropertiesListType.Contacted, uiListings); // showContacted
                clusterUIListings = filterPropertyType(MyPropertiesListType.Contacted, clusterUIListings); // showContacted
                myNoneOfType = MyPropertiesListType.Contacted.getNoneOfType();
            } else if (lastSelectedListType.equals(MyPropertiesListType.NotesPhotos.getPageTitle())) { // NotesPhotos
                uiListings = filterPropertyType(MyPropertiesListType.NotesPhotos, uiListings); // showNotesPhotos
                clusterUIListings = filterPropertyType(MyPropertiesListType.NotesPhotos, clusterUIListings); // showNotesPhotos
                myNoneOfType = MyPropertiesListType.NotesPhotos.getNoneOfType();
            }

            int listingsCount = uiListings.size();

            // Each listing takes one cell's share off the anchor. For example, with a share of
            // 0.15 and 2 listings the anchor is 1 - 0.30 = 0.70, minus the header share when list
            // headers are enabled. No listings gives 0.25, and 3 or more give the original 0.25.
            if (listingsCount < 3) {
                if (listingsCount > 0) {
                    PANEL_ANCHOR_POINT = (float) 1 - (PANEL_CLUSTER_ANCHOR_POINT * (float) listingsCount);
                    if (Features.getInstance(getActivity()).isFEATURE_LIST_HEADERS()) {
                        PANEL_ANCHOR_POINT = PANEL_ANCHOR_POINT - listController.getLayoutCellHeaderHeightPercentage();
                    }
                } else {
                    PANEL_ANCHOR_POINT = 0.25f;
                }
            } else {
                PANEL_ANCHOR_POINT = ORIG_PANEL_ANCHOR_POINT;
            }

            listController.setNoneOfType(myNoneOfType);
            // The list shows the cluster listings reordered against the full filtered list by the
            // controller.
            listController.refreshListings(true, listController.getReorderedClusterUIListings(clusterUIListings, uiListings));

            mapController.loadUIListings(uiListings);
            mapController.customAnimateToListings(uiListings);

            // With listings, the last mode is restored: anchored reopens at the new anchor,
            // expanded is left as it is, and anything else collapses. With none, sliding is
            // disabled and the panel expands, so the list, set up with myNoneOfType, fills the
            // screen.
            if (listingsCount > 0) {
                panelLayout.setSlidingEnabled(true);
                if (wasAnchored) {
                    panelLayout.expandPane(PANEL_ANCHOR_POINT);
                } else if (!wasExpanded) {
                    panelLayout.collapsePane();
                }
            } else {
                panelLayout.setSlidingEnabled(false);
                panelLayout.expandPane();
            }
        }
    }

    /**
     * Drops the stored camera keys (lat, lon, zoom) from the shared service bundle. Does nothing
     * when the service or its bundle is missing.
     */
    public void clearSavedMapPosition() {
        RentService rentService = ((BaseActivity) getActivity()).getRentService();
        if(rentService != null && rentService.getGetListingBadgesOperationBundle() != null) {
            rentService.getGetListingBadgesOperationBundle().remove("lat");
            rentService.getGetListingBadgesOperationBundle().remove("lon");
            rentService.getGetListingBadgesOperationBundle().remove("zoom");
        }
    }


    /**
     * Returns a new list in input order and leaves the input unchanged. Any list type not matched
     * by a case gives an empty list.
     */
    public ArrayList<UIListing> filterPropertyType(MyPropertiesListType listType, ArrayList<UIListing> operationUIListings) {
        ArrayList<UIListing> uiListings = new ArrayList<>();

        switch (listType) {
            //favorites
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
                    // The NotesPhotos category keeps listings whose isHasNotes is true.
                    if (uiListing.isHasNotes()) {
                        uiListings.add(uiListing);
                    }
                }
                break;
        }

        return uiListings;
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // The camera keys are cleared before the refresh, and a cluster view is closed afterwards
        // by collapsing the panel.
        clearSavedMapPosition();
        refreshListings();
        if (showingClusters) {
            panelLayout.collapsePane();
        }
    }



    public void initMapView() {
        mapController = new BaseMapController(this, true) {
            @Override
            public void onClusterClick(Cluster<UIListing> cluster) {

                // Replaces the shared cluster list with the tapped cluster's items. The list
                // controller gets a copy of uiListings, so it cannot alter this field.
                showingClusters = true;

                clusterUIListings.clear();
                clusterUIListings.addAll(cluster.getItems());
                listController.loadClusterUIListings(clusterUIListings, new ArrayList<UIListing>(uiListings));

                // Same rule as refreshListings, but clamped at 0. For example, with a share of
                // 0.15 and 8 items, 1 - 1.2 = -0.2 becomes 0.
                float anchorPoint = (float) 1 - (PANEL_CLUSTER_ANCHOR_POINT * (float) clusterUIListings.size());

                if (Features.getInstance(getActivity()).isFEATURE_LIST_HEADERS()) {
                    anchorPoint = anchorPoint - listController.getLayoutCellHeaderHeightPercentage();
                }
                anchorPoint = Math.max(anchorPoint, 0f);

                panelLayout.setAnchorPoint(anchorPoint);
                panelLayout.expandPane(anchorPoint);

                // Turns the map back on if it was off, so the map stays tappable under the cluster
                // list.
                if(mapController.isMapDisabled()) {
                    mapController.enableMap();
                }
            }

            @Override
            protected void onMapClickAction(LatLng latLng) {
                // A map tap closes the list only when the panel is anchored or showing a cluster;
                // while collapsed or expanded it is ignored.
                if(panelLayout.isAnchored() || showingClusters) {
                    showMapAction();
                }
            }
        };
    }

    public void initListView() {
        listController = new BaseListViewController(this, false, false);
    }

    /**
     * Applies the saved slide state to the panel. ANCHORED uses the saved anchor, EXPANDED turns
     * sliding off, and every other state falls back to collapsed at the current anchor.
     */
    public void checkSavedSlideState() {
        SlidingUpPanelLayout.SlideState slideState = getSavedSlideState();
        switch (slideState) {
            case COLLAPSED:
                panelLayout.setSlideState(SlidingUpPanelLayout.SlideState.COLLAPSED);
                panelLayout.setAnchorPoint(PANEL_ANCHOR_POINT);
                panelLayout.setSlidingEnabled(true);
                break;
            case ANCHORED:
                float anchorPoint = getSavedAnchorPoint();
                panelLayout.setSlideState(SlidingUpPanelLayout.SlideState.ANCHORED);
                panelLayout.setAnchorPoint(anchorPoint);
                panelLayout.setSlidingEnabled(true);
                break;
            case EXPANDED:
                panelLayout.setSlideState(SlidingUpPanelLayout.SlideState.EXPANDED);
                panelLayout.setSlidingEnabled(false);
                break;
            default:
                panelLayout.setSlideState(SlidingUpPanelLayout.SlideState.COLLAPSED);
                panelLayout.setAnchorPoint(PANEL_ANCHOR_POINT);
                panelLayout.setSlidingEnabled(true);
        }

        SharedPreferences preferences = getActivity().getSharedPreferences("RentServicePrefs", Context.MODE_PRIVATE);
        // Restores the cluster flag that setSavedSlideState stored, so the panel callbacks behave
        // as they did before the pause.
        showingClusters = preferences.getBoolean("myPropsShowingClusters", false);
    }

    public void setupPanelClusterAnchorPoint() {
        // Screen height minus the action-bar height twice, since applyDimension with
        // COMPLEX_UNIT_PX returns its input unchanged. For example, 1920 - 168 - 168 = 1584 px.
        int height = (int) (getResources().getDisplayMetrics().heightPixels - getResources().getDimension(R.dimen.abc_action_bar_default_height_material)  - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.abc_action_bar_default_height_material), getResources().getDisplayMetrics()));
        // Cell height plus 30 px. A 270 px cell gives 300, and 300 / 1584 is about 0.19 of the
        // panel per listing.
        float uiListingCellHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.listing_layout_cell_height) + 30, getResources().getDisplayMetrics());

        setPanelClusterAnchorPoint(uiListingCellHeight / (float) height);
    }

    public void setPanelClusterAnchorPoint(float PANEL_CLUSTER_ANCHOR_POINT) {
        this.PANEL_CLUSTER_ANCHOR_POINT = PANEL_CLUSTER_ANCHOR_POINT;
    }

    public void backupMapView() {
        if(mapController != null) {
            mapController.backupMapView();
        }
    }

    public void restoreMapView() {
        if(mapController != null) {
            mapController.restoreMapView();
        }
    }



    /**
     * Anchors the panel at the current anchor and hides the list action. It also sets wasAnchored
     * so later refreshes reopen the panel anchored, and turns the map off.
     */
    public void showListAction() {
        panelLayout.setAnchorPoint(PANEL_ANCHOR_POINT);
        panelLayout.expandPane(PANEL_ANCHOR_POINT);
        updateMenu(false);
        wasAnchored = true;
        mapController.disableMap();
    }

    /**
     * Only collapses the panel and turns the map on; onPanelCollapsed then clears the mode flags
     * and shows the list action.
     */
    public void showMapAction() {
        panelLayout.collapsePane();
        mapController.enableMap();
    }



    /**
     * The list action is visible only in map mode, and the map action is always hidden.
     */
    public void updateMenu(boolean mapEnabled) {
        if (myPropertiesMenu != null) {
            if (mapEnabled) {
                myPropertiesMenu.findItem(R.id.action_results_list).setVisible(true);
            } else {
                myPropertiesMenu.findItem(R.id.action_results_list).setVisible(false);
            }
            myPropertiesMenu.findItem(R.id.action_results_map).setVisible(false);
        }
    }


    // SlidingUpPanelLayout.PanelSlideListener
    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // Outside cluster mode, any slide puts back the category anchor. During a cluster view the
        // cluster-sized anchor is kept.
        if (!showingClusters) {
            updateMenu(false);

            // If panel slides before restoring default anchor point, set it here to show properly tappable
            // areas on map that allow user to clear properties list view by clicking on map
            panelLayout.setAnchorPoint(PANEL_ANCHOR_POINT);
        }
    }

    @Override
    public void onPanelCollapsed(View panel) {
        // Collapsing ends every mode: the flags are cleared, the category anchor is restored and
        // the map is turned back on.
        updateMenu(true);
        showingClusters = false;
        wasAnchored = false;
        wasExpanded = false;
        panelLayout.setAnchorPoint(PANEL_ANCHOR_POINT);
        panelLayout.setSlidingEnabled(true);
        mapController.enableMap();
    }

    @Override
    public void onPanelExpanded(View panel) {
        updateMenu(false);
        // An expansion is remembered only when there are listings. With an empty list
        // refreshListings expands the panel itself, and that should not count as the user's
        // choice.
        if(uiListings.size() > 0) {
            wasExpanded = true;
            wasAnchored = false;
        }
        showingClusters = false;
        panelLayout.setSlidingEnabled(false);
        mapController.disableMap();
    }

    @Override
    public void onPanelAnchored(View panel) {
        // When anchored from a cluster tap, the map stays on as onClusterClick left it.
        if (!showingClusters) {
            updateMenu(false);
            mapController.disableMap();
        }
        panelLayout.setSlidingEnabled(true);
    }





    @Override
    public void onInterceptListViewPanelTouchListener(MotionEvent ev) {
        // onPanelExpanded turns sliding off, so a touch in the list or grid turns it back on and
        // lets the panel be dragged down again.
        panelLayout.setSlidingEnabled(true);
    }



    private SlidingUpPanelLayout.SlideState getSavedSlideState() {
        SharedPreferences settings = getActivity().getSharedPreferences("RentServicePrefs", Context.MODE_PRIVATE);
        // The stored ordinal indexes values(), and the default 0 selects the enum's first
        // constant.
        return SlidingUpPanelLayout.SlideState.values()[settings.getInt("myPropsSlideState", 0)];
    }

    private float getSavedAnchorPoint() {
        SharedPreferences settings = getActivity().getSharedPreferences("RentServicePrefs", Context.MODE_PRIVATE);
        // Defaults to 0 when nothing was saved. It is read only for the ANCHORED state.
        float anchorPoint = settings.getFloat("myPropsSlideAnchorPoint", 0L);
        return anchorPoint;
    }

    private void setSavedSlideState() {
        SlidingUpPanelLayout.SlideState slideState = panelLayout.getSlideState();

        // A mid-slide position cannot be restored, so it is saved as COLLAPSED.
        if(slideState == SlidingUpPanelLayout.SlideState.SLIDING) {
            slideState = SlidingUpPanelLayout.SlideState.COLLAPSED;
        }

        setSavedSlideState(slideState, showingClusters);
    }

    private void setSavedSlideState(SlidingUpPanelLayout.SlideState slideState, boolean showingClusters) {
        SharedPreferences settings = getActivity().getSharedPreferences("RentServicePrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = settings.edit();

        // Saves the panel's current anchor point in every case.
        ed.putFloat("myPropsSlideAnchorPoint", panelLayout.getAnchorPoint());
        ed.putInt("myPropsSlideState", slideState.ordinal());
        ed.putBoolean("myPropsShowingClusters", showingClusters);

        ed.commit();
    }


    /**
     * Assigned in the constructor and registered in onResume.
     */
    private BroadcastReceiver mMessageReceiver;
}
