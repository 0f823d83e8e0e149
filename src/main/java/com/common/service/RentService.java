/*
 * Runs as an Android bound service that hands each request from the app to a RentServiceDelegate.
 * onBind returns a single binder whose getService gives clients this very instance, so callers
 * invoke its public methods directly. onCreate builds the delegate through DataSourceFactory,
 * passes the delegate's key to AppsFlyerLib and then lets the delegate start. Every other method
 * only forwards its arguments to the delegate and returns its result, so none of them can work
 * before onCreate has run. The service keeps no state of its own beyond the delegate and the
 * binder.
 */
package com.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.common.camera.CameraOutputInfo;
import com.common.delegate.RentServiceDelegate;
import com.common.factory.DataSourceFactory;
import com.common.model.ui.UIListing;
import com.common.model.ui.UISearchTemplate;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONObject;

public class RentService extends Service {

    /**
     * Set once in onCreate and used by every method below; it stays null until then.
     */
    private RentServiceDelegate delegate;
    /**
     * Created along with the service, so every bind receives the same binder object.
     */
    private final IBinder mBinder = new RentServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Suits clients in the same process only, since getService hands back the Java object itself
     * rather than a cross-process proxy.
     */
    public class RentServiceBinder extends Binder {
        public RentService getService() {

            // Return this instance so clients can call public methods
            return RentService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("RentService", "onCreate RentService called");
        // The factory builds the delegate from this service as context. The delegate has to exist
        // before the next line reads its key.
        delegate = DataSourceFactory.createRentServiceDelegate(this);

        // The analytics key is set before delegate.onCreate runs, so it is in place before the
        // delegate begins its own startup.
        AppsFlyerLib.setAppsFlyerKey(delegate.getAppsFlyerLibKey());
        
        delegate.onCreate();
    }

    /**
     * Not synchronized, unlike most of the request methods below, so it can run while a locked
     * call is in progress.
     */
    public void loadPropertiesByCurrentLocation() {
        delegate.loadPropertiesByCurrentLocation();
    }

    /**
     * Overload that passes a search template on to the delegate.
     */
    public void loadPropertiesByCurrentLocation(UISearchTemplate uiSearchTemplate) {
        delegate.loadPropertiesByCurrentLocation(uiSearchTemplate);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("RentService", "onDestroy RentService called");
        // The delegate is told to shut down only after the base class and the log line.
        delegate.onDestroy();
    }

    /**
     * Returns whatever device id the delegate reports; the service adds nothing to it.
     */
    public String getDeviceId_2() {
        return delegate.getDeviceId();
    }

    /**
     * Ignores the intent and returns START_STICKY. If the system kills the process, the service is
     * recreated, and onStartCommand may later be called again with a null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * Asks the delegate whether an operation with this name is running. It takes no lock, so it
     * can be called while a synchronized request is being handed over.
     */
    public boolean isOperationExecuting(String operation) {
        return delegate.isOperationExecuting(operation);
    }

    /**
     * The synchronized methods lock on this service, so only one of them passes a request to the
     * delegate at a time. The lock is released as soon as the delegate call returns.
     */
    public synchronized void loadConfiguration() {
        delegate.loadConfiguration();
    }

    public synchronized void cancelSearchOperations() {
        delegate.cancelSearchOperations();
    }

    public synchronized void cancelSignInOperations() {
        delegate.cancelSignInOperations();
    }

    public synchronized void signIn(String email, String password) {
        delegate.signIn(email, password);
    }

    /**
     * The sign-in type and the variable arguments reach the delegate unchanged, and their meaning
     * is left to the delegate.
     */
    public synchronized void signInExternal(RentServiceDelegate.SignInType type, Object... params) {
        delegate.signInExternal(type, params);
    }

    /**
     * signIn has three overloads here: credentials, an int type with a JSON object, and no
     * arguments. Each one is forwarded to the delegate overload of the same shape.
     */
    public synchronized void signIn(int signInType, JSONObject jsonObject) {
        delegate.signIn(signInType, jsonObject);
    }

    public synchronized void signIn() {
        delegate.signIn();
    }

    public synchronized void signInAnonymously() {
        delegate.signInAnonymously();
    }

    public synchronized void getEmailPreferences() {
        delegate.getEmailPreferences();
    }

    public synchronized void register(String email, String password) {
        delegate.register(email, password);
    }

