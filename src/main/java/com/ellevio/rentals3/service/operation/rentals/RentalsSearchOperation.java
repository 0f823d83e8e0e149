/*
 * Runs a paged rentals search and broadcasts the results one page at a time. main resets the
 * result lists and saves the request text under "lastSearch". The request and each page's request
 * then go through requestCompleted. There the reply is parsed, paid and free listings are split,
 * spotlights and map-centering data are gathered on page 1, search hit counts may be recorded, and
 * the page's listings are broadcast. While page*25 does not exceed the record count, the page
 * number is raised and performRequest runs again. After the last page, free listings are appended
 * and completeOperation sends the final broadcast. This class clears the lists only in main, so
 * they build up across pages.
 */
package com.ellevio.rentals3.service.operation.rentals;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.common.delegate.RentServiceDelegate;
import com.common.model.ui.UIListing;
import com.common.service.operation.SearchOperation;
import com.common.util.ValidationManager;
import com.ellevio.rentals3.factory.RentalsUIListingFactory;
import com.ellevio.rentals3.model.rentals.RentalsListingModel;
import com.ellevio.rentals3.model.rentals.RentalsRequestModel;
import com.ellevio.rentals3.model.rentals.RentalsResponseModel;
import com.ellevio.rentals3.util.RentalsServerUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RentalsSearchOperation extends RentalsBaseOperation implements SearchOperation {
	
	private ArrayList<UIListing> uiListings;
	private ArrayList<UIListing> spotlights;
	private UIListing spotlighted;
	private RentalsRequestModel request;
	/**
	 * Hit counts are recorded only when this is set true, and then only for page 1 with a
	 * non-empty query.
	 */
	private boolean updateSearchHitCount = false;
	private int totalResults;
	/**
	 * A map supplied through setAddressMap is used as it is instead of being built from the first
	 * listing. It needs a "type" key, because the zoom step calls equals on that value.
	 */
	private Map addressMap;
	private boolean shouldCenterMap;
	private ArrayList<UIListing> freeUIListings;
	private Bundle centerMapActionBundle;
	
	public RentalsSearchOperation(Context context) {
		super(context);
	}
	
	@Override
	public void main() {
		uiListings = new ArrayList<UIListing>();
		freeUIListings = new ArrayList<UIListing>();
		spotlights = new ArrayList<UIListing>();
		if (request != null) {
			// The request text is saved before the fetch starts, and only when a request is
			// present.
			SharedPreferences.Editor editor = getSharedPreferences().edit();
			editor.putString("lastSearch", request.toString());
			editor.apply();
		}
		super.main();
	}
	
	@Override
	public boolean isCacheable(){
		// Caching is left to the base class only when a request exists and asks for its response
		// to be cached. Otherwise it is refused.
		if ((request!=null && request.shouldCacheResponse())){
			return super.isCacheable();
		} else {
			return false;
		}
	}
	
	@Override
	public String getRequestBody() {
		return null;
	}

	@Override
	public METHOD_TYPE getRequestMethod() {
		return METHOD_TYPE.GET;
	}

	@Override
	public Map<String, String> getRequestMessageHeaders() {
		return null;
	}

	@Override
	public String getRequestContentType() {
		return null;
	}
	
	@Override
	public String getUrlRequest() {
		// This needs a request set through setRequest. A null request throws here.
		return RentalsServerUrls.SEARCH_SERVICE_URL + request.toQuery();
	}

	@Override
	public Object getRequest() {
		return request;
	}

	@Override
	public void setRequest(Object operationRequest) {
		// A request of any other type is ignored, and the previous request is kept.
		if (operationRequest instanceof RentalsRequestModel) {
			request = (RentalsRequestModel) operationRequest;
		}
	}
	
	@Override
	public void setDeviceParams(String deviceId, String deviceUa) {
	}
	
	@Override
	public void requestCompleted(Object operationResponse) {
		RentalsResponseModel responseModel;
		RentalsRequestModel request = (RentalsRequestModel) getRequest();
		// A null, non-String or unparseable reply falls back to a no-argument RentalsResponseModel
		// instead of failing the operation.
		if (operationResponse != null && operationResponse instanceof String) {
			try {
				responseModel = new RentalsResponseModel((String) operationResponse);
			} catch (Throwable ex) {
				responseModel = new RentalsResponseModel();
			}
		} else {
			responseModel = new RentalsResponseModel();
		}
		totalResults = responseModel.recordCount;
		// These steps run only on the first page. They set the "shouldResetForNewSearch" flag and
		// build the single spotlighted listing and the spotlight list, each marked as a spotlight.
		if (request.page == 1) {
			SharedPreferences.Editor editor = getSharedPreferences().edit();
			editor.putBoolean("shouldResetForNewSearch", true);
			editor.apply();
			if (responseModel.spotlighted != null) {
				spotlighted = new UIListing();
				RentalsUIListingFactory.setupRentalsListing(spotlighted, responseModel.spotlighted);
				spotlighted.setIsSpotlight(true);
			}
			if (responseModel.spotlights != null) {
				for (RentalsListingModel spotlightModel: responseModel.spotlights) {
					UIListing spotlightListing = new UIListing();
					RentalsUIListingFactory.setupRentalsListing(spotlightListing, spotlightModel);
					spotlightListing.setIsSpotlight(true);
					spotlights.add(spotlightListing);
				}
			}
		}
		// Free listings are kept apart and added only after the last page. That keeps paid
		// listings first, and it means each per-page broadcast carries only paid listings.
		for (RentalsListingModel listingModel: responseModel.listings) {
			UIListing listing = new UIListing();
			RentalsUIListingFactory.setupRentalsListing(listing, listingModel);
			if (listing.isFreeListing()) {
				freeUIListings.add(listing);
			} else {
				uiListings.add(listing);
			}
		}
		// The centering map is built from the first paid listing. If the query is not a
		// latitude/longitude pair, the query text becomes the name. Otherwise the name is built as
		// "City, ST zip" from the listing.
		if (request.page == 1 && shouldCenterMap) {
			if (addressMap == null && uiListings.size() > 0) {
				UIListing listing = uiListings.get(0);
				String query = request.query;
				if (!ValidationManager.isLatLong(query)) {
					addressMap = new HashMap();
					addressMap.put("lat", listing.getLatitude());
					addressMap.put("lon", listing.getLongitude());
					addressMap.put("detailedName", query);
					addressMap.put("name", query);
					addressMap.put("zip", listing.getZip());
					addressMap.put("type", 4);
				} else {
					addressMap = new HashMap();
					addressMap.put("lat", listing.getLatitude());
					addressMap.put("lon", listing.getLongitude());
					addressMap.put("detailedName", listing.getCity() + ", " + listing.getState() + " " + listing.getZip());
					addressMap.put("name", listing.getCity() + ", " + listing.getState() + " " + listing.getZip());
					addressMap.put("zip", listing.getZip());
					addressMap.put("type", 4);
				}
			}
			if (addressMap != null) {
				// With type 4, the zoom is chosen from the name. A valid zip alone gives 12, and a
				// name ending in a valid five-character zip, such as "Austin, TX 78701", gives 14.
				// Anything else gives 10. Any other type gets 12.
				if (addressMap.get("type").equals(new Integer(4))) {
					String str = (String) addressMap.get("detailedName");
					RentServiceDelegate.setLastSearchLocation(str);
					if (ValidationManager.isValidZip(str) == true) {
						addressMap.put("zoom", 12);
					} else if (str.length() > 5 && ValidationManager.isValidZip(str.substring(str.length() - 5)) == true) {
						addressMap.put("zoom", 14);
					} else {
						addressMap.put("zoom", 10);
					}
				} else {
					addressMap.put("zoom", 12);
				}
				Intent i = new Intent("CenterMapAction");
				Iterator keyIterator = addressMap.keySet().iterator();
				while (keyIterator.hasNext()) {
					String key = (String) keyIterator.next();
					// Each value is turned into a String, so the zoom 12 travels as "12". The
					// extras bundle is kept and added to later broadcasts.
					i.putExtra(key, String.valueOf(addressMap.get(key)));
				}
				centerMapActionBundle = i.getExtras();
				sendBroadcast(i);
			}
		} else if (uiListings.size() > 0) {
			// On later pages, or when centering is off, the last search location is built from the
			// first paid listing's city, state and zip.
			UIListing listing = uiListings.get(0);
			RentServiceDelegate.setLastSearchLocation(listing.getCity() + ", " + listing.getState() + " " + listing.getZip());
		}
		if (request.page == 1 && updateSearchHitCount && request.query != null && request.query.length() > 0) {
			String query = request.query;
			boolean isLatLong = false;
			// Coordinates are detected as exactly two comma-separated parts that both parse as
			// doubles, for example "30.2,-97.7". Such queries record no hit count.
			String[] queryParts = query.split(",");
			if (queryParts.length == 2) {
				try {
					Double.parseDouble(queryParts[0]);
					Double.parseDouble(queryParts[1]);
					isLatLong = true;
				} catch (Throwable ex) {
				}
			}
			if (isLatLong == false) {
				if (getUIListings().isEmpty() == true) {
					// An empty result still records the query, with zero coordinates and a zero
					// zip.
					getSearchManager().updateHitCount(query, 0.0, 0.0, 0);
				} else {
					UIListing listing = getUIListings().get(0);
					// Only the first five characters of the zip are parsed, leading zeros drop, e.g.
					// "02134" becomes 2134, and a zip that does not parse counts as 0.
					int zip = 0;
					try {
						String zipText = listing.getZip().trim();
						zip = Integer.parseInt(zipText.length() > 5 ? zipText.substring(0, 5) : zipText);
					} catch (Throwable ex) {
					}
					getSearchManager().updateHitCount(query, listing.getLatitude(), listing.getLongitude(), zip);
				}
			}
		}
		if (totalResults != responseModel.recordCount) {
			totalResults = responseModel.recordCount;
		}
		// Each page is broadcast with the listings collected so far. totalResults is added only on
		// page 1, and the centering extras are added once they exist.
		Intent returnIntent = new Intent(getIntentAction());
		returnIntent.putExtra("uiListings", getUIListings());
		if (request.page == 1) {
			returnIntent.putExtra("totalResults", getTotalResults());
		}
		if (centerMapActionBundle != null) {
			returnIntent.putExtras(centerMapActionBundle);
		}
		sendBroadcast(returnIntent);
		
		// Pages hold 25 results; keep fetching while more remain.
		if (request.page*25 <= responseModel.recordCount) {
			// The page number is raised on the shared request object before fetching again. With
			// 60 records, pages 1 and 2 fetch more (25 and 50 are both at most 60), and page 3
			// stops (75 > 60). A count of exactly 50 still fetches page 3.
			request.page++;
			performRequest();
		} else {
			uiListings.addAll(freeUIListings);
			completeOperation();
		}		
	}
		
	@Override
	public void setShouldCenterMap(boolean shouldCenterMap) {
		this.shouldCenterMap = shouldCenterMap;
	}
	
	@Override
	public ArrayList<UIListing> getUIListings() {
		return uiListings;
	}
	
	public ArrayList<UIListing> getSpotlights() {
		return spotlights;
	}
	
	public UIListing getSpotlighted() {
		return spotlighted;
	}
	
	@Override
	public int getTotalResults() {
		return totalResults;
	}
	
	public void setTotalResults(int totalResults) {
		this.totalResults = totalResults;
	}
	
	public Map getAddressMap() {
		return addressMap;
	}
	
	public void setAddressMap(Map addressMap) {
		this.addressMap = addressMap;
	}

	public boolean isFilterPropertiesWithPhotos() {
		return false;
	}
	
	public Bundle getCenterMapActionBundle() {
		return centerMapActionBundle;
	}
	
	@Override
	public void setUpdateSearchHitCount(boolean updateSearchHitCount) {
		this.updateSearchHitCount = updateSearchHitCount;
	}
	
	@Override
	public String getIntentAction() {
		return SearchOperation.class.getName();
	}

	@Override
	public void completeOperation() {
		// The final broadcast uses the same action as the per-page ones. It carries the full list
		// with free listings appended, plus the spotlights and the spotlighted listing, but no
		// totalResults.
		super.completeOperation();
		Intent returnIntent = new Intent(getIntentAction());
		returnIntent.putExtra("uiListings", getUIListings());
		returnIntent.putExtra("spotlights", getSpotlights());
		returnIntent.putExtra("spotlighted", getSpotlighted());
		if (getCenterMapActionBundle() != null) {
			returnIntent.putExtras(getCenterMapActionBundle());
		}
		sendBroadcast(returnIntent);
	}
	
}
