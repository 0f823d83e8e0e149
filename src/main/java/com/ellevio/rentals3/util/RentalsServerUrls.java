/*
 * Chooses whether the app talks to the production or the QA rentals backend and publishes the
 * matching endpoint URLs and settings as public static fields that other code reads directly.
 * getInstance creates one shared instance and fills those fields on its first call, while
 * reloadServerSettings can be called again to recompute them. The chosen server string is saved
 * under "rentals_server" in the "serverUrls" preferences, so a development build keeps its choice
 * between runs. Until one of these calls has run, the static fields keep their Java defaults.
 */
package com.ellevio.rentals3.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.application.RentApplication;
import com.common.delegate.RentServiceDelegate;
import com.ellevio.rentals3.R;

public class RentalsServerUrls
{
    public static final String APP_NAME = "rentals";

    public static final String SERVER_URLS_PREFS_KEY = "serverUrls";
    public static final String RENTALS_SERVER_KEY = "rentals_server";

    public static String BASE_APPLICATION_URL;
    public static String IMAGE_SERVICE_URL;
    public static String SEARCH_SERVICE_URL;
    public static String PROPERTY_SERVICE_URL;
    public static String LEAD_SERVICE_URL;
    public static String FLURRY_KEY;
    public static String ANALYTICS_WAREHOUSE_BASE_URL;
    public static String LEAD_WEBSITE;
    public static String RATINGS_AND_REVIEWS;
    public static String ZUTRON_HOST;
    public static String DART_SITE_NAME;
    public static String DATABASE_NAME;
    public static int DATABASE_VERSION;
    public static boolean DEVELOPMENT_MODE;
    static String api_server;

    private static RentalsServerUrls instance;

    /**
     * Builds the instance and loads settings only on the first call, so later calls return the
     * same object without reloading.
     */
    public static RentalsServerUrls getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new RentalsServerUrls();
            instance.reloadServerSettings(context);
        }

        return instance;
    }

    public void reloadServerSettings(Context context)
    {
        // Production is the default, and only in development mode can the saved value override it,
        // falling back to QA when nothing is saved yet.
        api_server = context.getString(R.string.rentals_prod_server);
        SharedPreferences settings = context.getSharedPreferences(SERVER_URLS_PREFS_KEY, 0);

        if (RentApplication.DEVELOPMENT_MODE)
        {
            api_server = settings.getString(RENTALS_SERVER_KEY, context.getString(R.string.rentals_qa_server));
        }

        // The resolved server is written back on every load, so the preference always holds the
        // server in use, production included.
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(RENTALS_SERVER_KEY, api_server);
        editor.apply();

        // The comparison ignores case, and any server string other than QA, including an
        // unrecognised one, gets the production URLs.
        if (api_server.equalsIgnoreCase(context.getString(R.string.rentals_qa_server)))
        {
            BASE_APPLICATION_URL = "http://www.qa.lettings.example";
            IMAGE_SERVICE_URL = "http://image.lettings.example";

            SEARCH_SERVICE_URL = BASE_APPLICATION_URL + "/mobile/search?";
            PROPERTY_SERVICE_URL = BASE_APPLICATION_URL + "/mobile/show/";

            LEAD_SERVICE_URL = "https://www.qa.leadsportal.example/v3/leads/submit";

            FLURRY_KEY = "YOUR_QA_FLURRY_KEY";
            ANALYTICS_WAREHOUSE_BASE_URL = "http://wh.metrics-warehouse.example/wtd.gif?site=qa_rentals_android&os=Android";

        } else
        {
            BASE_APPLICATION_URL = "http://www.lettings.example";
            IMAGE_SERVICE_URL = "http://image.lettings.example";
            SEARCH_SERVICE_URL = BASE_APPLICATION_URL + "/mobile/search?";
            PROPERTY_SERVICE_URL = BASE_APPLICATION_URL + "/mobile/show/";
            LEAD_SERVICE_URL = "https://www.leadsportal.example/v3/leads/submit";
            FLURRY_KEY = "YOUR_FLURRY_KEY";
            ANALYTICS_WAREHOUSE_BASE_URL = "http://wh.metrics-warehouse.example/wtd.gif?site=rentals_android&os=Android";
        }

        LEAD_WEBSITE = "AndroidRT";

        DATABASE_VERSION = 1;
        DATABASE_NAME = "RENTALSDB";

        DART_SITE_NAME = "YOUR_DART_SITE_NAME";

        // Copies the analytics URL into RentServiceDelegate so code using that delegate reports to
        // the same warehouse.
        RentServiceDelegate.ANALYTICS_WAREHOUSE_BASE_URL = ANALYTICS_WAREHOUSE_BASE_URL;
    }

    /**
     * Resolves the server the same way as reloadServerSettings but saves nothing, and uses exact,
     * case-sensitive equality with the production string.
     */
    public boolean isProduction(Context context)
    {
        api_server = context.getString(R.string.rentals_prod_server);
        SharedPreferences settings = context.getSharedPreferences(SERVER_URLS_PREFS_KEY, 0);

        if (RentApplication.DEVELOPMENT_MODE)
        {
            api_server = settings.getString(RENTALS_SERVER_KEY, context.getString(R.string.rentals_qa_server));
        }
        return api_server.equals(context.getString(R.string.rentals_prod_server));
    }
}
