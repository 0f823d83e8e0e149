/* Stand-in for the 2014 Android Wear preview library (android.preview.support): hands on to the support library's NotificationManagerCompat. */
package android.preview.support.v4.app;

import android.app.Notification;
import android.content.Context;

public class NotificationManagerCompat {
    private final android.support.v4.app.NotificationManagerCompat manager;

    private NotificationManagerCompat(Context context) {
        manager = android.support.v4.app.NotificationManagerCompat.from(context);
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat(context);
    }

    public void notify(int id, Notification notification) {
        manager.notify(id, notification);
    }
}
