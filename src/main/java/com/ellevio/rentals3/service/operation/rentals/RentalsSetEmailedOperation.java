/*
 * Marks a property as emailed by the current user, then announces it with a broadcast.
 * performRequest passes the current user and propertyId to the rentals manager. It then calls
 * completeOperation, which runs the base completion before broadcasting an intent whose action is
 * this class's full name. The request, header, method, body and URL overrides return null or do
 * nothing.
 */
package com.ellevio.rentals3.service.operation.rentals;

import android.content.Context;
import android.content.Intent;

import com.common.model.ui.UIResponse;

import java.util.Map;

public class RentalsSetEmailedOperation extends RentalsBaseOperation {
	/**
	 * Set this, directly or through setPropertyId, before performRequest runs; it goes to the
	 * manager unchanged.
	 */
	public String propertyId;

	public RentalsSetEmailedOperation(Context application) {
		super(application);
	}

	@Override
	public boolean isCacheable() {
		return false;
	}

	public void setPropertyId(String id) {
		this.propertyId = id;
	}

	@Override
	public void setRequest(Object request) {
		
	}

	@Override
	public Object getRequest() {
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

	@Override
	public void performRequest() {
		setStatus(null);
		this.getMyRentalsManager().insertOrUpdateEmailedUIListing(getCurrentUser(), propertyId);
		completeOperation();
	}

	@Override
	public String getIntentAction() {
		return RentalsSetEmailedOperation.class.getName();
	}

	@Override
	public void completeOperation() {
		super.completeOperation();
		Intent intent = new Intent(getIntentAction());
		sendBroadcast(intent);
	}

	@Override
	public void setDeviceParams(String deviceId, String deviceUa) {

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
}
