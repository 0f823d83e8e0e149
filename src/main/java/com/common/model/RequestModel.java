/*
 * Abstract search request holding paging, query, sort, radius, address and map bounds; subclasses
 * render it with toQuery, and page starts at -1.
 */
package com.common.model;

import com.google.android.gms.maps.model.LatLng;

public abstract class RequestModel {
	public int page = -1;
	public String query = "";
	public int sortBy;
	public int radius;
	public String address = "";
	public LatLng northEastLatLng;
	public LatLng southWestLatLng;
	
	
	abstract public String toQuery();
	
	public void setNextPage() {
		page += 1;
	}
	
	public void setPrevPage() {
		page -= 1;
	}

	public abstract boolean isAdvanced();
}
