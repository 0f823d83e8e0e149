/*
 * Single abstract hook that subclasses implement to post a notification with the given text.
 */
package com.common.delegate;

import android.content.Context;

public abstract class GeofenceReceiverDelegate {
    public abstract void sendNotification(Context context, String text);
}
