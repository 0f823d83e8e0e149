/*
 * Coordinates rental-search service work: it owns a fixed-size thread pool and a map of running
 * operations keyed by class name, and it turns a request for properties near the user into one
 * location-based search. The context must be set before onCreate, and onCreate must run before any
 * dispatch, lookup or location request, because it builds the pool, the map, the location manager,
 * the listener and the geofence requester. A location request resets the shared listener and then
 * uses stored spoof coordinates, last known fixes, or live updates backed by a timer fallback that
 * broadcasts a failure when no fix is found. Many service methods do nothing in this class and can
 * be overridden by subclasses, and marking favorites rebuilds geofences from the listing-badges
 * bundle.
 */
package com.common.delegate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.common.activity.SearchDialogActivity;
import com.common.camera.CameraOutputInfo;
import com.common.factory.DataSourceFactory;
import com.common.model.ui.UIListing;
import com.common.model.ui.UIResponse;
import com.common.model.ui.UISearchTemplate;
import com.common.service.operation.BaseOperation;
import com.common.service.operation.Operation;
import com.common.service.operation.SearchLookupOperation;
import com.common.service.operation.SearchOperation;
import com.common.util.Features;
import com.common.util.Utils;
import com.common.util.geofence.GeofenceRequester;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Abstract base for the app's service layer; a concrete subclass must at least supply
 * getAppsFlyerLibKey, and it can override any of the empty service methods below.
 */
public abstract class RentServiceDelegate {

    /**
     * Public, static and not final, so it stays null until some code assigns it, and one
     * assignment is seen by every instance.
     */
    public static String ANALYTICS_WAREHOUSE_BASE_URL;

    public static final String GEOFENCING_ENABLED_KEY = "geofencing_enabled";

    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    /**
     * Read once when the class loads; onCreate uses it as both the core and the maximum size of
     * the pool.
     */
    private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
    private BlockingQueue<Runnable> mDecodeWorkQueue;
    private ThreadPoolExecutor mThreadPoolExecutor;
    /**
     * Keyed by operation class name, so at most one operation of each class is tracked at a time;
     * null until onCreate runs.
     */
    private Map<String, BaseOperation> runningOperations;
    /**
     * Filled from DataSourceFactory in onCreate.
     */
    private int dataSource;
    /**
     * Default for dispatchOperation(Operation): true sends work to the shared pool, false starts
     * one new thread per operation.
     */
    protected boolean dispatchOperationsOnThreadPool;

    /**
     * Bundles stored through the setters below; updateGeofences reads the "uiListings" list from
     * the listing-badges one.
     */
    private Bundle searchOperationBundle;
    private Bundle getListingBadgesOperationBundle;
    private Bundle getSearchTemplatesOperationBundle;
    private Bundle getLeaseReportStatusBundle;
    private Bundle getSavedSearchesOperationBundle;

    private Context context;
    private LocationManager locationManager;
    private CustomLocationListener locationListener;
    private GeofenceRequester geofenceRequester;
    private Timer locationTimer;
    /**
     * Sign-in state is static, so it is shared by every delegate instance in the process.
     */
    private static SignInType signInType;
    private static boolean signedIn = false;

    /**
     * Search/Lookup Static Data
     */
    private static String lastSearchLocation;

    /**
     * Name of the private SharedPreferences file that the spoof-location branch reads its
     * coordinates from.
     */
    public static final String PREFS_FILE = "RentServicePrefs";

    /**
     * Leaves context null, so setContext must be called before onCreate, which dereferences it.
     */
    public RentServiceDelegate() {
    }

    public RentServiceDelegate(Context context) {
        this.setContext(context);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }

    public Map<String, BaseOperation> getRunningOperations() {
        return runningOperations;
    }

    public void setSearchOperationBundle(Bundle bundle) {
        this.searchOperationBundle = bundle;
    }

    public void setGetListingBadgesOperationBundle(Bundle bundle) {
        this.getListingBadgesOperationBundle = bundle;
    }

    public void setGetSearchTemplatesOperationBundle(Bundle bundle) {
        this.getSearchTemplatesOperationBundle = bundle;
    }

    public void setGetLeaseReportStatusBundle(Bundle getLeaseReportStatusBundle) {
        this.getLeaseReportStatusBundle = getLeaseReportStatusBundle;
    }

