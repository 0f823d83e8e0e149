/* Stand-in for the 2014 Android Wear preview library (android.preview.support): hands on to the support library's NotificationCompat.WearableExtender. */
package android.preview.support.wearable.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.support.v4.app.NotificationCompat;

/**
 * Collects pages and actions in a support-library WearableExtender and applies it to the wrapped
 * NotificationCompat.Builder when build is called.
 */
public class WearableNotifications {
    public static class Builder {
        private final NotificationCompat.Builder builder;
        private final NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender();

        public Builder(NotificationCompat.Builder builder) {
            this.builder = builder;
        }

        public Builder addPage(Notification page) {
            extender.addPage(page);
            return this;
        }

        public Builder addAction(Action action) {
            extender.addAction(action.action);
            return this;
        }

        public Notification build() {
            return builder.extend(extender).build();
        }
    }

    public static class Action {
        final NotificationCompat.Action action;

        Action(NotificationCompat.Action action) {
            this.action = action;
        }

        public static class Builder {
            private final NotificationCompat.Action.Builder builder;

            public Builder(int icon, CharSequence title, PendingIntent intent) {
                builder = new NotificationCompat.Action.Builder(icon, title, intent);
            }

            public Action build() {
                return new Action(builder.build());
            }
        }
    }
}
