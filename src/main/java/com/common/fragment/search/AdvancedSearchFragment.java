/*
 * Shows search results as a map under a sliding-up list panel and keeps the two in step with the
 * listings held in the RentService search bundle and with local broadcasts from the search,
 * listings-detail and saved-search operations. onCreate builds a SearchMapController and a
 * BaseListViewController. onResume registers the receiver, restores the panel state stored in the
 * "RentServicePrefs" shared preferences and pulls listings from the service; onPause unregisters
 * the receiver and writes the camera and panel state back. Incoming listings go through
 * loadUIListings, which sorts them, asks the service for details where entries need more info, and
 * pushes the result to both controllers. Panel callbacks switch the map, panel sliding and the
 * action bar menu between list mode and map mode.
 */
package com.common.fragment.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.common.R;
import com.common.activity.BaseActivity;
import com.common.activity.SearchDialogActivity;
import com.common.delegate.RentServiceDelegate;
import com.common.dialog.AlertHUDView;
import com.common.dialog.SaveSearchDialog;
import com.common.dialog.SaveSearchDialog.SaveSearchDialogListener;
import com.common.factory.DataSourceFactory;
import com.common.factory.UISearchTemplateFactory;
import com.common.fragment.BaseFragment;
import com.common.model.ui.UIListing;
import com.common.model.ui.UIResponse;
import com.common.model.ui.UISearchTemplate;
import com.common.service.RentService;
import com.common.service.operation.ListingsOperation;
import com.common.service.operation.SearchOperation;
import com.common.service.operation.SetSavedSearchOperation;
import com.common.util.Features;
import com.common.util.RentToastBarController;
import com.common.util.RentToastBarController.RentToastBarControllerListener;
import com.common.util.SortOptionBuilder;
import com.common.util.search.BaseListViewController;
import com.common.widget.RentToast;
import com.common.widget.RentToast.RentToastStyle;
import com.common.widget.slidingpanel.SlidingUpPanelLayout;
import com.common.widget.slidingpanel.SlidingUpPanelLayout.PanelSlideListener;
import com.common.widget.slidingpanel.SlidingUpPanelLayout.SlideState;
import com.common.widget.stickyheader.StickHeaderViewInterceptTouchListener;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Acts as its own listener for the save-search toast bar, the save dialog, panel slide events,
 * list touch interception and list scrolling, which drives paged detail requests.
 */