    public void setGetSavedSearchesOperationBundle(Bundle getSavedSearchesOperationBundle) {
        this.getSavedSearchesOperationBundle = getSavedSearchesOperationBundle;
    }

    public Bundle getSearchOperationBundle() {
        return searchOperationBundle;
    }

    public Bundle getGetListingBadgesOperationBundle() {
        return getListingBadgesOperationBundle;
    }

    public Bundle getGetSearchTemplatesOperationBundle() {
        return getSearchTemplatesOperationBundle;
    }

    public Bundle getGetLeaseReportStatusBundle() {
        return getLeaseReportStatusBundle;
    }

    public Bundle getGetSavedSearchesOperationBundle() {
        return getSavedSearchesOperationBundle;
    }

    public static void setLastSearchLocation(String location) {
        lastSearchLocation = location;
    }

    public static String getLastSearchLocation() {
        return lastSearchLocation;
    }

    /**
     * Must run after the context is set and before dispatchOperation, loadSearchLookup,
     * cancelRunningOperation or any location request, since each of these uses a field created
     * here.
     */
    public void onCreate() {
        // Instantiates the queue of Runnables as a LinkedBlockingQueue
        mDecodeWorkQueue = new LinkedBlockingQueue<Runnable>();

        // Creates a thread pool manager
        mThreadPoolExecutor = new ThreadPoolExecutor(
                NUMBER_OF_CORES,       // Initial pool size
                NUMBER_OF_CORES,       // Max pool size
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                mDecodeWorkQueue);

        dataSource = DataSourceFactory.getDataSource();
        // Sets the default dispatch mode from a feature flag.
        dispatchOperationsOnThreadPool = Features.getInstance(context).isFEATURE_PARALLEL_OPERATIONS();
        // initialize the bundles
        this.searchOperationBundle = null;
        // Only the search, listing-badges and lease-report bundles are cleared here; the
        // search-templates and saved-searches bundles keep whatever the setters put in them.
        this.getListingBadgesOperationBundle = null;
        this.getLeaseReportStatusBundle = null;

        runningOperations = new HashMap<String, BaseOperation>();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationListener = new CustomLocationListener();
        // Built with the application context rather than the caller's context.
        geofenceRequester = DataSourceFactory.createGeofenceRequestor(getContext().getApplicationContext());
    }

    protected void dispatchOperation(Operation operation) {
        dispatchOperation(operation, dispatchOperationsOnThreadPool);
    }

    /**
     * An operation is run either on the pool or on a new thread named after its class, which makes
     * it easy to spot in thread dumps; either way the call returns at once and the operation runs
     * asynchronously.
     */
    protected void dispatchOperation(Operation operation, boolean shouldParallelize) {
        if (shouldParallelize) {
            mThreadPoolExecutor.execute(operation);
        } else {
            Thread t = new Thread(operation);
            t.setName(operation.getClass().getName());
            t.start();
        }
    }

    /**
     * Sets the search view to the current location
     */
    public void loadPropertiesByCurrentLocation() {
        // no callback
        loadPropertiesByCurrentLocationWithSearchTemplate(null, true);
    }

    /**
     * Both public overloads pass longTimer true, so they wait on live updates with the ten-second
     * fallback instead of trying last known fixes first.
     */
    public void loadPropertiesByCurrentLocation(UISearchTemplate searchTemplate) {
        // no callback
        loadPropertiesByCurrentLocationWithSearchTemplate(searchTemplate, true);
    }

