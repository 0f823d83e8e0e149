/*
 * Flips the favorite state of one listing for the current user, then broadcasts that listing. A
 * caller sets uiListing before performRequest, which passes the inverted flag to the rentals
 * manager and then calls completeOperation. That override finishes the base operation and sends an
 * intent carrying the listing under the "uiListing" extra. The request, header, method, body and
 * URL overrides return null or are empty.
 */
package com.ellevio.rentals3.service.operation.rentals;

import android.content.Context;
import android.content.Intent;

import com.common.model.ui.UIListing;
import com.common.model.ui.UIResponse;

import java.util.Map;

public class RentalsSetFavoriteOperation extends RentalsBaseOperation {
	public UIListing uiListing;

	public RentalsSetFavoriteOperation(Context application) {
		super(application);
	}
	
	public UIListing getUiListing() {
		return uiListing;
	}
	
	@Override
	public boolean isCacheable() {
		return false;
	}

	public void setUiListing(UIListing uiListing) {
		this.uiListing = uiListing;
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
		
		// This is a toggle: a listing now marked favorite is stored as not favorite, and the
		// reverse. uiListing must not be null here.
		boolean favorite = !uiListing.isFavorite();
		this.getMyRentalsManager().insertOrUpdateFavoritedUIListing(getCurrentUser(), uiListing, favorite);
		completeOperation();
	}

	@Override
	public String getIntentAction() {
		return RentalsSetFavoriteOperation.class.getName();
	}

	@Override
	public void completeOperation() {
		super.completeOperation();
		Intent intent = new Intent(getIntentAction());
		intent.putExtra("uiListing", getUiListing());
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
