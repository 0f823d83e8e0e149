/*
 * Builds URL query fragments, each starting with '&', from a location string or a listing filter,
 * so callers can append them to a request. The three location methods share one test: a string
 * that splits on commas into exactly two parts that both parse as doubles counts as a coordinate
 * pair. Other strings are encoded with UtilityManager.encode, and any '+' in the result becomes
 * %20. When there are commas, only the first two parts are kept and the second is uppercased.
 * toLatLongRadius instead returns an empty string for non-coordinates.
 */
package com.common.util;

import android.util.Log;

public class QueryConverter {
    /*
     * Query parameter prefixes used when building request URLs.
     */
    protected static final String fullbathQuery = "&fullbaths=";
    protected static final String pricerangeQuery = "&pricerange=";
    protected static final String propertyNameQuery = "&propertyname=";
    protected static final String geocodeQuery = "&geocode=";
    protected static final String latQuery = "&lat=";
    protected static final String lngQuery = "&lng=";
    protected static final String orderAsc = "&order=asc";
    protected static final String orderDesc = "&order=desc";
    protected static final String amenityQuery = "&mobile_amenities=";

    // Percent-encoded "^+^"
    public static final String amenitySeparator = "%5E%2B%5E";
    
    /**
     * Base log tag; each log call appends a method suffix such as ".toQuery".
     */
    private static final String logTag = QueryConverter.class.getSimpleName();
    
    /**
     * locationStr must not be null, since split runs before the try. Coordinates are passed
     * through unencoded and untrimmed: " 30.26, -97.74" parses after trimming and yields
     * "&geocode= 30.26, -97.74".
     */
    public static String toQuery(String locationStr) {
        String query = "";
        String[] latlong = locationStr.split(",");
        try {
            if(latlong.length == 2) {
                Double.parseDouble(latlong[0].trim());
                Double.parseDouble(latlong[1].trim());
                query = geocodeQuery + locationStr;
                return query;
            }
            
        }
        catch (NumberFormatException nfe) {
            Log.w(logTag + ".toQuery", nfe.toString());
            // ignored, just drop through.
        }
        catch (NullPointerException npe) {
            Log.w(logTag + ".toQuery", npe.toString());
            // ignored, just drop through.
        }
        
        // Reached for plain text and for two-part text that fails to parse, e.g. "Austin,tx". A
        // string with no comma is encoded whole.
        locationStr = UtilityManager.encode(locationStr);
        locationStr = locationStr.replace("+", "%20");
        /*
         * If there is more than one part, presume the first two to
         * be city,state and make sure state is uppercase.
         */
        if(latlong.length > 1) {
            // Only parts 0 and 1 are rebuilt, replacing the whole-string encoding above, so
            // "Austin,tx,USA" becomes the encoded "Austin,TX".
            latlong[1] = latlong[1].toUpperCase();
            locationStr = UtilityManager.encode(latlong[0] + "," +latlong[1]);
            locationStr = locationStr.replace("+", "%20");
        }
        
        query = "&query=" + locationStr;
        
        return query;
    }

    /**
     * Uses the same parsing as toQuery, but a pair becomes separate fields built from the trimmed
     * parts: "30.26, -97.74" gives "&lat=30.26&lng=-97.74". Text goes under &geoname=.
     */
    public static String toPinQuery(String locationStr) {
        String geonameQuery = "&geoname=";
        String query = "";
        String[] latlong = locationStr.split(",");
        try {
            if(latlong.length == 2) {
                Double.parseDouble(latlong[0].trim());
                Double.parseDouble(latlong[1].trim());
                query = latQuery + latlong[0].trim() + lngQuery + latlong[1].trim();
                return query;
            }
            
        }
        catch (NumberFormatException nfe) {
            Log.w(logTag + ".toQuery", nfe.toString());
            // ignored, just drop through.
        }
        catch (NullPointerException npe) {
            Log.w(logTag + ".toQuery", npe.toString());
            // ignored, just drop through.
        }
        
        locationStr = UtilityManager.encode(locationStr);
        locationStr = locationStr.replace("+", "%20");
        /*
         * If there is more than one part, presume the first two to
         * be city,state and make sure state is uppercase.
         */
        if(latlong.length > 1) {
            latlong[1] = latlong[1].toUpperCase();
            locationStr = UtilityManager.encode(latlong[0] + "," +latlong[1]);
            locationStr = locationStr.replace("+", "%20");
        }
        
        query = geonameQuery + locationStr;
        
        return query;
    }
    
    /**
     * Here split is inside the try, so a null locationStr is caught and logged, and the method
     * returns "". A coordinate pair yields "&order=asc&sortby=geocode(" + encode(pair) + ")". Any
     * other input gives "", which callers can append with no effect.
     */
    public static String toLatLongRadius(String locationStr) {
        String orderRadiusClause = "";
        try {
            String[] latlong = locationStr.split(",");
            if(latlong.length == 2) {
                Double.parseDouble(latlong[0].trim());
                Double.parseDouble(latlong[1].trim());
                orderRadiusClause = orderAsc + 
                                    "&sortby=geocode(" + 
                                    UtilityManager.encode(locationStr) + ")";
            }
            
        }
        catch (NumberFormatException nfe) {
            LoggingManager.error(logTag + ".toLatLongRadius", nfe);
            // ignored, just drop through.
        }
        catch (NullPointerException npe) {
            LoggingManager.error(logTag + ".toLatLongRadius", npe);
            // ignored, just drop through.
        }
        // empty string options for order radius clause
        return orderRadiusClause; 
    }
    
    /**
     * A null or empty name gives "", so no propertyname field is added.
     */
    public static String toPropertyName(String propertyName) {
        String query = "";
        if(propertyName != null && propertyName.length() != 0)
            query = propertyNameQuery + UtilityManager.encode(propertyName);
        return query;
    }
    
    /**
     * There is no empty check, so the pricerange prefix is always emitted.
     */
    public static String toPrice(String price) {
        String query = "";
        query = pricerangeQuery + UtilityManager.encode(price);
        return query;
    }
    
    /**
     * Like toPrice, the fullbaths prefix is always emitted.
     */
    public static String toBaths(String baths) {
        String query = "";
        query = fullbathQuery + UtilityManager.encode(baths);
        return query;
    }
}
