/*
 * Builds the geofence notification for rentals: tapping it fires a VIEW intent on a
 * rentalsproperty link holding the listing id, which the notification factory attaches to a
 * notification with fixed title and description strings.
 */
package com.ellevio.rentals3.delegate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.common.delegate.GeofenceReceiverDelegate;
import com.common.factory.DataSourceFactory;
import com.common.factory.NotificationFactory;
import com.ellevio.rentals3.R;

public class RentalsGeofenceReceiverDelegate extends GeofenceReceiverDelegate {
    @Override
    public void sendNotification(Context context, String uiListingID){
        Intent intentToOpen = new Intent("android.intent.action.VIEW");
        intentToOpen.setData(Uri.parse("rentalsproperty://" + uiListingID));
        NotificationFactory notificationFactory = DataSourceFactory.createNotificationFactory();
        notificationFactory.sendNotification(context, 1, context.getResources().getString(R.string.geofence_notification_title), context.getResources().getString(R.string.geofence_notification_default_description), intentToOpen, true);
    }


}