    /**
     * Synchronized on the delegate so that two requests cannot interleave their resets of the
     * shared listener and timer. Each request first clears foundLocation, stores the template and
     * cancels the earlier timer, so a fallback left over from an earlier request cannot fire
     * against this one.
     */
    public synchronized void loadPropertiesByCurrentLocationWithSearchTemplate(UISearchTemplate searchTemplate,
                                                                               boolean longTimer) {
        locationListener.setFoundLocation(false);
        locationListener.setSearchTemplate(searchTemplate);
        cancelLocationTimer();

        // With the spoof feature on, no provider is used: coordinates come from the prefs file as
        // strings, and the defaults below are used only when a key is missing. A stored value that
        // is not a number makes Double.parseDouble throw.
        if (Features.getInstance(getContext()).isFEATURE_SPOOF_CURRENT_LOCATION()) {
            SharedPreferences mPrefs = this.context.getSharedPreferences(RentServiceDelegate.PREFS_FILE, Context.MODE_PRIVATE);
            Location dummyLocation = new Location("gps");
            dummyLocation.setLatitude(Double.parseDouble(mPrefs.getString("spoofCurrentLocationLat", "59.5499001")));
            dummyLocation.setLongitude(Double.parseDouble(mPrefs.getString("spoofCurrentLocationLon", "-139.7323")));
            // A template, when present, is searched at the given coordinates and then cleared, so
            // it is not applied again; without a template a plain location search runs.
            if (locationListener.getSearchTemplate() != null) {
                loadPropertiesByUISearchTemplate(locationListener.getSearchTemplate(), dummyLocation.getLatitude(), dummyLocation.getLongitude(), true);
                locationListener.setSearchTemplate(null);
            } else {
                loadPropertiesByLocation(dummyLocation);
            }
        } else {
            // if we have neither network location nor gps, don't attempt to find the location
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // With both providers off no fix can be expected, so the search dialog is opened
                // with the gpsDisabled extra instead and no timer or update request is started.
                Intent intent = new Intent(getContext(), SearchDialogActivity.class);
                intent.putExtra("gpsDisabled", true);
                // need to set this flag since we're outside activity context
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } else {
                // start the timer
                locationTimer = new Timer(true);
                // Fallback that runs once after the delay if live updates have not produced a fix.
                TimerTask locationTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // at the end of the timer, cancel the location updates
                        synchronized (locationListener) {
                            // The task locks the listener, the same monitor held by its
                            // synchronized onLocationChanged and isFoundLocation, so the fallback
                            // and a late live fix cannot both run a search; whichever runs second
                            // sees foundLocation set and does nothing.
                            if (!locationListener.isFoundLocation()) {
                                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                // A fix is accepted only when it is non-null and neither
                                // coordinate is exactly zero; a fix at latitude 0.0 and longitude
                                // 10.0 is rejected and the network provider is tried next.
                                if (location != null && location.getLatitude() != 0
                                        && location.getLongitude() != 0) {
                                    if (locationListener.getSearchTemplate() != null) {
                                        loadPropertiesByUISearchTemplate(locationListener.getSearchTemplate(), location.getLatitude(), location.getLongitude(), true);
                                        locationListener.setSearchTemplate(null);
                                    } else {
                                        loadPropertiesByLocation(location);
                                    }
                                } else {
                                    // fail over to network
                                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                                    if (location != null && location.getLatitude() != 0
                                            && location.getLongitude() != 0) {
                                        if (locationListener.getSearchTemplate() != null) {
                                            loadPropertiesByUISearchTemplate(locationListener.getSearchTemplate(), location.getLatitude(), location.getLongitude(), true);
                                            locationListener.setSearchTemplate(null);
                                        } else {
                                            loadPropertiesByLocation(location);
                                        }
                                    } else {
                                        // Current location not acquired
                                        Intent broadcastIntent = new Intent(SearchOperation.class.getName());
                                        UIResponse response = new UIResponse();
                                        response.setStatus("Unable to acquire current location");
                                        broadcastIntent.putExtra("response", response);
                                        broadcastIntent.putExtra("executing", false);
                                        broadcastIntent.putExtra("finished", true);
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
                                    }
                                }
                                // Live updates are removed whether or not the fallback found a
                                // fix, so the request ends here.
                                locationManager.removeUpdates(locationListener);
                            }
                        }
                    }
                };
                // longTimer true waits ten seconds for a live fix before the fallback runs; false
                // first tries the last known GPS and then network fixes and only falls back to
                // live updates with a five-second timer when neither is usable.
                if (longTimer) {
                    locationTimer.schedule(locationTimerTask, 10000);
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        // Updates are asked for at most once per 60 seconds or 10 metres, from GPS
                        // when it is enabled, otherwise from the network provider; the listener
                        // stops them after its first fix, so in practice only one fix is used.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 10, locationListener);
                    } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 10, locationListener);
                    }
                } else {
                    // Same checks and order as in the timer task, but run at once on the calling
                    // thread, so a cached fix starts the search with no delay and no timer.
                    Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location != null && location.getLatitude() != 0
                            && location.getLongitude() != 0) {
                        if (locationListener.getSearchTemplate() != null) {
                            loadPropertiesByUISearchTemplate(locationListener.getSearchTemplate(), location.getLatitude(),
                                    location.getLongitude(), true);
                            locationListener.setSearchTemplate(null);
                        } else {
                            loadPropertiesByLocation(location);
                        }
                    } else {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null && location.getLatitude() != 0
                                && location.getLongitude() != 0) {
                            if (locationListener.getSearchTemplate() != null) {
                                loadPropertiesByUISearchTemplate(locationListener.getSearchTemplate(), location.getLatitude(),
                                        location.getLongitude(), true);
                                locationListener.setSearchTemplate(null);
                            } else {
                                loadPropertiesByLocation(location);
                            }
                        } else {
                            // Only reached when no cached fix is usable; the shorter five-second
                            // fallback then ends the wait.
                            locationTimer.schedule(locationTimerTask, 5000);
                            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 10, locationListener);
                            } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 10, locationListener);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Safe to call before any request, since a null timer is skipped; cancelling also drops a
     * fallback task that has not yet run.
     */
    protected synchronized void cancelLocationTimer() {
        if (locationTimer != null) {
            locationTimer.cancel();
        }
    }

    /**
     * Inner class, so it can call the delegate's search methods and its location manager; one
     * instance is created in onCreate and reused across requests, with its state reset by each
     * request.
     */
    class CustomLocationListener implements LocationListener {

        private boolean foundLocation;
        private UISearchTemplate searchTemplate;

        @Override
        public synchronized void onLocationChanged(Location location) {
            if (location != null) {
                // mark as found so the fallback timer doesn't search again
                setFoundLocation(true);
                if (searchTemplate != null) {
                    // if we were passed in a search template, first get template, then change location
                    loadPropertiesByUISearchTemplate(searchTemplate, location.getLatitude(), location.getLongitude(), true);
                    setSearchTemplate(null);
                    // else just use the location found
                } else {
                    loadPropertiesByLocation(location);
                }
                locationManager.removeUpdates(this);
            }
        }

        /**
         * Status and provider changes are ignored; only onLocationChanged and the fallback timer
         * act.
         */
        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }

        public synchronized boolean isFoundLocation() {
            return foundLocation;
        }

        /**
         * Each new request sets this to false and the first fix sets it to true; the fallback task
         * reads it to decide whether it still has work to do.
         */
        public void setFoundLocation(boolean foundLocation) {
            this.foundLocation = foundLocation;
        }

        public void setSearchTemplate(UISearchTemplate searchTemplate) {
            this.searchTemplate = searchTemplate;
        }

        public UISearchTemplate getSearchTemplate() {
            return searchTemplate;
        }
    }

    /**
     * Only the pending location fallback is cancelled here; the thread pool and running operations
     * are left as they are.
     */
    public void onDestroy() {
        cancelLocationTimer();
    }

    /**
     * Returns null in this class; a subclass can override it to supply an identifier.
     */
    public String getDeviceId() {
        return null;
    }

    public synchronized void loadConfiguration() {
    }

    public synchronized void cancelSearchOperations() {
    }


    /**************************************** LOGIN BEGIN ****************************************/
    public enum SignInType {
        NONE, ANONYMOUS, EMAIL, FACEBOOK, GOOGLE
    }

    ;


    public synchronized void cancelSignInOperations() {
    }


    public synchronized void signIn(String username, String password) {
    }

    public synchronized void signInExternal(RentServiceDelegate.SignInType type, Object... objects) {
    }


    public synchronized void signIn(int accsource, JSONObject social_userObj) {
    }


    public synchronized void signIn() {
    }


    public synchronized void signInAnonymously() {
    }

    public synchronized void getEmailPreferences() {
    }


    public synchronized void register(String email, String password) {
    }


    /**
     * Returns the static flag written by setSignedIn, shared across all instances.
     */
    public static boolean isSignedIn() {
        return signedIn;
    }

    /**
     * Ignores both its argument and the static flag and always returns false in this class.
     */
    public static boolean isSignedIn(Context context) {
        return false;
    }

    public static void setSignedIn(boolean mSignedIn) {
        signedIn = mSignedIn;
    }


    public static void signOut() {
    }


    /**
     * Null until setSignInType is called, since the static field has no initial value.
     */
    public static RentServiceDelegate.SignInType getSignInType() {
        return signInType;
    }


    public static void setSignInType(RentServiceDelegate.SignInType type) {
        signInType = type;
    }

    /**************************************** LOGIN END ****************************************/


    /**************************************** SEARCH BEGIN ****************************************/

    public synchronized void loadPropertiesByLocation(Object location) {
    }


    /**
     * The search methods in this section have empty bodies in this class; the location flow above
     * calls the location and latitude/longitude overloads, so its results depend on what a
     * subclass supplies.
     */
    public synchronized void loadPropertiesByUISearchTemplate(UISearchTemplate searchTemplate) {
    }


    public synchronized void loadPropertiesByUISearchTemplate(UISearchTemplate searchTemplate, boolean useLastSearchQuery) {
    }


    public synchronized Object getLastSearch() {
        return null;
    }

    /**
     * Returns false in this class, meaning no search was started from a previous query.
     */
    public synchronized boolean loadPropertiesByLastSearch() {
        return false;
    }


    /**
     * Called by the location flow with shouldCenterMap true once a fix or spoof coordinates are
     * known.
     */
    public synchronized void loadPropertiesByUISearchTemplate(UISearchTemplate searchTemplate,
                                                              double latitude, double longitude, boolean shouldCenterMap) {
    }

    public synchronized void loadPropertiesByUISearchTemplate(UISearchTemplate searchTemplate,
                                                              LatLng ne, LatLng sw, boolean shouldCenterMap) {
    }

    public synchronized void loadSearchTemplates() {
    }

    public synchronized void loadSavedSearches() {
    }


    public synchronized void requestUIListings(ArrayList<UIListing> uiListings) {
    }


    public synchronized void requestUIListing(UIListing uiListing) {
    }

    public synchronized void loadDiamondMaxFromCurrentLocation() {
    }


    public synchronized void loadDiamondMaxFromLastSearch() {
    }

    public synchronized void loadMyPropertiesData() {
    }

    /**************************************** SEARCH END ****************************************/

    /**************************************** PROPERTY DETAILS BEGIN ****************************************/
    public synchronized void loadListingDetails(String propertyId) {
    }

    public synchronized void loadRenterPropertyContent(int propertyId) {
    }

    public synchronized void getLeaseReportStatus() {
    }


    public synchronized void loadLeaseReportPropertyies() {
    }


    public synchronized void fetchProfileInfo() {
    }


    public synchronized void saveProfile(Object profile) {
    }


    public synchronized void sendMessage(Object... objects) {
    }


    public synchronized void sendLovelyMessage(Object... objects) {
    }


    public synchronized void sendFeedbackMessage(Object... objects) {
    }


    public synchronized void reportLovelyListing(Object... objects) {
    }


    public synchronized void sendForgotPasswordEmail(String username) {
    }


    public synchronized void issueLovelyRequest(Object lovelyRequest) {
    }


    public synchronized void sendSavedSearch(String savedSearch, String nameForSearch) {
    }

    public synchronized void setUIListingViewed(String propertyId) {
    }


    public synchronized void setUIListingFavorite(UIListing property) {
    }

    public synchronized void setUIListingCalled(String propertyId) {
    }


    public synchronized void setUIListingEmailed(String propertyId) {
    }


    public synchronized void addUIListingNotes(String propertyID, String notes) {
    }

    public synchronized void addCustomPhotos(UIListing uiListing, CameraOutputInfo cameraOutputInfo) {
    }

    public synchronized void deleteCustomPhoto(UIListing uiListing, long mediaId) {
    }

    public synchronized void setPassword(String email, String oldPassword, String newPassword) {
    }

    public synchronized void getReviews(int propertyID) {
    }

    public synchronized void submitUserReviewFeedback(String reviewID, int propertyID, int thumbsUp,
                                                      int thumbsDown) {
    }

    public synchronized void getUserReviewFeedback(String[] reviewIDs) {
    }

    /**
     * Each call replaces the previous lookup: the running one, if any, is cancelled before the new
     * one starts, so typing "Bos" and then "Bost" leaves only the "Bost" lookup tracked.
     */
    public synchronized void loadSearchLookup(final String term, final int searchType) {
        // cancel any outstanding requests for search lookup
        cancelRunningOperation(SearchLookupOperation.class.getName());

        // prepare the operation, and dispatch.
        SearchLookupOperation searchLookupOperation = new SearchLookupOperation(this.context.getApplicationContext());

        searchLookupOperation.setRequest(term);
        searchLookupOperation.setSearchType(searchType);

        dispatchOperation(searchLookupOperation);

        // put this operation in running operations
        runningOperations.put(SearchLookupOperation.class.getName(), searchLookupOperation);
    }

    /**************************************** PROPERTY DETAILS END ****************************************/

    public void insertOrUpdateViewedUIListing(UIListing uiListing) {
    }

    /**
     * Both arguments are ignored here; marking or unmarking a favorite only rebuilds geofences
     * from the badges bundle's current listings.
     */
    public void insertOrUpdateFavoritedUIListing(UIListing uiListing, boolean bFavorited) {
        updateGeofences();
    }

    public void insertOrUpdateContactedUIListing(UIListing uiListing) {
    }

    public void insertOrUpdateCalledUIListing(UIListing uiListing) {
    }

    public void insertOrUpdateEmailedUIListing(UIListing uiListing) {
    }

    public void insertOrUpdateNotesUIListing(UIListing uiListing, boolean bHasNotes) {
    }

    public void insertSavedSearch(Object savedSearch) {
    }

    /**************************************** DB END ****************************************/

    public void cancelRunningOperation(String operationName) {
        // An unknown name is a no-op. The entry is removed before cancel so the map no longer
        // offers the operation even if cancel throws.
        BaseOperation operation = runningOperations.get(operationName);
        if (operation != null) {
            runningOperations.remove(operationName);
            operation.cancel();
        }
    }

    public boolean isOperationExecuting(String operationReference) {
        // Returns false when no operation is registered under the name, and otherwise defers to
        // that operation's own executing flag.
        BaseOperation runningOperation = runningOperations.get(operationReference);
        return runningOperation != null ? runningOperation.isExecuting() : false;
    }

    /**
     * Each concrete subclass must return its library key.
     */
    public abstract String getAppsFlyerLibKey();

    public void getMVT() {
    }

    /**
     * Default of 25 that subclasses can override.
     */
    public int getDefaultPanningRadiusThreshold() {
        return 25;
    }

    /**
     * Does nothing when Play Services is unavailable. Otherwise it takes the listings from the
     * badges bundle, or an empty list when the bundle or its list is missing, and registers one
     * enter-only geofence per favorite.
     */
    public void updateGeofences() {
        if (Utils.isPlayServicesAvailable(getContext())) {
            Bundle getListingBadgesOperationBundle = getGetListingBadgesOperationBundle();
            ArrayList<UIListing> uiListings = new ArrayList<UIListing>();
            if (getListingBadgesOperationBundle != null) {
                if (getListingBadgesOperationBundle.getParcelableArrayList("uiListings")
                        != null) {
                    // Clone is a shallow copy, so the loop iterates over a list that later changes
                    // to the bundle's list cannot affect; the listing objects themselves are
                    // shared.
                    uiListings = (ArrayList<UIListing>) getListingBadgesOperationBundle.getParcelableArrayList("uiListings").clone();
                }
            }
            ArrayList<Geofence> geofences = new ArrayList<Geofence>();

            for (UIListing uiListing : uiListings) {
                if (uiListing.isFavorite()) {
                    // Each fence uses the property id as its request id and a 1500-metre radius
                    // around the listing; the expiration value equals Integer.MAX_VALUE
                    // milliseconds, about 24.8 days.
                    Geofence geofence = new Geofence.Builder()
                            .setRequestId(uiListing.getPropertyId())
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                            .setCircularRegion(uiListing.getLatitude(), uiListing.getLongitude(), 1500)
                            .setExpirationDuration(2147483647L)
                            .build();
                    geofences.add(geofence);
                }
            }
            // Any Throwable from the requester is caught and dropped, so callers such as
            // insertOrUpdateFavoritedUIListing never see a failure; an empty list is still passed
            // when there are no favorites.
            try {
                geofenceRequester.addGeofences(geofences);
            } catch (Throwable t) {
            }
        }
    }
}