public class AdvancedSearchFragment extends BaseFragment implements RentToastBarControllerListener, 
SaveSearchDialogListener, PanelSlideListener, StickHeaderViewInterceptTouchListener, AbsListView.OnScrollListener {
	public static final String TAG = "search";

	/**
	 * Current result set: replaced by search broadcasts and by refreshListings, and merged into by
	 * ListingsOperation broadcasts; refreshListings compares it with the service bundle to skip
	 * redundant reloads.
	 */
	protected ArrayList<UIListing> uiListings = new ArrayList<UIListing>();
	/**
	 * Static, so it is shared by every instance of this fragment and outlives a recreated
	 * instance; it holds the items of the last tapped map cluster, which the list controller uses
	 * to order the list.
	 */
	private static ArrayList<UIListing> clusterUIListings = new ArrayList<UIListing>();
	
	private Menu searchMenu;
	private RentToastBarController saveSearchBarController;
	private SaveSearchDialog saveSearchDialog;
	private AlertHUDView hud;
	/**
	 * Last bottom-of-list position for which details were requested, so each end of list triggers
	 * one request; a ListingsOperation error sets it to -1 so the next scroll to the bottom asks
	 * again.
	 */
	private int lastListItemPosition;
	
	// Sliding View
	private SlidingUpPanelLayout panelLayout;
	/**
	 * True while the panel was opened from a cluster tap; it stops onPanelSlide and
	 * onPanelAnchored from switching the menu and map, and it is persisted with the slide state.
	 */
	private boolean showingClusters = false;
	/**
	 * Default panel anchor as a fraction; PANEL_ANCHOR_POINT falls back to it for zero results or
	 * three or more.
	 */
	private final float ORIG_PANEL_ANCHOR_POINT = .250f;
	private float PANEL_ANCHOR_POINT = ORIG_PANEL_ANCHOR_POINT;
	/**
	 * Fraction of the usable screen height taken by one listing cell, set by
	 * setupPanelClusterAnchorPoint and multiplied by an item count to size the anchored panel.
	 */
	private float PANEL_CLUSTER_ANCHOR_POINT;
	
	private SearchMapController mapController;
	private BaseListViewController listController;
	
	/**
	 * The controllers are built here, before any view exists, because onCreateView already calls
	 * listController.onCreateView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    initMapView();
	    initListView();
	    
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		View view = inflater.inflate(R.layout.fragment_advanced_search_container, container, false);
		
		// Needed for onCreateOptionsMenu to be called, which keeps the menu reference that
		// updateMenu edits.
		setHasOptionsMenu(true);
		
		// The panel starts at the current anchor fraction and reports slide events back to this
		// fragment.
		panelLayout = (SlidingUpPanelLayout) view.findViewById(R.id.search_sliding_panel);
		panelLayout.setAnchorPoint(PANEL_ANCHOR_POINT);
		panelLayout.setPanelSlideListener(this);
		panelLayout.setEnableDragViewTouchEvents(true);
		
		listController.onCreateView(savedInstanceState);
		
		updateActionBarActionsAndTitleSubtitle();
		
		// The toast bar is tied to this view's container, so it is recycled and cleared when the
		// view is destroyed.
		saveSearchBarController = new RentToastBarController(view.findViewById(R.id.fragment_search_container), this);
		
		// Add the map fragment as a child fragment if it doesn't exist yet
		FragmentManager fm = getChildFragmentManager();	        
		// After recreation the child fragment manager already holds the map fragment, so a new one
		// with a fixed starting camera is only added when none is found.
		SupportMapFragment supportMapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.results_mapview);
		if (supportMapFragment == null) {
			GoogleMapOptions mapOptions = new GoogleMapOptions();
			mapOptions.camera(CameraPosition.fromLatLngZoom(new LatLng(37.063944,-99.025879), 3.3f));
			supportMapFragment = SupportMapFragment.newInstance(mapOptions);
		    
		    fm.beginTransaction().replace(R.id.results_mapview, supportMapFragment).commit();
		}
		return view;
	}
	
	/**
	 * Order matters: the receiver is registered before controllers resume; saved panel state is
	 * restored before listings refresh; and the menu is synced last, once the panel state is
	 * known.
	 */
	public void onResume() {
		super.onResume();
		
		// On devices flagged by the Features check, the options menu is invalidated so it is
		// rebuilt, using the framework call on Honeycomb and later and the support call below
		// that.
		if (Features.isKindle()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getActivity().invalidateOptionsMenu();
			} else {
				getActivity().supportInvalidateOptionsMenu();
			}
		}

		// The receiver is registered here and unregistered in onPause, so broadcasts are only
		// handled while the fragment is resumed.
		IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction(SearchOperation.class.getName());
	    intentFilter.addAction("CenterMapAction");
	    intentFilter.addAction(SetSavedSearchOperation.class.getName());
	    intentFilter.addAction(ListingsOperation.class.getName());
	    // Register to receive messages.
	    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, intentFilter);
	    
	    // A total passed on the activity intent is shown once and then removed, so a later resume
	    // does not show the same toast again; mapPan is false, so the save-search bar can appear.
	    if (getActivity().getIntent().hasExtra("totalResults")) {
	    	onMapSearch(getActivity().getIntent().getIntExtra("totalResults", 0), false);
			getActivity().getIntent().removeExtra("totalResults");
	    }
	    
	    if (mapController == null) {
			initMapView();
		}
		if (listController == null) {
			initListView();
		}
	    
		listController.onResume();
	    mapController.onResume();
	    
		checkSavedSlideState();
	    
	    refreshListings();

		// Touches on the list or grid re-enable panel sliding through
		// onInterceptListViewPanelTouchListener, since the expanded state turns sliding off.
		listController.getListView().setInterceptTouchListener(this);
		listController.getGridView().setInterceptTouchListener(this);

	    // Map mode applies only when the panel is neither anchored nor expanded.
	    updateMenu(!panelLayout.isAnchored() && !panelLayout.isExpanded());
	    // Recomputed on every resume from the current display metrics, so a rotation changes the
	    // cell fraction.
	    setupPanelClusterAnchorPoint();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		
		listController.onPause();
		
		// TODO: Verify below is needed
        RentService rentService = ((BaseActivity)getActivity()).getRentService();
        // Writes the current camera target and zoom as strings under "lat", "lon" and "zoom" into
        // the service's search operation bundle; this is skipped when the bundle, the map fragment
        // or its map is absent.
        if (rentService != null) {
        	Bundle searchOperationBundle = rentService.getSearchOperationBundle();
        	SupportMapFragment supportMapFragment = ((SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.results_mapview));
        	if (searchOperationBundle != null && supportMapFragment != null && supportMapFragment.getMap() != null) {
        		searchOperationBundle.putString("lat", 
    					String.valueOf(supportMapFragment.getMap().getCameraPosition().target.latitude));
    			searchOperationBundle.putString("lon", 
    					String.valueOf(supportMapFragment.getMap().getCameraPosition().target.longitude));
    			searchOperationBundle.putString("zoom", 
    					String.valueOf(supportMapFragment.getMap().getCameraPosition().zoom));
        	}
        }
		// Persists the panel state while panelLayout is still available.
		setSavedSlideState();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (saveSearchBarController != null) {
			saveSearchBarController.recycle();
			saveSearchBarController = null;
		}
		// Overwrites the saved state as collapsed with no clusters, so the next creation does not
		// reopen a cluster panel; the anchor value written still comes from panelLayout.
		if (showingClusters) {
			setSavedSlideState(SlideState.COLLAPSED, false);
		}
	}
	
	@Override
	public void onDestroyView()
	{  
		super.onDestroyView();
		// Releases view-bound references; updateMenu and setListMenuOptionEnabled check searchMenu
		// for null and do nothing until the menu is created again.
		searchMenu = null;
		hud = null;
		saveSearchDialog = null;
		if (saveSearchBarController != null) {
			saveSearchBarController.recycle();
		}
		saveSearchBarController = null;
		listController.onDestroyView();
		mapController.onDestroyView();
	}
	
	@Override
	public void onDetach() {
	    super.onDetach();
	    // Reset the child fragment manager through reflection once detached
	    try {
	        // After detaching, sets the support Fragment's private mChildFragmentManager field to
	        // null by reflection; if the support library in use lacks that field or denies access,
	        // the error is rethrown as a RuntimeException.
	        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);

	    } catch (NoSuchFieldException e) {
	        throw new RuntimeException(e);
	    } catch (IllegalAccessException e) {
	        throw new RuntimeException(e);
	    }
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    
	    // The toast bar state and the list state are saved into the same bundle that
	    // onViewStateRestored and the list controller read back.
	    if (saveSearchBarController != null) {
			saveSearchBarController.onSaveInstanceState(outState);
		}
	    listController.onSaveInstanceState(outState);
	    
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	    if (saveSearchBarController != null) {
			saveSearchBarController.onViewStateRestored(savedInstanceState);
		}
	}
	
	/**
	 * Returns false, so key events are never consumed here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    inflater.inflate(R.menu.search, menu);
	    // Kept so updateMenu can toggle items; panelLayout may still be null if the menu is
	    // created before the view.
	    searchMenu = menu;
	    if (panelLayout != null) {
	    	updateMenu(!panelLayout.isAnchored() && !panelLayout.isExpanded());
	    }
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// REORDER_TO_FRONT brings an existing search dialog activity forward instead of stacking a
		// new one.
		if (item.getItemId() == R.id.action_search) {
			Intent intent = new Intent(getActivity(), SearchDialogActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		} else if (item.getItemId() == R.id.action_results_list) {
			showListAction();
		} else if (item.getItemId() == R.id.action_results_map) {
			showMapAction();
		} else if (item.getItemId() == R.id.action_sort) {
			// The index chosen in the sort dialog drives loadUIListings, and the toast names the
			// applied option through the same builder.
			final SortOptionBuilder builder = SortOptionBuilder.getInstance(getActivity());
			builder.displaySortOptions(getActivity(), new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	loadUIListings(which);
	                RentToast.makeText(getActivity(), 
	                		getResources().getString(R.string.sort_applied, 
	                				builder.getSortOptionAsString(getActivity(), which)), 
	                		RentToastStyle.INFO).show();
	                dialog.dismiss();
	            }
	        });
		}
		// Returns super's result even for the items handled above.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The title is the last search location, or the default title if there is none. A filter
	 * subtitle is built only when the service holds a search template and a location is known; in
	 * every other case the subtitle is cleared.
	 */
	public void updateActionBarActionsAndTitleSubtitle(){
		if (getActivity() instanceof BaseActivity) {
			RentService service = ((BaseActivity)getActivity()).getRentService();
			if (service != null && service.getGetSearchTemplatesOperationBundle() != null &&
		    		service.getGetSearchTemplatesOperationBundle().getParcelable("uiSearchTemplate") != null) {
				UISearchTemplate uiSearchTemplate = service.getGetSearchTemplatesOperationBundle().getParcelable("uiSearchTemplate");
				if (RentServiceDelegate.getLastSearchLocation() != null) {
					((BaseActivity)getActivity()).getSupportActionBar().setTitle(RentServiceDelegate.getLastSearchLocation());
					UISearchTemplateFactory factory = DataSourceFactory.createUISearchTemplateFactory(uiSearchTemplate);
					updateActionBarSubtitle(factory.createFilterText(getActivity().getApplicationContext()));
				} else {
					updateActionBarTitle(getString(R.string.search_fragment_title));
			        updateActionBarSubtitle(null);
				}
			} else {
				if (RentServiceDelegate.getLastSearchLocation() != null) {
					updateActionBarTitle(RentServiceDelegate.getLastSearchLocation());
				} else {
					updateActionBarTitle(getString(R.string.search_fragment_title));
				}
		        updateActionBarSubtitle(null);
			}
		}
	}
	
	public void updateActionBarTitle(String title){
		((BaseActivity)getActivity()).getSupportActionBar().setTitle(title);
	}
	
	public void updateActionBarSubtitle(String subtitle){
		((BaseActivity)getActivity()).getSupportActionBar().setSubtitle(subtitle);
	}
	
	/**
	 * The service's list is cloned so later changes to the bundle's list do not alter uiListings
	 * in place; when the two lists are equal, nothing is reloaded.
	 */
	public synchronized void refreshListings(){
		if (getActivity() instanceof BaseActivity) {
	        RentService rentService = ((BaseActivity)getActivity()).getRentService();
	        if (rentService != null && rentService.getSearchOperationBundle() != null && rentService.getSearchOperationBundle().containsKey("uiListings")) {
	        	ArrayList<UIListing> loadedListings = (ArrayList<UIListing>) rentService.getSearchOperationBundle().getParcelableArrayList("uiListings").clone();
	        	boolean refreshListings = loadedListings != null && !UIListing.isEqualArrayList(uiListings, loadedListings);
	        	if (refreshListings) {
	        		uiListings = loadedListings;
	        		// The list gets the loaded listings reordered around the current cluster
	        		// selection, while the map gets them unchanged.
	        		listController.refreshListings(refreshListings, listController.getReorderedClusterUIListings(clusterUIListings, loadedListings));
	        		mapController.refreshListings(refreshListings, loadedListings);
	        	}
	        }
	    }
	}
	
	/**
	 * An anonymous controller subclass routes cluster taps and map taps back into this fragment's
	 * panel state.
	 */
	public void initMapView(){
		mapController = new SearchMapController(this, true) {
			@Override
			public void onClusterClick(Cluster<UIListing> cluster) {
		        // Example: with a cell fraction of 0.15 and 3 cluster items, the anchor is 1.0 -
		        // 0.45 = 0.55, and the header percentage is subtracted when list headers are on;
		        // the map stays enabled so it remains usable beside the partly open panel.
		        showingClusters = true;
		        clusterUIListings.clear();
		        clusterUIListings.addAll(cluster.getItems());
		        listController.loadClusterUIListings(clusterUIListings, new ArrayList<UIListing>(uiListings));
		        
		        float anchorPoint = 1.0f - PANEL_CLUSTER_ANCHOR_POINT * clusterUIListings.size();
		        if (Features.getInstance(getActivity()).isFEATURE_LIST_HEADERS()) {
		        	anchorPoint = anchorPoint - listController.getLayoutCellHeaderHeightPercentage();
		        }
		        panelLayout.setAnchorPoint(anchorPoint);
				panelLayout.expandPane(anchorPoint);
		        
		        if (mapController.isMapDisabled()) {
		        	mapController.enableMap();
		        }
			}
			
			@Override
			public void onMapClickAction(final LatLng latLng) {
				// A map tap closes the list only when the panel is anchored or showing a cluster;
				// when the panel is collapsed, the tap leaves the panel alone.
				if (panelLayout.isAnchored() || showingClusters) {
					showMapAction();
				}
			}
		};
	}
	
	public void initListView() {
		listController = new BaseListViewController(this, true, true);
    	// The scroll listener is added only with pin-based queries, since onScroll exists to
    	// request details for listings still missing them.
    	if (Features.getInstance(getActivity()).isFEATURE_PIN_BASED_QUERY()) {
			listController.setOnScrollListener(this);
		}
	}
	
	/**
	 * The saved EXPANDED state disables sliding, matching onPanelExpanded; ANCHORED restores the
	 * saved fraction; SLIDING, COLLAPSED and unknown values fall back to collapsed at the current
	 * default anchor.
	 */
	public void checkSavedSlideState() {
		SlideState slideState = getSavedSlideState();
		switch (slideState) {
			case EXPANDED:
				panelLayout.setSlideState(SlideState.EXPANDED);
				panelLayout.setSlidingEnabled(false);
				break;
			case ANCHORED:
				float anchorPoint = getSavedAnchorPoint();
				panelLayout.setSlideState(SlideState.ANCHORED);
				panelLayout.setAnchorPoint(anchorPoint);
				panelLayout.setSlidingEnabled(true);
				break;
			case SLIDING:
			case COLLAPSED:
			default:
				panelLayout.setSlideState(SlideState.COLLAPSED);
				panelLayout.setAnchorPoint(PANEL_ANCHOR_POINT);
				panelLayout.setSlidingEnabled(true);
		}
		SharedPreferences prefs = getActivity().getSharedPreferences("RentServicePrefs", Context.MODE_PRIVATE);
		showingClusters = prefs.getBoolean("advancedSearchShowingClusters", false);
	}
	
	public void setupPanelClusterAnchorPoint() {
		// Example: a 1920 px screen with a 112 px action bar gives 1808; a 250 px cell plus 30 px
		// is 280, and 280 / 1808 is about 0.155. COMPLEX_UNIT_PX returns the value unchanged.
		int viewHeight = (int) (getResources().getDisplayMetrics().heightPixels - getResources().getDimension(R.dimen.abc_action_bar_default_height_material)); 
	    float uiListingCellDimen = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.listing_layout_cell_height) + 
	    		30.0f, getResources().getDisplayMetrics());
	    setPanelClusterAnchorPoint(uiListingCellDimen / viewHeight);
	}
	
	public void setPanelClusterAnchorPoint(float panelClusterAnchorPoint) {
		PANEL_CLUSTER_ANCHOR_POINT = panelClusterAnchorPoint;
	}
	
	/**
	 * Sorts the ui listings and updates the list, grid and map views with them
	 */
	public synchronized void loadUIListings(int option) {
		// Synchronized with refreshListings, so a sort and a service refresh do not interleave
		// their use of uiListings.
		SortOptionBuilder builder = SortOptionBuilder.getInstance(getActivity());
		// Animate only on a new sort option or if <= 25 items
		boolean animate = builder.isNewSortOption(getActivity(), option) || (uiListings.size() <= 25);
		ArrayList<UIListing> sortedUIListings = builder.sortUIListingsFromOption(uiListings);
		if (Features.getInstance(getActivity()).isFEATURE_PIN_BASED_QUERY()) {
			// With pin-based queries, entries that still require info are taken out of a copy of
			// uiListings and sent to the service; the list kept is that copy without them.
			ArrayList<UIListing> sortedNonRequestUIListings = (ArrayList<UIListing>) this.uiListings.clone();
			ArrayList<UIListing> requestUIListings = new ArrayList<UIListing>();
			for (UIListing uiListing : sortedUIListings) {
				if (uiListing.requiresInfo()) {
					requestUIListings.add(uiListing);
					sortedNonRequestUIListings.remove(uiListing);
				}
			}
			sortedUIListings = sortedNonRequestUIListings;
			if (requestUIListings.size() > 0) {
				// Shows a loading footer, plus a toast when nothing is left to display. The
				// fetched details come back as a ListingsOperation broadcast, which merges them
				// and calls this method again.
				listController.showLoadingFooter();
				if (getActivity() != null) {
					if (sortedUIListings.size() == 0) {
						RentToast.makeText(getActivity(), getString(R.string.loading_properties), RentToastStyle.INFO).show();
					}
					RentService rentService = ((BaseActivity)getActivity()).getRentService();
					if (rentService != null) {
						rentService.requestUIListings(requestUIListings);
					}
				}
			}
		}
		
		// Without animation, the list is rebuilt around the current cluster selection instead of
		// being replaced outright.
		if (animate) {
			listController.loadUIListings(animate, sortedUIListings);
		} else {
			listController.loadClusterUIListings(clusterUIListings, sortedUIListings);
		}
		mapController.loadUIListings(sortedUIListings);
		
		// With no results, an open panel is collapsed, and onPanelCollapsed then resets the menu;
		// otherwise the list menu item is disabled.
		if (sortedUIListings.size() == 0) {
			if (panelLayout.isExpanded() || panelLayout.isAnchored()) {
				panelLayout.collapsePane();
			} else {
				setListMenuOptionEnabled(false);
			}
		} else {
			setListMenuOptionEnabled(true);
		}
	}
	
	/**
	 * Both backup and restore do nothing while the map controller is null.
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
	 * Opens the list at the default anchor and disables the map until the panel collapses again.
	 */
	public void showListAction() {
		panelLayout.setAnchorPoint(PANEL_ANCHOR_POINT);
		panelLayout.expandPane(PANEL_ANCHOR_POINT);
		updateMenu(false);
		mapController.disableMap();
	}

	/**
	 * The menu switch happens in onPanelCollapsed, once the collapse is reported.
	 */
	public void showMapAction() {
		panelLayout.collapsePane();
		mapController.enableMap();
	}
	
	/**
	 * Map mode hides sort and shows the list item, enabled only when there are results; list mode
	 * shows sort and hides the list item.
	 */
	private void updateMenu(boolean mapEnabled) {
		if (searchMenu != null) {
			if (mapEnabled) {
				searchMenu.findItem(R.id.action_sort).setVisible(false);
				if (uiListings.size() == 0) {
					searchMenu.findItem(R.id.action_results_list).setEnabled(false);
				} else {
					searchMenu.findItem(R.id.action_results_list).setEnabled(true);
				}
				searchMenu.findItem(R.id.action_results_list).setVisible(true);
			} else {
				searchMenu.findItem(R.id.action_sort).setVisible(true);
				searchMenu.findItem(R.id.action_results_list).setVisible(false);
			}
			// Never shown
			searchMenu.findItem(R.id.action_results_map).setVisible(false);
		}
	}
	
	public void setListMenuOptionEnabled(boolean enabled) {
		if (searchMenu != null) {
			searchMenu.findItem(R.id.action_results_list).setEnabled(enabled);
		}
	}
	
	public void onMapSearch(int totalResults, boolean mapPan) {

		// A result count from a search the user did not start by panning offers the save-search
		// bar when that feature is on; every other case shows a plain info toast.
		if (Features.getInstance(getActivity()).isFEATURE_SAVE_SEARCH() && !mapPan) {
			saveSearchBarController.showToastBar(false, getString(R.string.properties_found, totalResults), "Save", R.drawable.icon_pdp_heart_unfav, null);
		} else {
			RentToast.makeText(getActivity(), getString(R.string.properties_found, totalResults), RentToastStyle.INFO).show();
		}
	}
	
	@Override
	public void onActionClick(Parcelable token) {
		saveSearchDialog = DataSourceFactory.createSaveSearchDialog(getActivity(), ((BaseActivity)getActivity()).getRentService());
		saveSearchDialog.setSaveSearchDialogListener(this);
		saveSearchDialog.create().show();
	}

	@Override
	public void onSaveAction() {
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter(SetSavedSearchOperation.class.getName()));
		hud = new AlertHUDView(getActivity(), "Saving search...");
		hud.show();
	}

	@Override
	public void onPanelSlide(View panel, float slideOffset) {
		if (!showingClusters) {
			updateMenu(false);
			if (uiListings.size() > 0) {
				panelLayout.setAnchorPoint(PANEL_ANCHOR_POINT);
			}
		}
	}

	@Override
	public void onPanelCollapsed(View panel) {
		updateMenu(true);
		showingClusters = false;
		panelLayout.setAnchorPoint(PANEL_ANCHOR_POINT);
		panelLayout.setSlidingEnabled(true);
        mapController.enableMap();
	}

	@Override
	public void onPanelExpanded(View panel) {
		updateMenu(false);
		showingClusters = false;
		panelLayout.setSlidingEnabled(false);
		mapController.disableMap();
	}

	@Override
	public void onPanelAnchored(View panel) {
		if (!showingClusters) {
			updateMenu(false);
			mapController.disableMap();
		}
		panelLayout.setSlidingEnabled(true);
	}

	@Override
	public void onInterceptListViewPanelTouchListener(MotionEvent ev) {
		panelLayout.setSlidingEnabled(true);
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int state) { }

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		int lastItem = firstVisibleItem + visibleItemCount;
		if(lastItem == totalItemCount) {
			if(lastListItemPosition != lastItem) { //to avoid multiple calls for last item
				lastListItemPosition = lastItem;
				RentService rentService = ((BaseActivity)getActivity()).getRentService();
				if (rentService != null && rentService.getSearchOperationBundle() != null
						&& rentService.getSearchOperationBundle().containsKey("uiListings")) {
					// Scans every listing in the service bundle, not just the visible ones;
					// details are requested for those that still require info, and the footer is
					// hidden when none do.
					ArrayList<UIListing> loadedUIListings = (ArrayList<UIListing>) rentService.getSearchOperationBundle().getParcelableArrayList("uiListings").clone();
					ArrayList<UIListing> requestUIListings = new ArrayList<UIListing>();
					for (UIListing uiListing : loadedUIListings) {
						if (uiListing.requiresInfo()) {
							requestUIListings.add(uiListing);
						}
					}
					if (requestUIListings.size() > 0) {
						rentService.requestUIListings(requestUIListings);
						if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							RentToast.makeText(getActivity(), getString(R.string.loading_properties_message), RentToastStyle.INFO).show();
						}
					} else {
						listController.hideLoadingFooter();
					}
				}
			}
		}
	}
	
	/**
	 * Stored as an enum ordinal, so the default 0 maps to the first SlideState constant and any
	 * reordering of the enum changes what saved values mean.
	 */
	private SlideState getSavedSlideState() {
		SharedPreferences prefs = getActivity().getSharedPreferences("RentServicePrefs", Context.MODE_PRIVATE);
		return SlideState.values()[prefs.getInt("advancedSearchSlideState", 0)];
	}

	private float getSavedAnchorPoint() {
		SharedPreferences prefs = getActivity().getSharedPreferences("RentServicePrefs", Context.MODE_PRIVATE);
		return prefs.getFloat("advancedSearchSlideAnchorPoint", 0);
	}
	
	/**
	 * SLIDING is saved as COLLAPSED, since a panel caught mid-slide has no resting state to
	 * restore.
	 */
	private void setSavedSlideState() {
		SlideState slideState = panelLayout.getSlideState();
		if (slideState == SlideState.SLIDING) {
			slideState = SlideState.COLLAPSED;
		}
		setSavedSlideState(slideState, showingClusters);
	}

	/**
	 * The anchor is read from panelLayout at save time, and commit writes synchronously before
	 * returning.
	 */
	private void setSavedSlideState(SlideState slideState, boolean showingClusters) {
		SharedPreferences prefs = getActivity().getSharedPreferences("RentServicePrefs", Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putFloat("advancedSearchSlideAnchorPoint", panelLayout.getAnchorPoint());
		editor.putInt("advancedSearchSlideState", slideState.ordinal());
		editor.putBoolean("advancedSearchShowingClusters", showingClusters);
		editor.commit();
	}
	
	/**
	 * Handles four actions: saved-search results, search results, map centering and listing
	 * details, each guarded by a null action check.
	 */
	public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
	    public void onReceive(Context context, Intent intent) {
			UIResponse uiResponse = intent.getParcelableExtra("response");
		    // Only acts while a save dialog is pending: it dismisses the HUD, releases the dialog,
		    // and when visible shows the status as an error or a success toast.
		    if (intent.getAction() != null && intent.getAction().equals(SetSavedSearchOperation.class.getName()) && saveSearchDialog != null) {
		    	if (hud != null && hud.isShowing()) {
		    		hud.dismiss();
		    	}
		    	saveSearchDialog.setSaveSearchDialogListener(null);
		    	saveSearchDialog = null;
		    	if (AdvancedSearchFragment.this.isVisible()) {
		    		if (uiResponse.getStatus() != null) {
		    			RentToast.makeText(AdvancedSearchFragment.this.getActivity(), uiResponse.getStatus(), RentToastStyle.ERROR).show();
		    		} else {
		    			RentToast.makeText(AdvancedSearchFragment.this.getActivity(), "Search Saved", RentToastStyle.INFO).show();
		    		}
		    	}
		    } else if (intent.getAction() != null && intent.getAction().equals(SearchOperation.class.getName())) {
		    	
		    	// A non-null status means the search failed; otherwise the listings are replaced
		    	// only while the fragment is visible.
		    	if (uiResponse.getStatus() != null) {
		    		RentToast.makeText(AdvancedSearchFragment.this.getActivity(), uiResponse.getStatus(), RentToastStyle.ERROR).show();
		    	} else {

		    		if (intent.hasExtra("uiListings") && AdvancedSearchFragment.this.isVisible()) {
		    			uiListings = (ArrayList<UIListing>) intent.getExtras().getParcelableArrayList("uiListings").clone();
		    			
		    			// Limit anchor point to a max of 3 cells
		    			int uiListingsSize = uiListings.size();
		    			// Example: 2 results with a cell fraction of 0.15 give 1.0 - 0.30 = 0.70,
		    			// less the header percentage when headers are on; 0 results or 3 or more
		    			// use 0.25.
		    			if(uiListingsSize < 3) {
		    				if (uiListingsSize > 0) {
		    					PANEL_ANCHOR_POINT = 1.0f - PANEL_CLUSTER_ANCHOR_POINT * uiListingsSize;
		    					if (Features.getInstance(getActivity()).isFEATURE_LIST_HEADERS()) {
		    						PANEL_ANCHOR_POINT = PANEL_ANCHOR_POINT - listController.getLayoutCellHeaderHeightPercentage();
		    			        }
		    				} else {
		    					PANEL_ANCHOR_POINT = ORIG_PANEL_ANCHOR_POINT;
		    				}
		    			} else {
		    				PANEL_ANCHOR_POINT = ORIG_PANEL_ANCHOR_POINT;
		    			}
		    			
		    			loadUIListings(SortOptionBuilder.getInstance(getActivity()).getCurrentSortOption());
		    		}
		    		if (intent.hasExtra("totalResults")) {
		    			// Passing whether the user panned the map lets onMapSearch offer
		    			// save-search only for searches the user did not start by panning.
		    			int totalSRPResults = ((Integer) intent.getExtras().get("totalResults")).intValue();
		    			onMapSearch(totalSRPResults, mapController.isUserDidPanMap());
		    		}
		    	}
		    } else if (intent.getAction() != null && intent.getAction().equals("CenterMapAction") && AdvancedSearchFragment.this.isVisible()) {
				mapController.centerMapAction(intent);
			
		    } else if (intent.getAction() != null && intent.getAction().equals(ListingsOperation.class.getName())) {
		    	if (uiResponse.getStatus() != null) {
		    		// Resets the bottom-of-list guard so the next scroll to the end requests
		    		// again.
		    		lastListItemPosition = -1;	// Refresh call at bottom of list view with an error message
		    		RentToast.makeText(AdvancedSearchFragment.this.getActivity(), 
		    				uiResponse.getStatus(), RentToastStyle.ERROR).show();
		    	} else if (intent.hasExtra("uiListings")) {
		    		if (uiListings == null) {
		    			uiListings = new ArrayList<UIListing>();
		    		}
		    		// Incoming listings are matched by indexOf: a match merges the new data into
		    		// the existing entry, and anything new is appended.
		    		ArrayList<UIListing> loadedUIListings = (ArrayList<UIListing>) intent.getExtras().getParcelableArrayList("uiListings").clone();
		    		for (UIListing uiListing : loadedUIListings) {
		    			int index = uiListings.indexOf(uiListing);
		    			if (index >= 0) {
							uiListings.get(index).mergeUIListing(uiListing);
						} else {
							uiListings.add(uiListing);
						}
		    		}
		    		// Reloads only while attached, since loadUIListings needs the activity for
		    		// sorting and feature checks.
		    		if (getActivity() != null) {
		    			loadUIListings(SortOptionBuilder.getInstance(getActivity()).getCurrentSortOption());
		    		}
		    	}
		    }
	    }
	};
	
	/**
	 * When the service binds while the fragment is added, the map controller is told and listings
	 * are pulled, covering a service that connects after onResume.
	 */
	@Override
	public void onRentServiceConnected() {
		super.onRentServiceConnected();
		if (isAdded()) {
			mapController.onRentServiceConnected();
			refreshListings();
		}
	}

}
