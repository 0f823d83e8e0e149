/*
 * Turns each RentService request into a Rentals operation, dispatches it, and records it in
 * getRunningOperations under an action name. A later search can then be cancelled by that name
 * before the next one starts. A local broadcast receiver, registered in onCreate and removed in
 * onDestroy, collects the operations' results. Search pages merge into one bundle, templates
 * replace theirs, and badges merge and then refresh the geofences. Any favorite, view, call or
 * e-mail broadcast starts a fresh read of My Rentals. Searches start from a template, a point, a
 * location or the last saved search. Lead form contact details share the preferences file with the
 * last search, under their own keys.
 */
package com.ellevio.rentals3.delegate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.common.delegate.RentServiceDelegate;
import com.common.factory.DataSourceFactory;
import com.common.model.ui.UIListing;
import com.common.model.ui.UIResponse;
import com.common.model.ui.UISearchTemplate;
import com.common.service.operation.GetListingBadgesOperation;
import com.common.service.operation.GetSearchTemplatesOperation;
import com.common.service.operation.ListingsOperation;
import com.common.service.operation.Operation;
import com.common.service.operation.SearchOperation;
import com.ellevio.rentals3.model.rentals.RentalsRequestModel;
import com.ellevio.rentals3.model.rentals.data.MyRentalsManager;
import com.ellevio.rentals3.service.operation.rentals.RentalsCheckAvailabilityOperation;
import com.ellevio.rentals3.service.operation.rentals.RentalsGetListingBadgesOperation;
import com.ellevio.rentals3.service.operation.rentals.RentalsGetListingDetailsOperation;
import com.ellevio.rentals3.service.operation.rentals.RentalsGetSearchTemplatesOperation;
import com.ellevio.rentals3.service.operation.rentals.RentalsSearchOperation;
import com.ellevio.rentals3.service.operation.rentals.RentalsSetCalledOperation;
import com.ellevio.rentals3.service.operation.rentals.RentalsSetEmailedOperation;
import com.ellevio.rentals3.service.operation.rentals.RentalsSetFavoriteOperation;
import com.ellevio.rentals3.service.operation.rentals.RentalsSetViewedOperation;
import com.ellevio.rentals3.util.RentalsServerUrls;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Runs the Rentals operations for RentService and keeps what the search, template and My Rentals
 * broadcasts carry, so that screens opened later find the latest results in the service's bundles.
 */
public class RentalsRentServiceDelegate extends RentServiceDelegate {
    private static final String TAG = RentalsRentServiceDelegate.class.getName();
    private static final String APPS_FLYER_KEY = "YOUR_APPSFLYER_KEY";
    /**
     * Keys of the lead form's contact details in PREFS_FILE, alongside the "lastSearch" entry that
     * getLastSearch reads.
     */
    private static final String LEAD_EMAIL = "leadFormEmail";
    private static final String LEAD_FIRST_NAME = "leadFormFirstName";
    private static final String LEAD_LAST_NAME = "leadFormLastName";
    private static final String LEAD_PHONE = "leadFormPhone";

