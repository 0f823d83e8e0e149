/*
 * Extends the listing model with detail-page data. The parent constructor first fills the listing
 * fields and keeps the JSON. The same object is then read for a dozen string arrays, photos,
 * deposit, description, availability and lead options. Each getter joins one array into a display
 * string. An array field is set only when its key holds a JSON array, so a missing key leaves it
 * null. Detail scalars use getString, making those keys required, whereas the parent tolerates
 * absent keys.
 */
package com.ellevio.rentals3.model.rentals;

import com.common.util.UtilityManager;
import com.ellevio.rentals3.util.RentalsConverter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains Endeca listing objects and detailed object data.
 */
public class RentalsPropertyModel extends RentalsListingModel {
    public String[] amenities;
    public String[] pets;
    public String[] terms;
    public String[] outdoor;
    public String[] parking;
    public String[] smoke;
    public String[] community;
    public String[] rooms;
    public String[] utils;
    public String[] kitchen;
    public PhotoModel[] photos;
    public String[] floors;
    public String[] schools;
    public String deposit;
    public String description;
    public String available;
    public String sqft;
    public String applicationFee;

    public RentalsPropertyModel() {
    }

    /**
     * Model for the property details.
     * 
     * @param text
     * @throws JSONException
     */
    public RentalsPropertyModel(String text) throws JSONException {
        // Parses the text first; malformed JSON throws JSONException before any field is set.
        this(new JSONObject(text));
    }

    /**
     * Model for the property details.
     * 
     * @param json
     * @throws JSONException
     */
    public RentalsPropertyModel(JSONObject json) throws JSONException {
        // Must run first: it fills the shared listing fields and the stored JSON that this
        // constructor then adds to.
        super(json);
        JSONArray array;
        JSONObject obj;

        // amenities
        array = json.optJSONArray("amenities");
        // Each array is copied element by element; an empty JSON array gives a zero-length field,
        // which its getter turns into "Not Specified". The getters read .length, so they need the
        // matching key to have been present.
        if (array != null) {
            int size = array.length();
            amenities = new String[size];
            for (int i = 0; i < size; i++) {
                amenities[i] = array.getString(i);
            }
        }

        // pets
        array = json.optJSONArray("pets");
        if (array != null) {
            int size = array.length();
            pets = new String[size];
            for (int i = 0; i < size; i++) {
                pets[i] = array.getString(i);
            }
        }

        // terms
        array = json.optJSONArray("terms");
        if (array != null) {
            int size = array.length();
            terms = new String[size];
            for (int i = 0; i < size; i++) {
                terms[i] = array.getString(i);
            }
        }

        // outdoor
        array = json.optJSONArray("outdoor");
        if (array != null) {
            int size = array.length();
            outdoor = new String[size];
            for (int i = 0; i < size; i++) {
                outdoor[i] = array.getString(i);
            }
        }

        // parking
        array = json.optJSONArray("parking");
        if (array != null) {
            int size = array.length();
            parking = new String[size];
            for (int i = 0; i < size; i++) {
                parking[i] = array.getString(i);
            }
        }

        // smoke
        array = json.optJSONArray("smoke");
        if (array != null) {
            int size = array.length();
            smoke = new String[size];
            for (int i = 0; i < size; i++) {
                smoke[i] = array.getString(i);
            }
        }

        // community
        array = json.optJSONArray("community");
        if (array != null) {
            int size = array.length();
            community = new String[size];
            for (int i = 0; i < size; i++) {
                community[i] = array.getString(i);
            }
        }

        // rooms
        array = json.optJSONArray("rooms");
        if (array != null) {
            int size = array.length();
            rooms = new String[size];
            for (int i = 0; i < size; i++) {
                rooms[i] = array.getString(i);
            }
        }

        // util
        array = json.optJSONArray("util");
        if (array != null) {
            int size = array.length();
            utils = new String[size];
            for (int i = 0; i < size; i++) {
                utils[i] = array.getString(i);
            }
        }

        // kitchen
        array = json.optJSONArray("kitchen");
        if (array != null) {
            int size = array.length();
            kitchen = new String[size];
            for (int i = 0; i < size; i++) {
                kitchen[i] = array.getString(i);
            }
        }

        // photos
        array = json.optJSONArray("photos");
        if (array != null) {
            int size = array.length();
            photos = new PhotoModel[size];
            for (int i = 0; i < size; i++) {
                // Each photo element must be an object with "url" and "label", else JSONException
                // stops construction; the URL goes through RentalsConverter.toUrl like the listing
                // photo.
                obj = array.getJSONObject(i);
                photos[i] = new PhotoModel(RentalsConverter.toUrl(obj.getString("url")), obj.getString("label"));
            }
        }

        // floor
        array = json.optJSONArray("floor");
        if (array != null) {
            int size = array.length();
            floors = new String[size];
            for (int i = 0; i < size; i++) {
                floors[i] = array.getString(i);
            }
        }

        // schools
        array = json.optJSONArray("schools");
        if (array != null) {
            int size = array.length();
            schools = new String[size];
            for (int i = 0; i < size; i++) {
                schools[i] = array.getString(i);
            }
        }

        // getString throws when a key is missing, so deposit, desc, available, phone, sqft,
        // appl_fee and coupon are all required.
        deposit = json.getString("deposit");
        description = UtilityManager.toUnicode(json.getString("desc"));
        available = json.getString("available");
        // Replaces the phone value the parent set with its isNull check.
        phone = json.getString("phone");
        sqft = json.getString("sqft");
        applicationFee = json.getString("appl_fee");

        couponText = UtilityManager.toUnicode(json.getString("coupon"));
        // "NULL" or "" give false; any other text, such as "10% off", gives true.
        coupon = couponText.length() > 0 && !couponText.equalsIgnoreCase("null");

        // Every flag is read with optBoolean, so a missing key means false.
        obj = json.getJSONObject("lead_options");
        if (obj != null) {
            leadOptions.phoneRequired = obj.optBoolean("phone_required");
            leadOptions.lastNameRequired = obj.optBoolean("last_name_required");
            leadOptions.bedBathEnabled = obj.optBoolean("bed_bath");
            leadOptions.bedBathRequired = obj.optBoolean("bed_bath_required");
            leadOptions.confirmEmailEnabled = obj.optBoolean("confirm_email");
            leadOptions.moveReasonEnabled = obj.optBoolean("move_reason");
            leadOptions.moveReasonRequired = obj.optBoolean("move_reason_required");
            leadOptions.moveDateEnabled = obj.optBoolean("move_date");
            leadOptions.moveDateRequired = obj.optBoolean("move_date_required");
            leadOptions.moveDateCalendarEnabled = obj.optBoolean("move_date_calendar");
            leadOptions.moveDateCalendarRequired = obj.optBoolean("move_date_calendar_required");
            leadOptions.priceRangeEnabled = obj.optBoolean("price_range");
            leadOptions.priceRangeRequired = obj.optBoolean("price_range_required");
        }

        // A fee or size given as the text "null", in any case, shows the placeholder text.
        if(applicationFee == null || applicationFee.equalsIgnoreCase("null"))
            applicationFee = "Not Specfied";
        if(sqft == null || sqft.equalsIgnoreCase("null"))
            sqft = "Not Specfied";
    }

