/*
 * Exercises the app's background work through the whole app. Favoriting a listing registers a
 * geofence, and entering it notifies only when geofencing is enabled and only on some entries. The
 * wear button posts a notification with actions. The first launch sends a tracking pixel and
 * starts the analytics libraries, and a failing tag is retried a fixed number of times. Helpers
 * advance the shadow clock, fire geofence transitions through LocationClient, and poll with
 * Device.await until a condition holds.
 */
package com.ellevio.rentals3.background;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.appsflyer.AppsFlyerLib;
import com.comscore.analytics.comScore;
import com.common.activity.PropertyDetailsContainerActivity;
import com.common.fragment.pdp.CheckAvailabilityFragment;
import com.common.util.Feature;
import com.common.util.Features;
import com.common.util.analytic.PRMAnalyticsManager;
import com.common.util.analytic.Tag;
import com.crashlytics.android.Crashlytics;
import com.ellevio.rentals3.R;
import com.ellevio.rentals3.activity.RentalsNavigationActivity;
import com.ellevio.rentals3.support.App;
import com.ellevio.rentals3.support.Device;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.fabric.sdk.android.Fabric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Polls until the registered ids equal the given ids, in the same order; with no ids it waits
     * until none are registered, as after unfavoriting.
     */
    private static void awaitGeofences(final String... ids) throws Exception {
        Device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LocationClient.getRegisteredGeofenceIds().equals(Arrays.asList(ids));
            }
        });
    }

    private static void enter(String id) throws Exception {
        // Moves the clock two minutes ahead before each entry, so every transition is seen later
        // than the one before.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        LocationClient.fireTransition(RuntimeEnvironment.getApplication(), id, Geofence.GEOFENCE_TRANSITION_ENTER);
        Device.idle();
    }

    @Test
    public void favoritesAreGeofencedAndEnteringOneNotifiesWithItsDetails() throws Exception {
        RentalsNavigationActivity activity = App.start();
        App.search(activity, "Austin, TX");
        PropertyDetailsContainerActivity details = App.openResult(activity, 0);
        org.robolectric.Shadows.shadowOf(details).clickMenuItem(R.id.action_favorite);
        awaitGeofences("1001");

        // Geofencing is switched on only after the fence exists, so the notification checked below
        // comes from the first entry made while it is on, and it must open the listing by its
        // property URI.
        activity.getSharedPreferences("RentServicePrefs", 0).edit().putBoolean("geofencing_enabled", true).commit();
        enter("1001");
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, posted.size());
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals("rentalsproperty://1001", open.getDataString());

        // A second entry into the same fence, two minutes later, adds nothing, so the count stays
        // at 1.
        enter("1001");
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());

        // Clicking favorite again turns it off, after which no fence should remain registered.
        org.robolectric.Shadows.shadowOf(details).clickMenuItem(R.id.action_favorite);
        awaitGeofences();
    }

    @Test
    public void withAndroidWearTheGeofenceButtonPostsTheListingsRichNotification() throws Exception {
        // Enabled before App.start, so the feature is already on when the app starts.
        Features.getInstance(RuntimeEnvironment.getApplication()).setFeatureEnabled(Feature.ANDROID_WEAR, RuntimeEnvironment.getApplication(), true);
        RentalsNavigationActivity activity = App.start();
        App.search(activity, "Austin, TX");
        PropertyDetailsContainerActivity details = App.openResult(activity, 0);
        details.findViewById(R.id.pdp_break_geofence).performClick();
        Device.idle();
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        android.support.v4.app.NotificationCompat.WearableExtender wear = new android.support.v4.app.NotificationCompat.WearableExtender(notification);
        assertEquals("Oak Flats Unit 1", notification.extras.getString(Notification.EXTRA_TITLE));
        // The rich notification has no extra pages and two actions: directions, whose intent
        // carries a destination address, and message.
        assertEquals(0, wear.getPages().size());
        assertEquals(2, wear.getActions().size());
        assertEquals("Directions", wear.getActions().get(0).title.toString());
        assertTrue(shadowOf(wear.getActions().get(0).actionIntent).getSavedIntent().getDataString().contains("daddr="));
        assertEquals("Message", wear.getActions().get(1).title.toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // The content intent carries the listing itself as a parcelable; the first result is
        // property 1001.
        assertEquals("1001", ((com.common.model.ui.UIListing) open.getParcelableExtra("selectedUIListing")).getPropertyId());

        // The second result's notification is the newest posted; its message action must carry
        // listing 1002, not the first one.
        App.openResult(activity, 1).findViewById(R.id.pdp_break_geofence).performClick();
        Device.idle();
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        wear = new android.support.v4.app.NotificationCompat.WearableExtender(posted.get(posted.size() - 1));
        Intent message = shadowOf(wear.getActions().get(1).actionIntent).getSavedIntent();
        assertEquals("1002", ((com.common.model.ui.UIListing) message.getParcelableExtra("selectedUIListing")).getPropertyId());

        // Opens the details from the first notification, then delivers the message intent to the
        // same activity as a new intent; the wait expects the availability form to replace what
        // the container showed.
        final ActivityController<PropertyDetailsContainerActivity> shown = Robolectric.buildActivity(PropertyDetailsContainerActivity.class, open).setup();
        Device.idle();
        shown.pause().newIntent(message).resume();
        Device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown.get().getSupportFragmentManager().findFragmentById(R.id.pdp_container_layout) instanceof CheckAvailabilityFragment;
            }
        });
    }

    @Test
    public void theFirstLaunchIsTaggedAndSentAndTheServicesAreTold() throws Exception {
        // Counts the pixels already received, so only a request sent by this launch can end the
        // wait.
        final int before = Device.received("wh.tracking.example").size();
        RentalsNavigationActivity activity = App.start();
        Device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<String> pixels = Device.received("wh.tracking.example");
                // The newest pixel must arrive after the baseline and carry the URL-encoded
                // first-launch tag.
                return pixels.size() > before && pixels.get(pixels.size() - 1).contains("sg=First%20Launch");
            }
        });
        assertTrue(GoogleAnalytics.getInstance(activity).getReported().contains("start " + RentalsNavigationActivity.class.getName()));
        assertTrue(comScore.getForegroundCount() > 0);
        assertEquals("YOUR_APPSFLYER_KEY", AppsFlyerLib.getAppsFlyerKey());
        assertTrue(Fabric.getKits().get(0) instanceof Crashlytics);
    }

    @Test
    public void aFailedTagIsRetriedThreeTimesThenWaits() throws Exception {
        App.start();
        Tag tag = new Tag();
        tag.setTrackingUrl("http://wh.tracking.example/down.gif?attempt=retry");
        tag.setError("");
        PRMAnalyticsManager.getInstance(RuntimeEnvironment.getApplication()).fire(tag);
        Device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return Collections.frequency(Device.received("wh.tracking.example"), "/down.gif?attempt=retry") >= 3;
            }
        });
        // Once three requests are seen, it waits 300 ms and requires the count to still be exactly
        // 3, so any further retry within that time fails the test.
        Thread.sleep(300);
        assertEquals(3, Collections.frequency(Device.received("wh.tracking.example"), "/down.gif?attempt=retry"));
    }

    @Test
    public void onlyTheFirstThirdAndTenthEntryNotifyAndOnlyWhenGeofencingIsOn() throws Exception {
        RentalsNavigationActivity activity = App.start();
        App.search(activity, "Denver, CO");
        PropertyDetailsContainerActivity details = App.openResult(activity, 0);
        org.robolectric.Shadows.shadowOf(details).clickMenuItem(R.id.action_favorite);
        awaitGeofences("1031");
        // This first entry happens with geofencing still off, so it must post nothing.
        enter("1031");
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
        activity.getSharedPreferences("RentServicePrefs", 0).edit().putBoolean("geofencing_enabled", true).commit();
        StringBuilder notified = new StringBuilder();
        // Entries 2 to 11 run with geofencing on, and notifications are cleared before each one,
        // so a non-empty list means that entry notified; entry 1 came before geofencing was on, so
        // of the first, third and tenth only 3 and 10 show, giving "3 10 ".
        for (int entry = 2; entry <= 11; entry++) {
            notifications().cancelAll();
            enter("1031");
            if (!shadowOf(notifications()).getAllNotifications().isEmpty()) {
                notified.append(entry).append(' ');
            }
        }
        assertEquals("3 10 ", notified.toString());
    }
}
