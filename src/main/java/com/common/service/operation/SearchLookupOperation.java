package com.common.service.operation;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.common.service.search.SearchLocation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Looks places up with the device's geocoder: type 1 finds the places that match a typed term,
 * type 2 names the place at "lat,lng". Places come back as external SearchLocations named
 * "City, ST" (with the zip code when there is one) under "searchItems".
 */
public class SearchLookupOperation extends Operation {
    public static final int TYPE_LOOKUP = 1;
    public static final int TYPE_REVERSE = 2;
    private static final int CITY_TYPE = 1;
    private static final int MAX_RESULTS = 5;
    private static final String STATES = "Alabama:AL,Alaska:AK,Arizona:AZ,Arkansas:AR,California:CA,Colorado:CO,Connecticut:CT,"
            + "Delaware:DE,District of Columbia:DC,Florida:FL,Georgia:GA,Hawaii:HI,Idaho:ID,Illinois:IL,Indiana:IN,Iowa:IA,"
            + "Kansas:KS,Kentucky:KY,Louisiana:LA,Maine:ME,Maryland:MD,Massachusetts:MA,Michigan:MI,Minnesota:MN,"
            + "Mississippi:MS,Missouri:MO,Montana:MT,Nebraska:NE,Nevada:NV,New Hampshire:NH,New Jersey:NJ,New Mexico:NM,"
            + "New York:NY,North Carolina:NC,North Dakota:ND,Ohio:OH,Oklahoma:OK,Oregon:OR,Pennsylvania:PA,Rhode Island:RI,"
            + "South Carolina:SC,South Dakota:SD,Tennessee:TN,Texas:TX,Utah:UT,Vermont:VT,Virginia:VA,Washington:WA,"
            + "West Virginia:WV,Wisconsin:WI,Wyoming:WY";
    private static final Map<String, String> STATE_CODES = new HashMap<String, String>();

    static {
        for (String state : STATES.split(",")) {
            String[] nameAndCode = state.split(":");
            STATE_CODES.put(nameAndCode[0], nameAndCode[1]);
        }
    }

    private String term;
    private int searchType = TYPE_LOOKUP;
    private final ArrayList<SearchLocation> searchItems = new ArrayList<SearchLocation>();

    public SearchLookupOperation(Context context) {
        super(context);
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    @Override
    public void performRequest() {
        if (isCancelled()) {
            return;
        }
        Geocoder geocoder = new Geocoder(getContext(), Locale.US);
        try {
            List<Address> addresses;
            if (searchType == TYPE_REVERSE) {
                String[] latLng = term.split(",");
                addresses = geocoder.getFromLocation(Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim()), MAX_RESULTS);
            } else {
                addresses = geocoder.getFromLocationName(term, MAX_RESULTS);
            }
            for (Address address : addresses) {
                if (address.getLocality() != null && address.getAdminArea() != null) {
                    searchItems.add(toSearchLocation(address));
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.e(getClass().getName(), "performRequest()", e);
            requestError("Unable to look up " + term);
            return;
        }
        if (!isCancelled()) {
            completeOperation();
        }
    }

    private static SearchLocation toSearchLocation(Address address) {
        String state = STATE_CODES.containsKey(address.getAdminArea()) ? STATE_CODES.get(address.getAdminArea()) : address.getAdminArea();
        String name = address.getLocality() + ", " + state;
        int zip = 0;
        if (address.getPostalCode() != null && address.getPostalCode().matches("\\d{5}")) {
            zip = Integer.parseInt(address.getPostalCode());
            name += " " + address.getPostalCode();
        }
        SearchLocation location = new SearchLocation(0, name, 0, CITY_TYPE, zip, address.getLatitude(), address.getLongitude());
        location.setExternal(true);
        return location;
    }

    @Override
    public void completeOperation() {
        super.completeOperation();
        Intent returnIntent = new Intent(getIntentAction());
        returnIntent.putExtra("searchItems", searchItems);
        returnIntent.putExtra("searchType", searchType);
        sendBroadcast(returnIntent);
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public String getIntentAction() {
        return SearchLookupOperation.class.getName();
    }

    @Override
    public Object getRequest() {
        return term;
    }

    @Override
    public void setRequest(Object request) {
        term = (String) request;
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
