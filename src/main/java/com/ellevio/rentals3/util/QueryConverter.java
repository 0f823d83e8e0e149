/*
 * Turns search text and filter values into query-string fragments that each begin with '&', for
 * appending to a search URL. Location text that splits into exactly two numbers is treated as
 * coordinates and becomes geocode, lat/lng or geocode-sort parameters. Otherwise toQuery and
 * toPinQuery encode it as a free-text query or place name, with its second comma part upper-cased.
 * The prefixes are protected so a subclass can build further fragments from them.
 */
package com.ellevio.rentals3.util;

import android.util.Log;

import com.common.util.UtilityManager;

public class QueryConverter {
    protected static final String geocodeQuery = "&geocode=";
    protected static final String propertyNameQuery = "&propertyname=";
    protected static final String fullbathQuery = "&fullbaths=";
    protected static final String pricerangeQuery = "&pricerange=";
    protected static final String orderAsc = "&order=asc";
    protected static final String orderDesc = "&order=desc";
    protected static final String amenityQuery = "&mobile_amenities=";
    protected static final String latQuery = "&lat=";
    protected static final String lngQuery = "&lng=";

    /**
     * Placed between amenity names when RentalsConverter joins them into one amenity value.
     */
    public static final String amenitySeparator = "%5E+%5E";

    private static final String logTag = QueryConverter.class.getSimpleName();

    public static String toQuery(String conv) {
        // conv must not be null, because this split runs before the try.
        String[] split = conv.split(",");

        try {
            if (split.length == 2) {
                Double.parseDouble(split[0].trim());
                Double.parseDouble(split[1].trim());
                // Returns the raw text, neither trimmed nor encoded: "34.05, -118.2" gives
                // "&geocode=34.05, -118.2".
                return geocodeQuery+conv;
            }
        } catch (NumberFormatException e) {
            Log.w(logTag + ".toQuery", e.toString());
        } catch (NullPointerException e) {
            Log.w(logTag + ".toQuery", e.toString());
        }
        String encoded = UtilityManager.encode(conv).replace("+", "%20");
        // For "Austin, tx" the parse fails and is logged, and the first two parts are rejoined as
        // "Austin, TX". Any parts after the second are dropped, and each '+' in the encoded text
        // becomes %20.
        if (split.length > 1) {
            split[1] = split[1].toUpperCase();
            encoded = UtilityManager.encode(split[0] + "," + split[1]).replace("+", "%20");
        }
        return "&query=" + encoded;
    }

    public static String toPinQuery(String pin) {
        String[] split = pin.split(",");
        try {
            if (split.length == 2) {
                Double.parseDouble(split[0].trim());
                Double.parseDouble(split[1].trim());
                // Uses the trimmed parts: "34.05, -118.2" gives "&lat=34.05&lng=-118.2".
                return latQuery + split[0].trim() + lngQuery + split[1].trim();
            }
        } catch (NumberFormatException e) {
            Log.w(logTag + ".toQuery", e.toString());
        } catch (NullPointerException e) {
            Log.w(logTag + ".toQuery", e.toString());
        }
        String encoded = UtilityManager.encode(pin).replace("+", "%20");
        if (split.length > 1) {
            split[1] = split[1].toUpperCase();
            // Unlike toQuery, the parts are rejoined with a comma and a space.
            encoded = UtilityManager.encode(split[0] + ", " + split[1]).replace("+", "%20");
        }
        return "&geoname=" + encoded;
    }

    public static String toLatLongRadius(String latlng) {
        try {
            String[] cords = latlng.split(",");
            if (cords.length == 2) {
                cords[0] = cords[0].trim();
                cords[1] = cords[1].trim();
                // Throws if either part is not numeric
                Double.parseDouble(cords[0]);
                Double.parseDouble(cords[1]);
                // Encodes the untrimmed input. A null input, or a pair that is not numeric,
                // returns an empty string instead.
                return "&order=asc&sortby=geocode(" + UtilityManager.encode(latlng) + ")";
            }
        } catch (NumberFormatException e) {
            Log.e(logTag, "toLatLongRadius()", e);
        } catch (NullPointerException e) {
            Log.e(logTag, "toLatLongRadius()", e);
        }
        return "";
    }

    public static String toPropertyName(String propertyName) {
        String rtnValue = "";
        if (propertyName != null && propertyName.length() != 0) {
            rtnValue = propertyNameQuery + UtilityManager.encode(propertyName);
        }
        return rtnValue;
    }

    public static String toPrice(String conv) {
        return pricerangeQuery + UtilityManager.encode(conv);
    }

    public static String toBaths(String conv) {
        return fullbathQuery + UtilityManager.encode(conv);
    }
}