    public synchronized void loadPropertiesByLocation(Object location) {
        delegate.loadPropertiesByLocation(location);
    }

    /**
     * Returns the delegate's boolean result as it is.
     */
    public synchronized boolean loadPropertiesByLastSearch() {
        return delegate.loadPropertiesByLastSearch();
    }

    /**
     * The last search is typed as Object here, so callers must know the type that the delegate
     * really returns.
     */
    public synchronized Object getLastSearch() {
        return delegate.getLastSearch();
    }

    /**
     * The four loadPropertiesByUISearchTemplate overloads differ only in their extra data. They
     * take nothing more, a flag for reusing the last query, a center point with a map-centering
     * flag, or north-east and south-west bounds, and each is forwarded unchanged.
     */
    public synchronized void loadPropertiesByUISearchTemplate(UISearchTemplate uiSearchTemplate) {
        delegate.loadPropertiesByUISearchTemplate(uiSearchTemplate);
    }

    public synchronized void loadPropertiesByUISearchTemplate(UISearchTemplate uiSearchTemplate, boolean useLastSearchQuery) {
        delegate.loadPropertiesByUISearchTemplate(uiSearchTemplate, useLastSearchQuery);
    }

    public synchronized void loadPropertiesByUISearchTemplate(UISearchTemplate uiSearchTemplate, double latitude, double longitude, boolean shouldCenterMap) {
        delegate.loadPropertiesByUISearchTemplate(uiSearchTemplate, latitude, longitude, shouldCenterMap);
    }

    public synchronized void loadPropertiesByUISearchTemplate(UISearchTemplate uiSearchTemplate, LatLng northEastBounds, LatLng southWestBounds, boolean shouldCenterMap) {
        delegate.loadPropertiesByUISearchTemplate(uiSearchTemplate, northEastBounds, southWestBounds, shouldCenterMap);
    }

    public synchronized void loadSearchTemplates() {
        delegate.loadSearchTemplates();
    }

    public synchronized void loadSavedSearches() {
        delegate.loadSavedSearches();
    }

    public synchronized void requestUIListings(ArrayList<UIListing> uiListings) {
        delegate.requestUIListings(uiListings);
    }

    public synchronized void requestUIListing(UIListing uiListing) {
        delegate.requestUIListing(uiListing);
    }

    public synchronized void loadDiamondMaxFromCurrentLocation() {
        delegate.loadDiamondMaxFromCurrentLocation();
    }

    public synchronized void loadDiamondMaxFromLastSearch() {
        delegate.loadDiamondMaxFromLastSearch();
    }

    public synchronized void loadMyPropertiesData() {
        delegate.loadMyPropertiesData();
    }

    public synchronized void loadListingDetails(String propertyID) {
        delegate.loadListingDetails(propertyID);
    }

    public synchronized void loadRenterPropertyContent(int propertyId) {
        delegate.loadRenterPropertyContent(propertyId);
    }

    public synchronized void getLeaseReportStatus() {
        delegate.getLeaseReportStatus();
    }

    public synchronized void loadLeaseReportPropertyies() {
        delegate.loadLeaseReportPropertyies();
    }

    public synchronized void fetchProfileInfo() {
        delegate.fetchProfileInfo();
    }

    public synchronized void saveProfile(Object payload) {
        delegate.saveProfile(payload);
    }

    /**
     * The send and report methods take Object varargs, so their arguments are not type-checked at
     * compile time and reach the delegate as one array.
     */
    public synchronized void sendMessage(Object... params) {
        delegate.sendMessage(params);
    }

    public synchronized void sendLovelyMessage(Object... params) {
        delegate.sendLovelyMessage(params);
    }

    public synchronized void sendFeedbackMessage(Object... params) {
        delegate.sendFeedbackMessage(params);
    }

    public synchronized void reportLovelyListing(Object... params) {
        delegate.reportLovelyListing(params);
    }

    public synchronized void issueLovelyRequest(Object payload) {
        delegate.issueLovelyRequest(payload);
    }

    public synchronized void sendForgotPasswordEmail(String emailForgot) {
        delegate.sendForgotPasswordEmail(emailForgot);
    }

    public synchronized void sendSavedSearch(String search, String name) {
        delegate.sendSavedSearch(search, name);
    }

    public synchronized void setUIListingViewed(String propertyID) {
        delegate.setUIListingViewed(propertyID);
    }

