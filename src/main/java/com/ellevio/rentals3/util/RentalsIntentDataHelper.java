/*
 * Picks the screen by the URI's scheme. A rentsearch link opens SearchDialogActivity as a first
 * run, with the link's text as the query. Any other scheme opens PropertyDetailsContainerActivity
 * with the host rewritten as a rentalsproperty URI. An intent without data is ignored.
 */
package com.ellevio.rentals3.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.common.activity.PropertyDetailsContainerActivity;
import com.common.activity.SearchDialogActivity;
import com.common.delegate.SearchDialogActivityDelegate;
import com.common.util.IntentDataHelper;

/**
 * Opens what a deep link names: "rentproperty://{id}" a listing's details, "rentsearch://{place}"
 * (or "rentsearch://lat={lat}&lon={lon}") the results of a search there.
 */
public class RentalsIntentDataHelper extends IntentDataHelper {

    public RentalsIntentDataHelper() {
    }

    @Override
    public void handleIntentData(Activity sourceActivity, Intent intent) {
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        Intent target;
        if ("rentsearch".equals(data.getScheme())) {
            String query = data.getSchemeSpecificPart().replaceFirst("^//", "");
            if (query.matches("lat=[-0-9.]+&lon=[-0-9.]+")) {
                // Example: "lat=40.5&lon=-73.2" becomes "40.5,-73.2", the lat,lon form that point
                // searches use.
                query = query.replace("lat=", "").replace("&lon=", ",");
            }
            target = new Intent(sourceActivity, SearchDialogActivity.class);
            target.putExtra(SearchDialogActivityDelegate.FIRST_RUN_TAG, true);
            target.putExtra(SearchDialogActivityDelegate.SEARCH_QUERY_TAG, query);
        } else {
            target = new Intent(Intent.ACTION_VIEW, Uri.parse("rentalsproperty://" + data.getHost()), sourceActivity, PropertyDetailsContainerActivity.class);
        }
        sourceActivity.startActivity(target);
    }
}
