/*
 * Handles geofence transition broadcasts. Under a partial wake lock it builds a notification
 * delegate. For enter transitions that arrive more than a minute after the broadcast time carried
 * in the intent, it takes the first triggering geofence's request ID. A per-ID counter in the
 * RentServicePrefs preferences decides whether to notify: a notification goes out only at counts
 * 0, 2 and 9, and only while the geofencing_enabled preference is true. The counter is raised on
 * every handled enter. Error intents go to handleError, which does nothing.
 */
package com.common.util.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;

import com.common.delegate.GeofenceReceiverDelegate;
import com.common.factory.DataSourceFactory;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

import java.util.List;

/**
 * Receives and handles broadcast intents for geofence transition changes.
 */
public class GeofenceReceiver extends BroadcastReceiver {

    /**
     * Prefix of the per-ID counter key; the full key is this prefix, a hyphen and the geofence
     * request ID, so each geofence keeps its own count.
     */
    private static final String NEARBY_NOTIFICATION_COUNT = "nearbyNotificationCount";
    /**
     * Reassigned on each onReceive before any handling starts, so sendNotification uses the
     * delegate created for the current broadcast.
     */
    GeofenceReceiverDelegate delegate;

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running, even with the screen off, while the broadcast
        // is handled; the finally block releases it even if handling throws.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "rentNotificationWakeLock");

        try {
            if (wl != null)
                wl.acquire();

            delegate = DataSourceFactory.createGeofenceReceiverDelegate();

            /*
             * Check whether this Intent contains an error condition
             */
            if (LocationClient.hasError(intent)) {
                handleError(context, intent);
            } else {
                handleEnterExit(context, intent);
            }

        } finally {
            if (wl != null && wl.isHeld())
                wl.release();
        }

    }

    private void handleError(Context context, Intent intent) {
    }

    private void handleEnterExit(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A missing extra reads as 0, so the age check below then measures time since boot
            // instead.
            long broadCastTime = intent.getExtras().getLong("broadcastTime");
            long currentTime = SystemClock.elapsedRealtime();

            // Transitions arriving within a minute of the broadcast time are
            // ignored; only later enter transitions are handled.
            if (currentTime - broadCastTime <= 1000 * 60) {
                return;
            }
            int geofenceTransition = LocationClient.getGeofenceTransition(intent);
            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                // Get the geofences that were triggered. A single event can
                // trigger multiple geofences.
                List triggerList = LocationClient.getTriggeringGeofences(intent);
                // Use the request ID of the first triggered geofence.
                Geofence firstInList = (Geofence) triggerList.get(0);
                String propertyID = firstInList.getRequestId();

                int nearbyNotificationCount = getCount(context, propertyID);
                // The increment below runs whether or not a notification was sent, so display
                // slots are used up even while the geofencing preference is off.
                if (shouldDisplayForCount(nearbyNotificationCount)) {
                    sendNotification(context, propertyID);
                }

                // no matter what, increment the count
                incrementCount(context, propertyID);
            }
        }

    }

    /**
     * Counts 0, 2 and 9 mean the 1st, 3rd and 10th enter for one geofence. Every other count gives
     * false, including the -1 that getCount returns without a context.
     */
    private boolean shouldDisplayForCount(int count) {
        if (count == 0 || count == 2 || count == 9) {
            return true;
        }
        return false;
    }

    private int getCount(Context context, String propertyID) {
        // Stays -1 when there is no context, and -1 never matches a display count.
        int nearbyNotificationCount = -1;
        if (context != null) {
            nearbyNotificationCount = context.getSharedPreferences("RentServicePrefs",
                    Context.MODE_PRIVATE).getInt(NEARBY_NOTIFICATION_COUNT + "-" + propertyID, 0);
        }
        return nearbyNotificationCount;
    }

    private void incrementCount(Context context, String propertyID) {
        if (context != null) {
            SharedPreferences lastSeenPrefs = context.getSharedPreferences("RentServicePrefs",
                    Context.MODE_PRIVATE);
            int currentCount = lastSeenPrefs.getInt(NEARBY_NOTIFICATION_COUNT + "-" + propertyID, 0);

            SharedPreferences.Editor pref = lastSeenPrefs.edit();
            currentCount++;
            // commit writes synchronously, so the new count is stored before onReceive returns and
            // the wake lock is released.
            pref.putInt(NEARBY_NOTIFICATION_COUNT + "-" + propertyID, currentCount).commit();
        }
    }

    private void sendNotification(Context context, String propertyID) {

        // Defaults to false, so notifications stay off until this preference has been written as
        // true.
        boolean geofencingNotificationsEnabled = context.getSharedPreferences("RentServicePrefs", Context.MODE_PRIVATE).getBoolean("geofencing_enabled", false);

        if (geofencingNotificationsEnabled) {
            delegate.sendNotification(context, propertyID);
        }

    }

}