    public synchronized void setUIListingFavorite(UIListing uiListing) {
        delegate.setUIListingFavorite(uiListing);
    }

    public synchronized void setUIListingCalled(String propertyID) {
        delegate.setUIListingCalled(propertyID);
    }

    public synchronized void setUIListingEmailed(String propertyID) {
        delegate.setUIListingEmailed(propertyID);
    }

    public synchronized void addUIListingNotes(String propertyID, String notes) {
        delegate.addUIListingNotes(propertyID, notes);
    }

    public synchronized void addCustomPhotos(UIListing uiListing, CameraOutputInfo cameraOutputInfo) {
        delegate.addCustomPhotos(uiListing, cameraOutputInfo);
    }

    public synchronized void deleteCustomPhoto(UIListing uiListing, long mediaId) {
        delegate.deleteCustomPhoto(uiListing, mediaId);
    }

    public synchronized void setPassword(String email, String currentPassword, String newPassword) {
        delegate.setPassword(email, currentPassword, newPassword);
    }

    public synchronized void getReviews(int propertyId) {
        delegate.getReviews(propertyId);
    }

    public synchronized void submitUserReviewFeedback(String reviewID, int propertyID, int thumbsUp, int thumbsDown) {
        delegate.submitUserReviewFeedback(reviewID, propertyID, thumbsUp, thumbsDown);
    }

    /**
     * The id array is handed over as the same array reference, not a copy.
     */
    public synchronized void getUserReviewFeedback(String[] ids) {
        delegate.getUserReviewFeedback(ids);
    }

    public synchronized void loadSearchLookup(String searchTerm, int searchType) {
        delegate.loadSearchLookup(searchTerm, searchType);
    }

    /**
     * The Bundle accessors below are not synchronized and store nothing in the service. Each get
     * or set reaches the delegate directly, so the delegate alone keeps these bundles.
     */
    public Bundle getSearchOperationBundle() {
        return delegate.getSearchOperationBundle();
    }

    public void setSearchOperationBundle(Bundle bundle) {
        delegate.setSearchOperationBundle(bundle);
    }

    public Bundle getGetListingBadgesOperationBundle() {
        return delegate.getGetListingBadgesOperationBundle();
    }

    public Bundle getGetSearchTemplatesOperationBundle() {
        return delegate.getGetSearchTemplatesOperationBundle();
    }

    public void setGetSearchTemplatesOperationBundle(Bundle bundle) {
        delegate.setGetSearchTemplatesOperationBundle(bundle);
    }

    public Bundle getGetLeaseReportStatusBundle() {
        return delegate.getGetLeaseReportStatusBundle();
    }

    public void setGetLeaseReportStatusBundle(Bundle bundle) {
        delegate.setGetLeaseReportStatusBundle(bundle);
    }

    public Bundle getGetSavedSearchesOperationBundle() {
        return delegate.getGetSavedSearchesOperationBundle();    }

    /**
     * The insertOrUpdate methods are also unsynchronized, so they may run at the same time as a
     * locked request.
     */
    public void insertOrUpdateViewedUIListing(UIListing uiListing) {
        delegate.insertOrUpdateViewedUIListing(uiListing);
    }

    public void insertOrUpdateFavoritedUIListing(UIListing uiListing, boolean favorite) {
        delegate.insertOrUpdateFavoritedUIListing(uiListing, favorite);
    }

    public void insertOrUpdateContactedUIListing(UIListing uiListing) {
        delegate.insertOrUpdateContactedUIListing(uiListing);
    }

    public void insertOrUpdateCalledUIListing(UIListing uiListing) {
        delegate.insertOrUpdateCalledUIListing(uiListing);
    }

    public void insertOrUpdateEmailedUIListing(UIListing uiListing) {
        delegate.insertOrUpdateEmailedUIListing(uiListing);
    }

    public void insertOrUpdateNotesUIListing(UIListing uiListing, boolean hasNotes) {
        delegate.insertOrUpdateNotesUIListing(uiListing, hasNotes);
    }

    /**
     * Takes the saved search as Object and passes it on without any type check.
     */
    public void insertSavedSearch(Object obj) {
        delegate.insertSavedSearch(obj);
    }

    public void getMVT() {
        delegate.getMVT();
    }

    /**
     * Returns the delegate's threshold as it is; the service applies no default of its own.
     */
    public int getDefaultPanningRadiusThreshold() {
        return delegate.getDefaultPanningRadiusThreshold();
    }
}
