/*
 * Does its own fetching in performRequest, which is why the request getters below return null. For
 * every My Rentals entry of the anonymous user it loads the listing by id, then copies the stored
 * flags and timestamp onto it. The whole list is broadcast under GetListingBadgesOperation's name.
 * A listing's details come from CacheManager when an entry within the expiration interval exists,
 * otherwise from a blocking GET whose body is cached only on a 200.
 */
package com.ellevio.rentals3.service.operation.rentals;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.common.model.data.CacheManager;
import com.common.model.data.RequestCacheModel;
import com.common.model.ui.UIListing;
import com.common.service.http.BlockingHttpConnection;
import com.common.service.operation.GetListingBadgesOperation;
import com.ellevio.rentals3.factory.RentalsUIListingFactory;
import com.ellevio.rentals3.model.rentals.RentalsPropertyModel;
import com.ellevio.rentals3.util.RentalsServerUrls;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Reads the listings the user favorited, viewed, called or e-mailed from My Rentals, which keeps
 * only their ids and flags, and fills each with its details from the server (or the cache), so
 * that My Rentals can show them as cards. A listing whose details can't be had keeps its flags.
 */
public class RentalsGetListingBadgesOperation extends RentalsBaseOperation implements GetListingBadgesOperation {
    /**
     * Replaced at the start of each performRequest, so the broadcast never holds listings from an
     * earlier run.
     */
    private ArrayList<UIListing> uiListings = new ArrayList<UIListing>();

    public RentalsGetListingBadgesOperation(Context context) {
        super(context);
    }

    @Override
    public void performRequest() {
        uiListings = new ArrayList<UIListing>();
        for (UIListing badges : getMyRentalsManager().getAll(getCurrentUser())) {
            // Listings are loaded one after another on the calling thread, each possibly a network
            // round trip.
            UIListing listing = loadDetails(badges.getPropertyId());
            listing.setFavorite(badges.isFavorite());
            listing.setViewed(badges.isViewed());
            listing.setCalled(badges.isCalled());
            listing.setEmailed(badges.isEmailed());
            // Derived rather than stored: called false and e-mailed true gives contacted true.
            listing.setContacted(badges.isCalled() || badges.isEmailed());
            listing.setTimestamp(badges.getTimestamp());
            uiListings.add(listing);
        }
        // Runs even when My Rentals is empty, broadcasting an empty list.
        completeOperation();
    }

    private UIListing loadDetails(String propertyId) {
        // A bare listing holding only its id; this is what comes back when neither the cache nor
        // the server yields details.
        UIListing listing = new UIListing();
        listing.setPropertyId(propertyId);
        String url = RentalsServerUrls.PROPERTY_SERVICE_URL + propertyId;
        try {
            // Looked up by user and URL, with getExpirationTimeInterval passed as the age limit.
            RequestCacheModel cached = CacheManager.getInstance().searchCacheForRequest(ANONYMOUS_USER, url, null, getExpirationTimeInterval());
            String details = cached != null ? (String) cached.getResponse() : null;
            if (details == null) {
                HttpResponse response = new BlockingHttpConnection().performGet(url);
                // Read in every case, so that the connection goes back to the client's pool.
                details = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
                // A non-200 answer returns the bare listing and is not cached. Only 200 bodies are
                // cached, stamped with the current time.
                if (response.getStatusLine().getStatusCode() != 200) {
                    return listing;
                }
                CacheManager.getInstance().addRequestToCache(ANONYMOUS_USER, url, null, details, System.currentTimeMillis());
            }
            // A missing or unparsable body throws here; the catch logs it, and the listing keeps
            // what it had.
            RentalsUIListingFactory.setupRentalsListingDetail(listing, new RentalsPropertyModel(new JSONObject(details)));
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "loadDetails(" + propertyId + ")", e);
        }
        return listing;
    }

    @Override
    public void completeOperation() {
        super.completeOperation();
        Intent intent = new Intent(getIntentAction());
        // Sent under the extra "uiListings", which the delegate merges into its badges bundle.
        intent.putParcelableArrayListExtra("uiListings", uiListings);
        sendBroadcast(intent);
    }

    @Override
    public String getIntentAction() {
        return GetListingBadgesOperation.class.getName();
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public Object getRequest() {
        return null;
    }

    @Override
    public void setRequest(Object request) {
    }

    @Override
    public String getUrlRequest() {
        return null;
    }

    @Override
    public void setDeviceParams(String deviceId, String deviceUa) {
    }

    @Override
    public Object getRequestBody() {
        return null;
    }

    @Override
    public METHOD_TYPE getRequestMethod() {
        return null;
    }

    @Override
    public Map<String, String> getRequestMessageHeaders() {
        return null;
    }

    @Override
    public String getRequestContentType() {
        return null;
    }
}
