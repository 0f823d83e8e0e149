package com.common.util.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class for connecting to Location Services and replacing the registered
 * geofences. Only one pending Intent is used for the geofence monitoring;
 * the receiver differentiates between geofences based on the request IDs.
 */
public abstract class GeofenceRequester implements
        LocationClient.OnAddGeofencesResultListener,
        LocationClient.OnRemoveGeofencesResultListener,
        GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {
    // Stores the current instantiation of the location client in this object
    private LocationClient locationClient;
    /**
     * This is set for a whole cycle of connect, remove old, add new and disconnect. It is cleared
     * on disconnect, on connection failure, or once the add result arrives.
     */
    private boolean inProgress;
    private ArrayList<Geofence> geofences;
    private Context context;
    private static final String CURRENT_GEOFENCE_IDS = "currentGeofenceIDs";

    /**
     * Instantiate a new geofence requester.
     */
    public GeofenceRequester(Context context) {
        this.context = context;
        // Reset the client and in progress flag
        locationClient = null;
        inProgress = false;
    }
    
    public Context getContext() {
        return context;
    }

    /**
     * Replaces the currently registered geofences with the given ones.
     * 
     * @param geofences
     */
    public void addGeofences(List<Geofence> geofences)
            throws UnsupportedOperationException, IllegalArgumentException {
        // Null input is rejected before any state changes. An empty list only removes the
        // geofences registered last time.
        if (geofences == null) {
            throw new IllegalArgumentException();
        }
        if (inProgress) {
            throw new UnsupportedOperationException();
        }
        // The cast requires an ArrayList; any other List implementation throws ClassCastException.
        this.geofences = (ArrayList<Geofence>) geofences;
        // Set a "cycle" lock because we are looping through (current geofences) -> (erase) -> (set new geofences)
        inProgress = true;
        // Start a request to add geofences
        requestConnection();
    }
    
    /**
     * Initiate a request to remove the geofences registered last time.
     */
    private void removeCurrentGeofences() {
        try {
            // remove any registered geofences so that we don't keep inundating the user.
            locationClient.removeGeofences(getCurrentGeofenceIDs(), this);
        } catch (Throwable t) {
            continueToAddGeofences();
        }
    }
    
    /**
     * Returns an empty list only when there is no context.
     */
    private List<String> getCurrentGeofenceIDs() {
        
        List<String> geofenceIDs = new ArrayList<String>();
        if (context != null) {
            String geofenceIDString = context.getSharedPreferences("RentServicePrefs",
                    Context.MODE_PRIVATE).getString(CURRENT_GEOFENCE_IDS, "");  
            // IDs are stored comma-joined, so request IDs must not contain ','.
            String[] geofenceIDArray = geofenceIDString.split(",");
            geofenceIDs = new ArrayList<String>(Arrays.asList(geofenceIDArray));
        }
        return geofenceIDs;
    }
    
    /**
     * Records the IDs about to be registered so the next cycle can remove them. For example, IDs
     * "a" and "b" are stored as "a,b".
     */
    private void setCurrentGeofenceIDs() {
        
        StringBuilder sb = new StringBuilder(); 
        for(Geofence g: geofences) {
            String newID = g.getRequestId();
            if (sb.length() > 0) sb.append(',');
            sb.append(newID);
        }
        
        SharedPreferences pref = context.getSharedPreferences("RentServicePrefs",
                Context.MODE_PRIVATE);
        pref.edit().putString(CURRENT_GEOFENCE_IDS, sb.toString()).commit(); 
    }

    /**
     * Request a connection to Location Services. This call returns immediately,
     * but the request is not complete until onConnected() or
     * onConnectionFailure() is called.
     */
    private void requestConnection() {
        getLocationClient().connect();
    }

    /**
     * Get the current location client, or create a new one if necessary.
     * 
     * @return A LocationClient object
     */
    private GooglePlayServicesClient getLocationClient() {
        // The client is created lazily. onDisconnected nulls it, so each cycle gets a new client.
        if (locationClient == null) {

            locationClient = new LocationClient(context, this, this);
        }
        return locationClient;

    }

    /**
     * Return the PendingIntent that is fired on geofence transitions.
     * 
     * @return A PendingIntent for the geofence transitions
     */
    public abstract PendingIntent createPendingIntent();

    private void continueToAddGeofences() {
    
        try {
            // The IDs are saved before the add call, so they are recorded even if adding fails.
            setCurrentGeofenceIDs();
            if (geofences.isEmpty()) {
                requestDisconnection();
                return;
            }
            // Now continue by requesting that the geofences be added.
            locationClient.addGeofences(geofences, createPendingIntent(), this);
        } catch (Throwable t) {
            requestDisconnection();
        }
    }

    /*
     * Once connected, first remove the previously registered geofences
     */
    @Override
    public void onConnected(Bundle dataBundle) {
        
        // Old geofences are removed first so they do not stay registered alongside the new set.
        // Adding continues in the removal callback.
        removeCurrentGeofences();
    }

    /**
     * Handle a change in connection state.
     */
    @Override
    public void onDisconnected() {
        // Turn off the request flag
        inProgress = false;
        // Destroy the current location client
        locationClient = null;
    }
    
    /**
     * Called by Location Services when the add geofences request has finished.
     * We disconnect afterwards.
     * 
     * @param statusCode The integer response code. 
     * @param ids An array of Strings containing the geofence IDs
     */
    @Override
    public void onAddGeofencesResult(int statusCode, String[] ids) {
        // The cycle ends here whatever the status code.
        requestDisconnection();
    }
    
    @Override
    public void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds) {

        // Adding continues whether or not removal succeeded.
        continueToAddGeofences();
    }

    @Override
    public void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent requestIntent) {

        // This path continues adding as well, so either removal callback moves the cycle on.
        continueToAddGeofences();
    }
    
    /*
     * The connection failed, so no further callbacks will arrive; release the lock.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        
        inProgress = false;
    }

    private void requestDisconnection() {
        
        // The flag is cleared before disconnecting so another addGeofences call can start.
        inProgress = false;
        getLocationClient().disconnect();
    }
}
