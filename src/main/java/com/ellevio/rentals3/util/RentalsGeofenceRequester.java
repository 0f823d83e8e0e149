/*
 * Builds the broadcast PendingIntent for geofence events, tagged with the custom receive action.
 */
package com.ellevio.rentals3.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.common.util.geofence.GeofenceRequester;

public class RentalsGeofenceRequester extends GeofenceRequester {

	public RentalsGeofenceRequester(Context context) {
		super(context);
	}

	@Override
	public PendingIntent createPendingIntent() {
		Intent intent = new Intent("com.ellevio.rentals3.geofence.ACTION_RECEIVE_GEOFENCE");
		// Stores the elapsed realtime at creation. Because the request code is always 0, each call
		// updates the extras of the same pending intent.
		intent.putExtra("broadcastTime", SystemClock.elapsedRealtime());
		// 134217728 is PendingIntent.FLAG_UPDATE_CURRENT
		return PendingIntent.getBroadcast(getContext(), 0, intent, 134217728);
	}
}
