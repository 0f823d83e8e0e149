package com.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.common.model.ui.UIListing;

/**
 * Opens the maps app with directions to a listing.
 */
public class GetDirectionsHelper {
    private static final String TAG = GetDirectionsHelper.class.getName();

    public static void getDirections(Context context, UIListing uiListing) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?f=d&daddr=" + uiListing.getLatitude() + "," + uiListing.getLongitude()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No maps app", e);
        }
    }
}
