package com.ellevio.rentals3.service.operation.rentals;

import android.content.Context;
import android.content.Intent;

import com.common.model.ui.UIListing;
import com.common.service.operation.GetListingBadgesOperation;

import java.util.ArrayList;
import java.util.Map;

/**
 * Reads the listings the user favorited, viewed, called or e-mailed from My Rentals, without any
 * network request.
 */
public class RentalsGetListingBadgesOperation extends RentalsBaseOperation implements GetListingBadgesOperation {
    private ArrayList<UIListing> uiListings = new ArrayList<UIListing>();

    public RentalsGetListingBadgesOperation(Context context) {
        super(context);
    }

    @Override
    public void performRequest() {
        uiListings = getMyRentalsManager().getAll(getCurrentUser());
        completeOperation();
    }

    @Override
    public void completeOperation() {
        super.completeOperation();
        Intent intent = new Intent(getIntentAction());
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
