/*
 * Holds one page of rental search results: paging metadata, ad targeting values, the listings, and
 * display strings for a pager and a result count. The JSON constructor reads the meta object and
 * the results array and derives the display strings, while the other two constructors build empty
 * or single-page results with no listings. toJson writes the model under its own key names
 * (total_records, targetcode, listings), not the ones the parsing constructor reads, so its output
 * is not input for that constructor.
 */
package com.ellevio.rentals3.model.rentals;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RentalsResponseModel {
    private final String logTag = getClass().getSimpleName();

    public int currentPage = -1;
    public int recordCount = -1;
    public int pageCount   = -1;

    public RentalsListingModel spotlighted;

    public String targetCode = "";
    public String dma = "";
    public String telcoAdCode = "";

    public String pagerString = "";
    public String totalString = "";

    public List<RentalsListingModel> listings;
    public List<RentalsListingModel> spotlights;

    public RentalsResponseModel() {
        currentPage  = 0;
        recordCount  = 0;
        pageCount    = 0;
        listings     = new ArrayList<>();
        spotlights   = new ArrayList<>();
        pagerString  = "0 of 0";
        totalString  = "0 Found";
    }

    /**
     * Builds a one-page result for a known count with no listings, e.g. 12 gives "1 of 1" and "12
     * Found".
     */
    public RentalsResponseModel(int records) {
        currentPage  = 1;
        recordCount  = records;
        pageCount    = 1;
        listings     = new ArrayList<>();
        spotlights   = new ArrayList<>();
        pagerString  = "1 of 1";
        totalString  = records + " Found";
    }

    public RentalsResponseModel(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);

        // Populate meta
        JSONObject meta = json.getJSONObject("meta");
        // current_page, result_count and total_pages are required and throw JSONException when
        // missing; target_code and dma fall back to an empty string.
        currentPage  = meta.getInt("current_page");
        recordCount  = meta.getInt("result_count");
        pageCount    = meta.getInt("total_pages");
        targetCode   = meta.optString("target_code");
        dma          = meta.optString("dma");
        listings     = new ArrayList<>();
        // No spotlight data is parsed, so after this constructor spotlights stays empty and
        // spotlighted stays null.
        spotlights   = new ArrayList<>();

        // Populate listings
        JSONArray jlistings = json.getJSONArray("results");
        for (int i = 0, n = jlistings.length(); i < n; i ++) {
            listings.add(new RentalsListingModel(jlistings.getJSONObject(i)));
        }

        // Populate pagerString and totalString
        if (recordCount == 0) {
            // With no records the pager reads "0 of 0" whatever page the server reports; otherwise
            // page 2 of 5 gives "2 of 5".
            pagerString = "0 of 0";
        } else {
            pagerString = currentPage + " of " + pageCount;
        }
        totalString = recordCount + " Found";
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("current_page", currentPage);
            json.put("total_records", recordCount);
            json.put("total_pages", pageCount);
            json.put("targetcode", targetCode);
            json.put("dma", dma);

            JSONArray listingJsonArray = new JSONArray();
            for (RentalsListingModel rentalsListingModel : listings) {
                listingJsonArray.put(rentalsListingModel.getJson());
            }
            json.put("listings", listingJsonArray);

            JSONArray propertiesArray = new JSONArray();
            for (RentalsListingModel rentalsListingModel : spotlights) {
                propertiesArray.put(rentalsListingModel.getJson());
            }
            json.put("spotlight_properties", propertiesArray);
        } catch (JSONException e) {
            Log.e(logTag, "toJson()", e);
        }

        return json;
    }

    /**
     * Builds a listing from one JSON object without adding it to this model's lists.
     */
    public RentalsListingModel create(JSONObject json) throws JSONException {
        return new RentalsListingModel(json);
    }

}