    /**
     * Keeps each result where the base class holds it, choosing the branch by the intent's action.
     * onCreate registers only seven actions, so the final else is reached only by the four My
     * Rentals update actions.
     */
    private final BroadcastReceiver bundleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (SearchOperation.class.getName().equals(intent.getAction())) {
                // The first page carries the total and starts the search's bundle; later pages
                // bring their listings so far.
                if (getSearchOperationBundle() == null || extras.containsKey("totalResults")) {
                    setSearchOperationBundle(new Bundle());
                }
                // putAll replaces any key a later page also carries with the new value. Keys that
                // only the first page brings, such as totalResults, stay in the bundle.
                getSearchOperationBundle().putAll(extras);
            } else if (GetSearchTemplatesOperation.class.getName().equals(intent.getAction())) {
                setGetSearchTemplatesOperationBundle(extras);
            } else if (GetListingBadgesOperation.class.getName().equals(intent.getAction())) {
                // Merged rather than replaced, so keys from an earlier badge read that the new one
                // lacks survive. A new bundle is made only the first time.
                Bundle badges = getGetListingBadgesOperationBundle() == null ? new Bundle() : getGetListingBadgesOperationBundle();
                badges.putAll(extras);
                setGetListingBadgesOperationBundle(badges);
                // The favorites may have changed, and the geofences go around them.
                updateGeofences();
            } else {
                // A favorite, view, call or e-mail changed My Rentals.
                loadMyPropertiesData();
            }
        }
    };

    public RentalsRentServiceDelegate() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every action is an operation's class name, the same string the receiver compares
        // against. Badges arrive under the GetListingBadgesOperation name, not under the Rentals
        // subclass.
        IntentFilter filter = new IntentFilter(SearchOperation.class.getName());
        filter.addAction(GetSearchTemplatesOperation.class.getName());
        filter.addAction(GetListingBadgesOperation.class.getName());
        filter.addAction(RentalsSetFavoriteOperation.class.getName());
        filter.addAction(RentalsSetViewedOperation.class.getName());
        filter.addAction(RentalsSetCalledOperation.class.getName());
        filter.addAction(RentalsSetEmailedOperation.class.getName());
        // Registered with the local manager, so only broadcasts sent through LocalBroadcastManager
        // reach the receiver.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(bundleReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // The reverse of onCreate: the receiver is removed before the base class shuts down.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(bundleReceiver);
        super.onDestroy();
    }

    @Override
    public String getAppsFlyerLibKey() {
        return APPS_FLYER_KEY;
    }

    /** Called when an activity binds the service, before any request: the server URLs are set here. */
    @Override
    public synchronized void loadConfiguration() {
        // The returned instance is not kept; only the call is needed.
        RentalsServerUrls.getInstance(getContext());
        // Reads My Rentals once at start, so the badges bundle and the geofences are in place
        // before a screen asks for them.
        loadMyPropertiesData();
    }

    /**************************************** SEARCH ****************************************/

    private RentalsRequestModel createSearchRequest(UISearchTemplate searchTemplate) {
        // The cast expects the factory to build a RentalsRequestModel for any template it is
        // given.
        return (RentalsRequestModel) DataSourceFactory.createUISearchTemplateFactory(searchTemplate).createSearchRequest(getContext());
    }

    /**
     * Every search path ends here, so the running search is always cancelled before a new one is
     * dispatched. The two flags are passed to the operation unchanged.
     */
    private void search(RentalsRequestModel request, boolean shouldCenterMap, boolean updateSearchHitCount) {
        cancelSearchOperations();
        RentalsSearchOperation operation = new RentalsSearchOperation(getContext());
        operation.setRequest(request);
        operation.setShouldCenterMap(shouldCenterMap);
        operation.setUpdateSearchHitCount(updateSearchHitCount);
        dispatch(SearchOperation.class.getName(), operation);
    }

    /**
     * Dispatches first, then records the operation under name, replacing any earlier operation
     * stored under that name. Searches are stored under SearchOperation's class name, the same
     * name cancelSearchOperations passes to cancelRunningOperation.
     */
    private void dispatch(String name, Operation operation) {
        dispatchOperation(operation);
        getRunningOperations().put(name, operation);
    }

    @Override
    public synchronized void cancelSearchOperations() {
        cancelRunningOperation(SearchOperation.class.getName());
    }

    @Override
    public synchronized void loadPropertiesByUISearchTemplate(UISearchTemplate searchTemplate) {
        search(createSearchRequest(searchTemplate), true, true);
    }

    /** With useLastSearchQuery the new filters and sort apply to the place last searched. */
    @Override
    public synchronized void loadPropertiesByUISearchTemplate(UISearchTemplate searchTemplate, boolean useLastSearchQuery) {
        // The request keeps the template's filters and sort; only the query may be taken from the
        // last search.
        RentalsRequestModel request = createSearchRequest(searchTemplate);
        RentalsRequestModel lastSearch = (RentalsRequestModel) getLastSearch();
        if (useLastSearchQuery && lastSearch != null) {
            request.query = lastSearch.query;
        }
        // The flags depend only on useLastSearchQuery. Example: with true and a saved query
        // "Boston", the template is searched at "Boston" with neither flag set. With true and
        // nothing saved, the template's own query is searched, still with both flags false. With
        // false, both flags are true.
        search(request, !useLastSearchQuery, !useLastSearchQuery);
    }

    @Override
    public synchronized void loadPropertiesByUISearchTemplate(UISearchTemplate searchTemplate, double latitude, double longitude, boolean shouldCenterMap) {
        RentalsRequestModel request = createSearchRequest(searchTemplate);
        // Builds a "lat,lon" query: 40.5 and -73.25 give "40.5,-73.25". Point searches never
        // update the hit count.
        request.query = latitude + "," + longitude;
        search(request, shouldCenterMap, false);
    }

    /** The Rentals server searches around a point, so the centre of the bounds is asked for. */
    @Override
    public synchronized void loadPropertiesByUISearchTemplate(UISearchTemplate searchTemplate, LatLng ne, LatLng sw, boolean shouldCenterMap) {
        // Example: ne (41.0, -73.0) and sw (40.0, -74.0) give the point 40.5,-73.5.
        loadPropertiesByUISearchTemplate(searchTemplate, (ne.latitude + sw.latitude) / 2, (ne.longitude + sw.longitude) / 2, shouldCenterMap);
    }

    @Override
    public synchronized void loadPropertiesByLocation(Object location) {
        // Built without a template, so only the page and the query are set.
        RentalsRequestModel request = new RentalsRequestModel();
        request.page = 1;
        // The Object must be an android Location, or the cast throws.
        request.query = ((Location) location).getLatitude() + "," + ((Location) location).getLongitude();
        search(request, true, false);
    }

    /** The request of the last search, saved by the search operation, or null. */
    @Override
    public synchronized Object getLastSearch() {
        // The JSON saved under "lastSearch" is parsed back. A malformed string is logged and
        // treated as no last search.
        String lastSearch = getContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getString("lastSearch", null);
        if (lastSearch != null) {
            try {
                return new RentalsRequestModel(lastSearch);
            } catch (JSONException e) {
                Log.e(TAG, "getLastSearch()", e);
            }
        }
        return null;
    }

    @Override
    public synchronized boolean loadPropertiesByLastSearch() {
        RentalsRequestModel lastSearch = (RentalsRequestModel) getLastSearch();
        if (lastSearch == null) {
            return false;
        }
        // The saved request may hold a later page, so it restarts at page 1 before being searched
        // again.
        lastSearch.page = 1;
        search(lastSearch, true, false);
        return true;
    }

    @Override
    public synchronized void loadSearchTemplates() {
        dispatch(GetSearchTemplatesOperation.class.getName(), new RentalsGetSearchTemplatesOperation(getContext()));
    }

    /** Rentals listings come complete from the search, so they are handed back as they are. */
    @Override
    public synchronized void requestUIListings(ArrayList<UIListing> uiListings) {
        sendListings(ListingsOperation.class.getName(), uiListings);
    }

    @Override
    public synchronized void requestUIListing(UIListing uiListing) {
        // Wrapped in a one-item list so the single listing goes out in the same broadcast shape as
        // requestUIListings.
        ArrayList<UIListing> uiListings = new ArrayList<UIListing>();
        uiListings.add(uiListing);
        sendListings(ListingsOperation.class.getName(), uiListings);
    }

    /**
     * Sends a broadcast shaped like a finished ListingsOperation without running any request. It
     * carries an empty UIResponse, executing false and finished true.
     */
    private void sendListings(String action, ArrayList<UIListing> uiListings) {
        Intent intent = new Intent(action);
        intent.putExtra("response", new UIResponse());
        intent.putExtra("executing", false);
        intent.putExtra("finished", true);
        intent.putParcelableArrayListExtra("uiListings", uiListings);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    public synchronized void loadMyPropertiesData() {
        // The result comes back through the receiver's badges branch, which stores it and
        // refreshes the geofences.
        dispatch(GetListingBadgesOperation.class.getName(), new RentalsGetListingBadgesOperation(getContext()));
    }

    /**************************************** PROPERTY DETAILS ****************************************/

    @Override
    public synchronized void loadListingDetails(String propertyId) {
        RentalsGetListingDetailsOperation operation = new RentalsGetListingDetailsOperation(getContext());
        operation.setPropertyId(propertyId);
        // Recorded under one name per kind, so a newer detail request replaces the older one in
        // the running map.
        dispatch(RentalsGetListingDetailsOperation.class.getName(), operation);
    }

    @Override
    public synchronized void sendMessage(Object... params) {
        RentalsCheckAvailabilityOperation operation = new RentalsCheckAvailabilityOperation(getContext());
        // The params are stored as given; the operation maps them to form fields by position.
        operation.setRequest(params);
        dispatch(RentalsCheckAvailabilityOperation.class.getName(), operation);
    }

    @Override
    public synchronized void setUIListingViewed(String propertyId) {
        RentalsSetViewedOperation operation = new RentalsSetViewedOperation(getContext());
        operation.setPropertyId(propertyId);
        dispatch(RentalsSetViewedOperation.class.getName(), operation);
    }

    @Override
    public synchronized void setUIListingFavorite(UIListing uiListing) {
        RentalsSetFavoriteOperation operation = new RentalsSetFavoriteOperation(getContext());
        operation.setUiListing(uiListing);
        dispatch(RentalsSetFavoriteOperation.class.getName(), operation);
    }

    @Override
    public synchronized void setUIListingCalled(String propertyId) {
        RentalsSetCalledOperation operation = new RentalsSetCalledOperation(getContext());
        operation.setPropertyId(propertyId);
        dispatch(RentalsSetCalledOperation.class.getName(), operation);
    }

    @Override
    public synchronized void setUIListingEmailed(String propertyId) {
        RentalsSetEmailedOperation operation = new RentalsSetEmailedOperation(getContext());
        operation.setPropertyId(propertyId);
        dispatch(RentalsSetEmailedOperation.class.getName(), operation);
    }

    /**************************************** MY RENTALS ****************************************/

    @Override
    public void insertOrUpdateViewedUIListing(UIListing uiListing) {
        // Writes to the local store for the anonymous user first, then re-reads it so the badges
        // reflect the change.
        MyRentalsManager.getInstance().insertOrUpdateViewedUIListing(Operation.ANONYMOUS_USER, uiListing);
        loadMyPropertiesData();
    }

    @Override
    public void insertOrUpdateFavoritedUIListing(UIListing uiListing, boolean bFavorited) {
        MyRentalsManager.getInstance().insertOrUpdateFavoritedUIListing(Operation.ANONYMOUS_USER, uiListing, bFavorited);
        // The geofences follow once the badges have been read again.
        loadMyPropertiesData();
    }

    @Override
    public void insertOrUpdateCalledUIListing(UIListing uiListing) {
        MyRentalsManager.getInstance().insertOrUpdateCalledUIListing(Operation.ANONYMOUS_USER, uiListing);
        loadMyPropertiesData();
    }

    @Override
    public void insertOrUpdateEmailedUIListing(UIListing uiListing) {
        MyRentalsManager.getInstance().insertOrUpdateEmailedUIListing(Operation.ANONYMOUS_USER, uiListing);
        loadMyPropertiesData();
    }

    /**************************************** LEAD FORM ****************************************/

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    public static String getUserEmail(Context context) {
        // Defaults to "" when no form has been sent, so callers never get null.
        return getPreferences(context).getString(LEAD_EMAIL, "");
    }

    public static String getUserFirstName(Context context) {
        return getPreferences(context).getString(LEAD_FIRST_NAME, "");
    }

    public static String getUserLastName(Context context) {
        return getPreferences(context).getString(LEAD_LAST_NAME, "");
    }

    public static String getUserPhoneNumber(Context context) {
        return getPreferences(context).getString(LEAD_PHONE, "");
    }

    /** Remembers the contact details of a sent form, to fill the next one. */
    public static void setLeadFormValues(Context context, String email, String firstName, String lastName, String phoneNumber) {
        // The four values are written in one edit. apply updates the in-memory preferences at once
        // and saves to disk later, so a getter called right after sees the new values.
        getPreferences(context).edit().putString(LEAD_EMAIL, email).putString(LEAD_FIRST_NAME, firstName)
                .putString(LEAD_LAST_NAME, lastName).putString(LEAD_PHONE, phoneNumber).apply();
    }
}
