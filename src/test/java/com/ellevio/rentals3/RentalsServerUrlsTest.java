/*
 * Checks that reloading the server settings picks the production search address when development
 * mode is off, and the server saved in shared preferences once development mode is on. Both
 * reloads go through the same singleton and write the static URL fields, so each assertion sees
 * the result of the reload just before it.
 */
package com.ellevio.rentals3;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.common.application.RentApplication;
import com.ellevio.rentals3.util.RentalsServerUrls;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RentalsServerUrlsTest {

    /**
     * Clears the static flag the test switches on, so later tests in the same JVM do not start in
     * development mode.
     */
    @After
    public void tearDown() {
        RentApplication.DEVELOPMENT_MODE = false;
    }

    @Test
    public void productionByDefaultAndTheSavedChoiceOnlyInDevelopmentMode() {
        Context context = RuntimeEnvironment.getApplication();
        RentApplication.DEVELOPMENT_MODE = false;
        RentalsServerUrls.getInstance(context).reloadServerSettings(context);
        assertEquals("http://www.lettings.example/mobile/search?", RentalsServerUrls.SEARCH_SERVICE_URL);

        context.getSharedPreferences(RentalsServerUrls.SERVER_URLS_PREFS_KEY, 0).edit()
                .putString(RentalsServerUrls.RENTALS_SERVER_KEY, context.getString(R.string.rentals_qa_server)).commit();
        RentApplication.DEVELOPMENT_MODE = true;
        RentalsServerUrls.getInstance(context).reloadServerSettings(context);
        assertEquals("http://www.qa.lettings.example/mobile/search?", RentalsServerUrls.SEARCH_SERVICE_URL);
        assertEquals("https://www.qa.leadsportal.example/v3/leads/submit", RentalsServerUrls.LEAD_SERVICE_URL);
    }
}