    /**
     * Pets are joined with newlines: ["Cats","Dogs"] gives "Cats\nDogs".
     */
    public String getPetsString() {
        String result = "";
        for (int i = 0; i < pets.length; i++) {
            if (i > 0)
                result += "\n";
            result += pets[i];
        }
        // An identity check: result is still the "" literal only when the loop ran zero times,
        // because each runtime concatenation makes a new String. So an empty array gives "Not
        // Specified", while [""] gives "".
        if (result == "")
            result = "Not Specified";
        return result;
    }

    /**
     * Joined with ", ": ["A","B"] gives "A, B"; the same empty-array rule applies.
     */
    public String getSmokingString() {
        String result = "";
        for (int i = 0; i < smoke.length; i++) {
            if (i > 0)
                result += ", ";
            result += smoke[i];
        }
        if (result == "")
            result = "Not Specified";
        return result;
    }

    /**
     * Joins utils with ", ", reading the "util" key's data.
     */
    public String getUtilityString() {
        String result = "";
        for (int i = 0; i < utils.length; i++) {
            if (i > 0)
                result += ", ";
            result += utils[i];
        }
        if (result == "")
            result = "Not Specified";
        return result;
    }

    /**
     * Kitchen items joined with ", ".
     */
    public String getKitchenString() {
        String result = "";
        for (int i = 0; i < kitchen.length; i++) {
            if (i > 0)
                result += ", ";
            result += kitchen[i];
        }
        if (result == "")
            result = "Not Specified";
        return result;
    }

    /**
     * Rooms joined with ", ".
     */
    public String getRoomString() {
        String result = "";
        for (int i = 0; i < rooms.length; i++) {
            if (i > 0)
                result += ", ";
            result += rooms[i];
        }
        if (result == "")
            result = "Not Specified";
        return result;
    }

    /**
     * Amenities joined with ", "; a zero-length array gives "Not Specified".
     */
    public String getAmenityString() {
        String result = "";
        for (int i = 0; i < amenities.length; i++) {
            if (i > 0)
                result += ", ";
            result += amenities[i];
        }
        if (result == "")
            result = "Not Specified";
        return result;
    }

    /**
     * Outdoor features joined with ", ".
     */
    public String getOutdoorString() {
        String result = "";
        for (int i = 0; i < outdoor.length; i++) {
            if (i > 0)
                result += ", ";
            result += outdoor[i];
        }
        if (result == "")
            result = "Not Specified";
        return result;
    }

    /**
     * Parking entries joined with ", ".
     */
    public String getParkingString() {
        String result = "";
        for (int i = 0; i < parking.length; i++) {
            if (i > 0)
                result += ", ";
            result += parking[i];
        }
        if (result == "")
            result = "Not Specified";
        return result;
    }

    /**
     * Community features joined with ", ".
     */
    public String getCommunityString() {
        String result = "";
        for (int i = 0; i < community.length; i++) {
            if (i > 0)
                result += ", ";
            result += community[i];
        }
        if (result == "")
            result = "Not Specified";
        return result;
    }

    /**
     * Like the pets text, schools are joined with newlines, one per line.
     */
    public String getSchoolString() {
        String result = "";
        for (int i = 0; i < schools.length; i++) {
            if (i > 0)
                result += "\n";
            result += schools[i];
        }
        if (result == "")
            result = "Not Specified";
        return result;
    }

    /**
     * Floor entries, read from the "floor" key, joined with ", ".
     */
    public String getFloorString() {
        String result = "";
        for (int i = 0; i < floors.length; i++) {
            if (i > 0)
                result += ", ";
            result += floors[i];
        }
        if (result == "")
            result = "Not Specified";
        return result;
    }
}
