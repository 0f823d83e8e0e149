/*
 * Fires analytics events through PRMAnalyticsManager, using a fixed set of key-value tags for each
 * event constant. Loading the class calls init to pick the site name by development mode, then
 * builds analyticTags. Each public fire variant funnels into the private fire. That method copies
 * the tag's map, adds the site and an optional listing id under "dpg", and passes the map with any
 * extra data to the shared analytics instance.
 */
package com.ellevio.rentals3.util;

import android.content.Context;
import android.util.Log;

import com.common.application.RentApplication;
import com.common.util.analytic.PRMAnalyticsManager;

import java.util.HashMap;

public class RentalsAnalyticsManager {

    public static String tag = RentalsAnalyticsManager.class.getSimpleName();

    static {
        init();
    }

    public enum RentalsAnalyticConstant {
        firstRunOfApp,
    }

    public static HashMap<RentalsAnalyticConstant, HashMap<String, String>> analyticTags = new HashMap<RentalsAnalyticConstant, HashMap<String, String>>(){{
        put(RentalsAnalyticConstant.firstRunOfApp, createKeyValueMap("sg", "First Launch"));
    }};


    /**
     * Takes alternating keys and values, so ("sg", "First Launch") gives {sg=First Launch}. An odd
     * count logs an error and returns null, and a repeated key keeps its last value.
     */
    public static HashMap<String, String> createKeyValueMap(String... keyValuePairs) {
        if (keyValuePairs.length%2 != 0) {
            Log.e(tag, "Invalid number of arguments to create Key-Value Map");
            return null;
        }

        HashMap<String, String> map = new HashMap<>();
        for (int i=0; i<keyValuePairs.length; i+=2) {
            String key = keyValuePairs[i];
            String value = keyValuePairs[i+1];
            map.put(key, value);
        }
        return map;
    }


    public static void fire(Context context, RentalsAnalyticConstant tag){
        fire(context, tag, null, null);
    }

    public static void fire(Context context, RentalsAnalyticConstant tag, HashMap<String, String> miscData){
        fire(context, tag, miscData, null);
    }

    public static void fireWithUIListingId(Context context, RentalsAnalyticConstant tag, String uiListing) {
        fire(context, tag, null, uiListing);
    }

    public static void init() {
        if (RentApplication.DEVELOPMENT_MODE) {
            PRMAnalyticsManager.SITE = "qa_rentals_android";
        } else {
            PRMAnalyticsManager.SITE = "rentals_android";
        }
    }

    private static void fire(Context context, RentalsAnalyticConstant tag, HashMap<String, String> miscData, String uiListing) {
        // Every constant must have an entry in analyticTags; a missing one yields null here, and
        // the copy constructor then throws NullPointerException.
        HashMap<String, String> keyValues = new HashMap<>(analyticTags.get(tag));

        // This writes into a copy of the map held in analyticTags, so "site" and "dpg" do not
        // carry over to later fires of the same tag.
        keyValues.put("site", PRMAnalyticsManager.SITE);

        if (uiListing != null) {
            keyValues.put("dpg", uiListing);
        }

        PRMAnalyticsManager.getInstance(context).fire(keyValues, miscData);

    }

}
