/* Stand-in for Google Play services location (com.google.android.gms.location), which needs the Play services app: called members only. */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the geofences it is given, with the intent each is reported to, and lets a run fire a
 * transition on them with {@link #fireTransition}. Results are reported on the main thread, as the
 * real client does after it connects.
 */
public class LocationClient implements GooglePlayServicesClient {
    static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    static final String EXTRA_GEOFENCES = "com.google.android.location.intent.extra.geofence_list";
    static final String EXTRA_ERROR = "gms_error_code";
    private static final Map<String, Geofence> GEOFENCES = new LinkedHashMap<String, Geofence>();
    private static final Map<String, PendingIntent> INTENTS = new LinkedHashMap<String, PendingIntent>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ConnectionCallbacks connectionCallbacks;

    /**
     * The failure listener is ignored and connect always succeeds, whereas the real client reports
     * a failed connection to that listener.
     */
    public LocationClient(Context context, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener onConnectionFailedListener) {
        this.connectionCallbacks = connectionCallbacks;
    }

    @Override
    public void connect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                connectionCallbacks.onConnected(null);
            }
        });
    }

    /**
     * This does nothing here, whereas the real client closes its connection to Google Play
     * services.
     */
    @Override
    public void disconnect() {
    }

    /**
     * Every add is reported on the main thread with status 0, success, whereas the real client can
     * report failures such as too many geofences.
     */
    public void addGeofences(List<Geofence> geofences, PendingIntent intent, final OnAddGeofencesResultListener listener) {
        final String[] ids = new String[geofences.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = geofences.get(i).getRequestId();
            GEOFENCES.put(ids[i], geofences.get(i));
            INTENTS.put(ids[i], intent);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAddGeofencesResult(0, ids);
            }
        });
    }

    public void removeGeofences(List<String> ids, final OnRemoveGeofencesResultListener listener) {
        for (String id : ids) {
            GEOFENCES.remove(id);
            INTENTS.remove(id);
        }
        final String[] removed = ids.toArray(new String[ids.size()]);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRemoveGeofencesByRequestIdsResult(0, removed);
            }
        });
    }

    /** The request ids of the geofences registered now. */
    public static List<String> getRegisteredGeofenceIds() {
        return new ArrayList<String>(GEOFENCES.keySet());
    }

    /** Reports a transition of a registered geofence to the intent it was registered with, as the device would. */
    public static void fireTransition(Context context, String requestId, int transition) throws PendingIntent.CanceledException {
        Intent fill = new Intent();
        fill.putExtra(EXTRA_TRANSITION, transition);
        fill.putExtra(EXTRA_GEOFENCES, new String[] {requestId});
        INTENTS.get(requestId).send(context, 0, fill);
    }

    public static boolean hasError(Intent intent) {
        return intent.hasExtra(EXTRA_ERROR);
    }

    public static int getGeofenceTransition(Intent intent) {
        return intent.getIntExtra(EXTRA_TRANSITION, -1);
    }

    public static List<Geofence> getTriggeringGeofences(Intent intent) {
        List<Geofence> triggered = new ArrayList<Geofence>();
        String[] ids = intent.getStringArrayExtra(EXTRA_GEOFENCES);
        if (ids != null) {
            for (final String id : ids) {
                triggered.add(new Geofence() {
                    @Override
                    public String getRequestId() {
                        return id;
                    }
                });
            }
        }
        return triggered;
    }

    public interface OnAddGeofencesResultListener {
        void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds);
    }

    public interface OnRemoveGeofencesResultListener {
        void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds);

        void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent);
    }
}
