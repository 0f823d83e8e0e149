/*
 * Drives the search map. It records each camera position in the rent service's search bundle and
 * reloads properties when the user has panned far enough from the current results. It also keeps
 * the action bar title set to a city and state found by a delayed reverse-geocode lookup. The
 * userDidPanMap flag separates user moves from programmatic ones: refreshListings, centerMapAction
 * and cluster clicks clear it, so the next camera change only sets it instead of reloading.
 * Lookups are debounced through a handler created in onResume, and their results arrive by a local
 * broadcast received between onResume and onPause.
 */
package com.common.fragment.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.common.R;
import com.common.activity.BaseActivity;
import com.common.delegate.RentServiceDelegate;
import com.common.factory.DataSourceFactory;
import com.common.factory.UISearchTemplateFactory;
import com.common.fragment.BaseFragment;
import com.common.model.ui.UIListing;
import com.common.model.ui.UIResponse;
import com.common.model.ui.UISearchTemplate;
import com.common.service.RentService;
import com.common.service.operation.SearchLookupOperation;
import com.common.service.search.SearchLocation;
import com.common.service.search.SearchManager;
import com.common.util.Features;
import com.common.util.search.BaseMapController;
import com.common.widget.RentToast;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.clustering.Cluster;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchMapController extends BaseMapController {

	// used to bypass calling loadProperties when user moves map
	private boolean userDidPanMap;
	/**
	 * Latest search template, re-read from the service's templates bundle before each reload or
	 * title update.
	 */
	private UISearchTemplate uiSearchTemplate;
	/**
	 * Created in onResume; onPause cancels any pending lookup on it.
	 */
	private Handler reverseGeocodeCallback;
	/**
	 * Milliseconds the map must stay still before a reverse-geocode lookup is sent.
	 */
	private final int DELAY_FOR_REVERSE_GEOCODE = 1500;
	private Runnable reverseGeocodeRunnable;
	/**
	 * Zoom at the last camera change, starting at 0, so analytics are sent only when the zoom
	 * differs.
	 */
	private float previousZoomlevel;

	public SearchMapController(BaseFragment fragment, boolean shouldSetClusterClickDelegate) {
		super(fragment, shouldSetClusterClickDelegate);
		userDidPanMap = false;
	}

	@Override
	public void onResume() {
		super.onResume();

		reverseGeocodeCallback = new Handler();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(SearchLookupOperation.class.getName());
		LocalBroadcastManager.getInstance(getFragment().getActivity()).registerReceiver(mMessageReceiver, intentFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getFragment().getActivity()).unregisterReceiver(mMessageReceiver);
		reverseGeocodeCallback.removeCallbacks(reverseGeocodeRunnable);
	}

	/**
	 * When the list changed, it shows the new listings and clears the pan flag so the resulting
	 * camera move does not reload. It then returns the camera to the position stored in the search
	 * bundle. An empty result clears the map in either branch.
	 */
	public void refreshListings(boolean refreshListings, ArrayList<UIListing> uiListings) {
		if (refreshListings) {
			userDidPanMap = false;

			loadUIListings(uiListings);
			if (getClusterAdapter() != null && getClusterAdapter().getMap() != null) {
				RentService rentService = ((BaseActivity) getFragment().getActivity()).getRentService();
				// Lat, lon and zoom are stored as strings by onCameraChange, so they are parsed
				// back here.
				if (rentService.getSearchOperationBundle().get("lat") != null && rentService.getSearchOperationBundle().get("lon") != null && rentService.getSearchOperationBundle().get("zoom") != null) {
					Double lat = Double.valueOf((String) rentService.getSearchOperationBundle().get("lat"));
					Double lon = Double.valueOf((String) rentService.getSearchOperationBundle().get("lon"));
					Float zoom = Float.valueOf((String) rentService.getSearchOperationBundle().get("zoom"));
					getClusterAdapter().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoom));
				}
			}

			if (uiListings.isEmpty()) {
				clearMap();
			}
		} else {
			if (uiListings != null && uiListings.isEmpty()) {
				clearMap();
			}
		}
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

		if (previousZoomlevel != cameraPosition.zoom) {
			previousZoomlevel = cameraPosition.zoom;
			if (getFragment().getActivity() instanceof BaseActivity) {
				((BaseActivity) getFragment().getActivity()).sendZoomAnalytics(cameraPosition.zoom);
			}
		}

		RentService rentService = null;
		if (getFragment().getActivity() != null) {
			rentService = ((BaseActivity) getFragment().getActivity()).getRentService();

			// Stores the camera as strings so refreshListings and onRentServiceConnected can
			// restore it later.
			if (rentService != null && rentService.getSearchOperationBundle() != null) {
				Bundle searchOperationBundle = rentService.getSearchOperationBundle();
				searchOperationBundle.putString("lat", String.valueOf(cameraPosition.target.latitude));
				searchOperationBundle.putString("lon", String.valueOf(cameraPosition.target.longitude));
				searchOperationBundle.putString("zoom", String.valueOf(cameraPosition.zoom));
			}
		}

		if (userDidPanMap) {
			LatLng centerCoordinate = cameraPosition.target;
			LatLng searchCenterLocation = null;
			double distanceInMiles = 0d;

			if (rentService != null && rentService.getGetSearchTemplatesOperationBundle() != null) {
				uiSearchTemplate = rentService.getGetSearchTemplatesOperationBundle().getParcelable("uiSearchTemplate");

				if (uiSearchTemplate != null && getClusterManager() != null) {

					if (getUiListings() != null && getUiListings().size() > 0) {
						// The first listing's position serves as the center of the current
						// results.
						searchCenterLocation = getUiListings().get(0).getPosition();

						float[] results = new float[3];
						Location.distanceBetween(centerCoordinate.latitude, centerCoordinate.longitude, searchCenterLocation.latitude, searchCenterLocation.longitude, results);
						// Converts meters to miles, e.g. 3000 m gives about 1.86 miles. A NaN
						// distance is replaced by the threshold itself, so it still counts as far
						// enough to reload.
						if (java.lang.Double.isNaN(results[0] * 0.000621371)) {
							distanceInMiles = rentService.getDefaultPanningRadiusThreshold();
						} else {
							distanceInMiles = results[0] * 0.000621371;
						}
					}

					// Every user camera change restarts the lookup timer, whether or not
					// properties are reloaded.
					reverseGeocodeAtLocation(centerCoordinate);

					// Reloads when the pan reached the threshold or there were no listings to
					// measure from.
					if (distanceInMiles >= rentService.getDefaultPanningRadiusThreshold() || searchCenterLocation == null) {
						if (getFragment().getActivity() instanceof BaseActivity) {
							if (Features.getInstance(getFragment().getActivity()).isFEATURE_PIN_BASED_QUERY()) {
								VisibleRegion region = getClusterManager().getMap().getProjection().getVisibleRegion();
								// At zoom 10 or more the query uses the visible bounds. Below
								// that, pins are cleared, the stored listings are dropped and the
								// user is asked to zoom in.
								if (cameraPosition.zoom >= 10f) {
									rentService.loadPropertiesByUISearchTemplate(uiSearchTemplate, region.latLngBounds.northeast, region.latLngBounds.southwest, false);
								} else {
									getClusterManager().clearItems();
									getClusterManager().cluster();
									if (rentService.getSearchOperationBundle() != null) {
										// Without this key the list fragment's refresh skips the
										// bundle until new results arrive.
										rentService.getSearchOperationBundle().remove("uiListings");
									}
									RentToast.makeText(getFragment().getActivity(), getFragment().getString(R.string.zoom_in_message), RentToast.RentToastStyle.INFO).show();
								}
							} else {
								// Without pin-based querying the reload is by center point, and at
								// zoom 14 or more a zoom-out hint is shown.
								rentService.loadPropertiesByUISearchTemplate(uiSearchTemplate, centerCoordinate.latitude, centerCoordinate.longitude, false);
								if (cameraPosition.zoom >= 14f) {
									RentToast.makeText(getFragment().getActivity(), getFragment().getString(R.string.zoom_out_message), RentToast.RentToastStyle.INFO).show();
								}
							}
						}
					}
				}
			}
		} else {
			// The first camera change after the flag is cleared only sets it, so programmatic
			// moves do not trigger a reload.
			userDidPanMap = true;
		}
	}

	@Override
	public void onClusterClick(Cluster<UIListing> cluster) {
		super.onClusterClick(cluster);
		// The camera move caused by a cluster click should not count as a pan.
		userDidPanMap = false;
	}

	/**
	 * Cancels any pending lookup before posting a new one, so only the center reached after 1500
	 * ms without camera changes is looked up.
	 */
	private synchronized void reverseGeocodeAtLocation(final LatLng centerCoordinate) {
		reverseGeocodeCallback.removeCallbacks(reverseGeocodeRunnable);
		reverseGeocodeRunnable = new Runnable() {
			@Override
			public void run() {
				String coordinate = centerCoordinate.latitude + "," + centerCoordinate.longitude;
				BaseActivity activity = (BaseActivity) getFragment().getActivity();
				if (activity != null) {
					RentService rentService = activity.getRentService();
					if (rentService != null) {
						rentService.loadSearchLookup(coordinate, 2);
					}
				}
			}
		};
		reverseGeocodeCallback.postDelayed(reverseGeocodeRunnable, DELAY_FOR_REVERSE_GEOCODE);
	}

	/**
	 * Returns the city/state from the first detail name that yields a match different from name,
	 * or name itself when none does. A matching item from an external source is renamed to the
	 * match and saved to the search location store.
	 */
	private String matchCityStates(ArrayList<SearchLocation> searchItems, String name) {
		String businessName = name;
		for (SearchLocation detail : searchItems) {
			String detailName = detail.getDetailName();
			businessName = matchCityState(detailName, name);
			if (!businessName.equals(name)) {
				if (detail.isExternal()) {
					detail.setDetailName(businessName);
					addSearchLocationToDatabase(detail);
				}
				break;
			}
		}
		return businessName;
	}

	/**
	 * Falls back to the detail name itself when it holds no city/state.
	 */
	private String matchCityState(String detailName) {
		return matchCityState(detailName, detailName);
	}

	/**
	 * Finds the first run of letters, apostrophes and spaces followed by a comma, a space and two
	 * capitals. For example, "Springfield, IL 62701" gives "Springfield, IL". Without a match the
	 * name argument is returned.
	 */
	private String matchCityState(String detailName, String name) {
		String businessName = name;
		// pattern to find a location with format City Name, 2 Letter state
		Pattern p = Pattern.compile("([A-Za-z'\\s]+,\\s[A-Z]{2})");
		Matcher m = p.matcher(detailName);
		if (m.find()) {
			businessName = m.group(0).trim();
		}
		return businessName;
	}

	/**
	 * Applies only successful lookup results, with the default search title as the fallback name.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() != null && intent.getAction().equals(SearchLookupOperation.class.getName())) {
				UIResponse uiResponse = (UIResponse) intent.getParcelableExtra("response");

				if (uiResponse.getStatus() == null) {
					if (intent.hasExtra("searchItems")) {
						ArrayList<SearchLocation> searchItems = (ArrayList<SearchLocation>) intent.getExtras().getSerializable("searchItems");
						if (searchItems != null && getFragment().getActivity() != null) {
							// use the first item that matches a city/state
							String name = matchCityStates(searchItems, getFragment().getString(R.string.search_fragment_title));
							onMapSearchLookup(name);
						}
					}
				}
			}
		}
	};

	private void addSearchLocationToDatabase(SearchLocation details) {
		SearchManager.getInstance().addOrUpdateSearchLocation(details.getDetailName(), details.getType(), details.getLat(), details.getLng(), details.getZip(), 0);
	}

	/**
	 * Moves the camera to the lat, lon and zoom strings in the intent's extras. It then titles the
	 * action bar with the city/state of the detailed name and uses the active filter text as
	 * subtitle. Nothing happens without a cluster manager.
	 */
	public void centerMapAction(Intent data) {
		Double lat = Double.valueOf((String) data.getExtras().get("lat"));
		Double lon = Double.valueOf((String) data.getExtras().get("lon"));
		Float zoom = Float.valueOf((String) data.getExtras().get("zoom"));
		String detailedName = (String) data.getExtras().get("detailedName");

		if (getClusterManager() != null) {
			// Clearing the pan flag before animating keeps this move from triggering a reload.
			userDidPanMap = false;
			getClusterAdapter().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoom));

			if (getFragment().getActivity() instanceof BaseActivity) {
				// Stays empty when no templates bundle exists, leaving the subtitle blank.
				String filter = "";
				RentService service = ((BaseActivity) getFragment().getActivity()).getRentService();
				if (service != null && service.getGetSearchTemplatesOperationBundle() != null) {
					uiSearchTemplate = service.getGetSearchTemplatesOperationBundle().getParcelable("uiSearchTemplate");
					UISearchTemplateFactory factory = DataSourceFactory.createUISearchTemplateFactory(uiSearchTemplate);
					filter = factory.createFilterText(getFragment().getActivity().getApplicationContext());
				}

				onMapCenter(matchCityState(detailedName), filter);
			}
		}
	}

	/**
	 * Zooms to whatever cluster items remain, then resets the action bar to the search title with
	 * no subtitle.
	 */
	private void clearMap() {
		if (getClusterManager() != null && getClusterManager().getMap() != null) {
			getClusterManager().zoomToClusterItems();
		}

		((BaseActivity) getFragment().getActivity()).getSupportActionBar().setTitle(getFragment().getResources().getString(R.string.action_search));
		((BaseActivity) getFragment().getActivity()).getSupportActionBar().setSubtitle(null);
	}

	public void onMapSearchLookup(String name) {
		// Records the name as the last search location even when empty; only the title falls back
		// to the default search title.
		RentServiceDelegate.setLastSearchLocation(name);
		String title = name != null && name.length() > 0 ? name : getFragment().getString(R.string.search_fragment_title);
		((BaseActivity) getFragment().getActivity()).getSupportActionBar().setTitle(title);
	}

	/**
	 * Same title fallback as onMapSearchLookup, with the filter text as subtitle.
	 */
	public void onMapCenter(String name, String filter) {
		String title = name != null && name.length() > 0 ? name : getFragment().getString(R.string.search_fragment_title);
		((BaseActivity) getFragment().getActivity()).getSupportActionBar().setTitle(title);
		((BaseActivity) getFragment().getActivity()).getSupportActionBar().setSubtitle(filter);
	}

	/**
	 * Restores the camera and title saved in the service bundles after the service connects.
	 */
	public void onRentServiceConnected() {
		RentService service = ((BaseActivity) getFragment().getActivity()).getRentService();
		Bundle searchOperationBundle = service.getSearchOperationBundle();
		if (searchOperationBundle != null) {

			// Zero is the default for a missing key, and the camera moves only when both
			// coordinates are nonzero.
			Double lat = 0.0d;
			Double lon = 0.0d;
			Float zoom = new Float(0.0f);
			if (searchOperationBundle.get("lat") != null) {
				lat = Double.valueOf((String) searchOperationBundle.get("lat"));
			}
			if (searchOperationBundle.get("lon") != null) {
				lon = Double.valueOf((String) searchOperationBundle.get("lon"));
			}
			if (searchOperationBundle.get("zoom") != null) {
				zoom = Float.valueOf((String) searchOperationBundle.get("zoom"));
			}

			String detailedName = searchOperationBundle.getString("detailedName");

			if (lat != 0.0d && lon != 0.0d && getClusterAdapter() != null && getClusterManager() != null && getClusterManager().getMap() != null) {
				// Map initialization or camera errors are logged rather than thrown, so the title
				// can still be restored below.
				try {
					MapsInitializer.initialize(getFragment().getActivity());
					getClusterAdapter().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoom));
					getClusterManager().applyDefaultMapType(getFragment().getActivity());
				} catch (Throwable t) {
					Log.e(this.getClass().getName(), "Have GoogleMap but then error", t);
				}
			}

			// The title is restored only when both a detailed name and the templates bundle are
			// present.
			if (service.getGetSearchTemplatesOperationBundle() != null && detailedName != null) {

				uiSearchTemplate = service.getGetSearchTemplatesOperationBundle().getParcelable("uiSearchTemplate");
				UISearchTemplateFactory factory = DataSourceFactory.createUISearchTemplateFactory(uiSearchTemplate);
				String filterText = factory.createFilterText(getFragment().getActivity().getApplicationContext());
				onMapCenter(matchCityState(detailedName), filterText);
			}
		}
	}

	/**
	 * True when the next camera change will be treated as a user pan.
	 */
	public boolean isUserDidPanMap() {
		return userDidPanMap;
	}
}
