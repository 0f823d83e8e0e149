/*
 * Fetches the details of one property by a GET to the property service URL with the property id
 * appended, turns the JSON reply into a RentalsPropertyModel and then into a UIListing, and
 * broadcasts the id and listing under the GetListingDetailsOperation class name. The id comes from
 * setRequest or setPropertyId and has to be set before the URL is built, because a null id is
 * concatenated as the text "null". getUiListing and getUIListing return the same field.
 */
package com.ellevio.rentals3.service.operation.rentals;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.common.model.ui.UIListing;
import com.common.service.operation.GetListingDetailsOperation;
import com.ellevio.rentals3.factory.RentalsUIListingFactory;
import com.ellevio.rentals3.model.rentals.RentalsPropertyModel;
import com.ellevio.rentals3.util.RentalsServerUrls;

import java.util.Map;

import org.json.JSONObject;

public class RentalsGetListingDetailsOperation extends RentalsBaseOperation implements GetListingDetailsOperation {

	private UIListing uiListing;
	private String propertyId;
	
	public RentalsGetListingDetailsOperation(Context context) {
		super(context);
	}
	
	@Override
	public void main() {
		super.main();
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
		return RentalsServerUrls.PROPERTY_SERVICE_URL + propertyId;
	}

	@Override
	public Object getRequest() {
		return propertyId;
	}

	@Override
	public void setRequest(Object operationRequest) {
		// Only a String request is taken; anything else leaves the previous property id in place.
		if (operationRequest instanceof String)
			propertyId = (String) operationRequest;
	}	
	
	@Override
	public void setDeviceParams(String deviceId, String deviceUa) {
	}
	
	@Override
	public void requestCompleted(Object operationResponse) {
		// A null or non-String response skips parsing and still completes, so the broadcast then
		// carries whatever uiListing already held, possibly null.
		if (operationResponse != null && operationResponse instanceof String) {
			try {
				RentalsPropertyModel listingModel = new RentalsPropertyModel(new JSONObject((String) operationResponse));
				uiListing = new UIListing();
				RentalsUIListingFactory.setupRentalsListingDetail(uiListing, listingModel);
			} catch (Throwable ex) {
				Log.e(getClass().getSimpleName(), ex.getMessage(), ex);
				// On a parse or setup failure the error is logged and reported, and the early
				// return keeps completeOperation and its broadcast from running.
				requestError("Unable to complete operation.");
				return;
			}
		}
		completeOperation();
	}
	
	public UIListing getUiListing() {
		return uiListing;
	}
	
	@Override
	public String getIntentAction() {
		return GetListingDetailsOperation.class.getName();
	}
	
	@Override
	public void setPropertyId(String propertyId) {
		this.propertyId = propertyId;
	}
	
	@Override
	public String getPropertyId() {
		return propertyId;
	}
	
	@Override
	public UIListing getUIListing() {
		return uiListing;
	};

	@Override
	public void completeOperation() {
		// The base completion runs first, then the broadcast carries the id under "uiListingId"
		// and the listing under "uiListing".
		super.completeOperation();
		Intent returnIntent = new Intent(getIntentAction());
		returnIntent.putExtra("uiListingId", getPropertyId());
		returnIntent.putExtra("uiListing", getUIListing());
		sendBroadcast(returnIntent);
	}
	
}
