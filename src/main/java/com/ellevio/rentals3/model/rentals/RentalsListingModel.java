/*
 * Parses one listing JSON object into public fields and keeps the source object for toString and
 * getJson. Keys are read with optString, so absent keys become empty strings rather than errors.
 * The address helpers build display text that still works when the street address is missing or
 * the text "null".
 */
package com.ellevio.rentals3.model.rentals;

import com.ellevio.rentals3.util.RentalsConverter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains Endeca listing object data.
 */
public class RentalsListingModel {
    protected JSONObject mJson;

    public String address;
    public String zip;
    public String city;
    public String state;
    public double latitude;
    public double longitude;
    public String endecaId;
    public String name;
    public String type;
    public String source;
    public String id;
    public String bed;
    public String bath;
    public String photoUrl;
    public String price;
    public String miles;
    public String seoPath;
    public String dateRefreshed;

    public String partner;

    public String phone;
    public String couponText;
    public String couponHeadline;
    public boolean coupon;
    public String dma;
    public String targetCode;

    public String telcoAdCode;

    public LeadOptionsModel leadOptions = new LeadOptionsModel();

    public RentalsListingModel() {
    }

    /**
     * Fill the model properties from property JSON object.
     * 
     * @param json
     * @throws JSONException
     */
    public RentalsListingModel(JSONObject json) throws JSONException {
        address = json.optString("address");
        zip = json.optString("zip");
        city = json.optString("city");
        state = json.optString("state");
        // Missing or non-numeric coordinates become 0.
        latitude = json.optDouble("latitude", 0);
        longitude = json.optDouble("longitude", 0);
        endecaId = json.optString("endecaid");
        // Line-break tags in the title are flattened to spaces.
        name = json.optString("title").replace("<BR>", " ");
        type = json.optString("listingtype");
        source = json.optString("sources");
        id = json.optString("listing_id");
        bed = json.optString("beds");
        // Half-baths are converted, e.g. "1&frac12;" becomes "1½".
        bath = json.optString("baths").replace("&frac12;", "½");
        photoUrl = RentalsConverter.toUrl(json.optString("photo"));
        // Strips thousands separators, e.g. "1,250" becomes "1250".
        price = json.optString("rent").replace(",", "");
        miles = json.optString("miles");
        seoPath = json.optString("seo_path");
        // optString gives the text "null" for a JSON null, so a null phone stays null.
        phone = json.isNull("phone") ? null : json.optString("phone");
        dateRefreshed = json.optString("daterefreshed", "");
        JSONObject jsonPartnerObject = json.optJSONObject("partner");
        if (jsonPartnerObject != null) {
            String jsonClient = jsonPartnerObject.optString("client");
            if (jsonClient != null) {
                partner = jsonClient;
            }
        }
        // Stored last; toString and getJson return this same object.
        mJson = json;
    }

    /**
     * Exact, case-sensitive match on the sources field.
     */
    public boolean isUSInfo() {
    	return source.equals("INFOUSA");
    }

    @Override
    public String toString() {
        return mJson.toString();
    }

    public String getFullAddress() {
        // With address "A", city "C", state "S", zip "Z" this gives "A\nC, S Z"; with a null or
        // "null" address it gives only "C, S Z".
        return ((address != null && !address.equals("null")) ? (address + "\n" + city + ", " + state + " " + zip) : (city + ", " + state + " " + zip));
    }

    public String getCityStateZip() {
        // Empty when there is no street address, because getFullAddress already shows the city
        // line alone in that case.
        return (address != null && !address.equals("null")) ? (city + ", " + state + " " + zip) : "";
    }

    public String getStreetAddress() {
        // With no street address, the fallback getCityStateZip returns "" for that same reason, so
        // the result is empty.
        return (address != null && !address.equals("null")) ? address : getCityStateZip();
    }

    public JSONObject getJson() {
        return mJson;
    }

    /**
     * Same test as isUSInfo.
     */
    public boolean isFreeListing() {
        return source.equals("INFOUSA");
    }
}
