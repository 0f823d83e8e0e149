/*
 * Marks one property as called for the current user, with no network request. performRequest
 * clears the status, then passes the current user and propertyId to the rentals manager's
 * insertOrUpdateCalledUIListing, then completes. Completion broadcasts an empty intent whose
 * action is this class's name. The id has to be set through setPropertyId, because setRequest
 * ignores its input and getRequest returns null. The operation always reports that it is not
 * cacheable.
 */
package com.ellevio.rentals3.service.operation.rentals;

import android.content.Context;
import android.content.Intent;

import com.common.model.ui.UIResponse;

import java.util.Map;

public class RentalsSetCalledOperation extends RentalsBaseOperation {

	public String propertyId;
	
	public RentalsSetCalledOperation(Context context) {
		super(context);
	}
	
	@Override
	public boolean isCacheable(){
		return false;
	}
	
	public void setPropertyId(String propertyId) {
		this.propertyId = propertyId;
	}
	
	@Override
	public void performRequest() {
		setStatus(null);
		// A null propertyId is passed to the manager as it is, so it has to be set before this
		// runs.
		getMyRentalsManager().insertOrUpdateCalledUIListing(getCurrentUser(), propertyId);
		completeOperation();
	}
	
	@Override
	public String getIntentAction() {
		return RentalsSetCalledOperation.class.getName();
	}
	
	@Override
	public void completeOperation() {
		super.completeOperation();
		Intent returnIntent = new Intent(getIntentAction());
		sendBroadcast(returnIntent);
	}

	@Override
	public Object getRequest() {
		return null;
	}

	@Override
	public void setDeviceParams(String deviceId, String deviceUa) {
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
	public METHOD_TYPE getRequestMethod() {
		return null;
	}

	@Override
	public Object getRequestBody() {
		return null;
	}

	@Override
	public String getUrlRequest() {
		return null;
	}

	@Override
	public void setRequest(Object operationRequest) {
	}
	 
}
