/*
 * Holds a rental search's criteria, reads them from a JSON string and writes them back under the
 * same keys, and turns them into a URL query string for the listings request. Passing a toString
 * result to the string constructor rebuilds the model. toQuery sends the filter parameters only
 * when isAdvanced says some filter is set, and setNextPage/setPrevPage move the page number that
 * toQuery writes.
 */
package com.ellevio.rentals3.model.rentals;

import com.ellevio.rentals3.util.RentalsConverter;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RentalsRequestModel {
    /**
     * isAdvanced treats a property type list of exactly this size as no filter; any other size, an
     * empty list included, makes the search advanced.
     */
    private final int PROPERTY_TYPES_LENGTH = 5;

    public int page = -1;
    public int sortBy = -1;
    public String query = "";
    public String address = "";
    public int radius;

    public int beds;
    public int baths;
    public int price;

    public String propertyName;

    public ArrayList<Integer> propertyTypes = new ArrayList<>();
    public ArrayList<Integer> amenities = new ArrayList<>();

    public RentalsRequestModel() {
    }

    /**
     * query, price, beds, baths, radius, page and amenities are required, and a missing or
     * mistyped one throws JSONException; propertyName becomes an empty string and sortBy -1 when
     * absent, and propertyTypes may be left out.
     */
    public RentalsRequestModel(String request) throws JSONException {
        JSONObject json = new JSONObject(request);
        query = json.getString("query");
        price = json.getInt("price");
        beds = json.getInt("beds");
        baths = json.getInt("baths");
        propertyName = json.optString("propertyName");
        radius = json.getInt("radius");
        page = json.getInt("page");
        sortBy = json.optInt("sortBy", -1);
        JSONArray jsonArray = json.optJSONArray("propertyTypes");
        if (jsonArray != null) {
            propertyTypes = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i ++) {
                // Null entries are skipped, so [1, null, 3] gives the list [1, 3].
                if (!jsonArray.isNull(i)) {
                    propertyTypes.add(jsonArray.getInt(i));
                }
            }
        } else
            propertyTypes = new ArrayList<>();
        jsonArray = json.getJSONArray("amenities");
        if (jsonArray != null) {
            amenities = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i ++) {
                if (!jsonArray.isNull(i)) {
                    amenities.add(jsonArray.getInt(i));
                }
            }
        } else
            amenities = new ArrayList<>();
    }

    public void setNextPage() {
        page++;
    }

    public void setPrevPage() {
        page--;
    }

    /**
     * True when radius, sortBy, beds, price or baths is positive, a property name is set, the
     * property type list does not hold exactly five entries, or at least one amenity is chosen.
     */
    public boolean isAdvanced() {
        return radius > 0 || sortBy > 0 || beds > 0 || price > 0 || baths > 0 || isPropertySearch() ||
                propertyTypes.size() != PROPERTY_TYPES_LENGTH || amenities.size() > 0;
    }

    public boolean isPropertySearch(){
        return propertyName != null && !(propertyName.length() == 0);
    }

    @Override
    public String toString() {
        // Null list entries are left out, the same way the JSON constructor skips them.
        JSONObject json = new JSONObject();
        try {
            json.put("query", query);
            json.put("beds", beds);
            json.put("baths", baths);
            json.put("price", price);
            json.put("page", page);
            json.put("radius", radius);
            json.put("sortBy", sortBy);
            json.put("propertyName", propertyName);

            JSONArray propertyTypeJson = new JSONArray();
            for (int i = 0; i < propertyTypes.size(); i ++) {
                if (propertyTypes.get(i) != null) {
                    propertyTypeJson.put(propertyTypes.get(i));
                }
            }
            json.put("propertyTypes", propertyTypeJson);

            JSONArray amenityTypeJson = new JSONArray();
            for (int i = 0; i < amenities.size(); i ++) {
                if (amenities.get(i) != null) {
                    amenityTypeJson.put(amenities.get(i));
                }
            }
            json.put("amenities", amenityTypeJson);
        } catch (JSONException e) {
        }

        return json.toString();
    }

    /**
     * Always starts with the page and a fixed page size, e.g. page 2 gives "page=2&per_page=25".
     * The converted query follows. The filters are added only when isAdvanced is true, but the
     * sort parameter, built from both sortBy and the query, is appended in every case.
     */
    public String toQuery() {
        StringBuffer sb = new StringBuffer();

        sb.append("page=" + page);
        sb.append("&per_page=25");
        sb.append(RentalsConverter.toQuery(query));
        if (isAdvanced()) {
            sb.append(RentalsConverter.toRadius(radius));
            sb.append(RentalsConverter.toBeds(beds));
            sb.append(RentalsConverter.toPrice(price));
            sb.append(RentalsConverter.toBaths(baths));
            sb.append(RentalsConverter.toPropertyType(propertyTypes));
            sb.append(RentalsConverter.toAmenity(amenities));
            sb.append(RentalsConverter.toPropertyName(propertyName));
        }
        sb.append(RentalsConverter.toSortBy(sortBy, query));

        return sb.toString();
    }

    /**
     * Only a sortBy of 4 turns caching off; every other value, -1 included, allows it.
     */
    public boolean shouldCacheResponse() {
        switch (sortBy) {
            case 4:
                return false;
        }
        return true;
    }

    public boolean isNearbySearch() {
        // Matches a query that is nothing but two decimal numbers separated by a comma, such as
        // "40.71, -74.0" or "51,0". The ^ and $ anchors make find need the whole string, so "near
        // 40.71, -74.0" does not match.
        Pattern p = Pattern.compile("^(\\-?\\d+(\\.\\d+)?),\\s*(\\-?\\d+(\\.\\d+)?)$");
        Matcher m = p.matcher(query);

        return m.find();
    }
}
