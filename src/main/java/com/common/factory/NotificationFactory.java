package com.common.factory;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preview.support.v4.app.NotificationManagerCompat;
import android.preview.support.wearable.notifications.WearableNotifications;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.common.R;
import com.common.activity.PropertyDetailsContainerActivity;
import com.common.model.ui.UIListing;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.MessageFormat;

/**
 * The protected constructor limits creation to subclasses and code in this package.
 */
public class NotificationFactory {

	/**
	 * Used for handling tap on button for getting directions to property
	 */
	private final int NAV_INTENT_REQUEST_CODE = 1;
	
	/**
	 * Used for handling tap on button for checking availability for property
	 */
	private final int CHECK_AVAIL_INTENT_REQUEST_CODE = 2;
	
	protected NotificationFactory() {
		
	}
	
	/**
	 * Reads the ic_launcher field from R.drawable by reflection. On failure it looks the name up
	 * in the app's package instead, which yields 0 if no such drawable exists.
	 */
	public int getApplicationIconResource(final Context context) {
		int i;
		
		try {
			i = R.drawable.class.getField("ic_launcher").getInt(null);
		} catch (Throwable t) {
		    Log.e(getClass().getName(), "Unable to obtain application icon", t);
		    
		    i = context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName());
		}
		
		return i;
	}
	
	public Bitmap getApplicationBitmapIcon(final Context context) {
		// The launcher icon must resolve to a BitmapDrawable, or this cast throws
		// ClassCastException.
		return (((BitmapDrawable) context.getResources().getDrawable(getApplicationIconResource(context))).getBitmap());
	}
	
	/**
	 * Builds a notification displaying information from passed in listing. Also,
	 * shows the property's main photo to add to the notification.
	 * 
	 * @precondition Listing has already been successfully selected
	 * @param context
	 * @param uiListing The property to construct the notification from
	 */
	public void sendUIListingNotification(Context context, UIListing uiListing) {
		NotificationCompat.Builder notificationBuilder = getUIListingNotificationBuilder(context, uiListing);
		// This is null when the listing has no floor plans, and then no extra wearable page is
		// added.
		Notification floorplanPage = getFloorplanNotification(context, uiListing);
		
		WearableNotifications.Builder wearNotification = new WearableNotifications.Builder(notificationBuilder);
		
		if (floorplanPage != null)
			wearNotification.addPage(floorplanPage);
		
		wearNotification.addAction(getDirectionsNotificationAction(context, uiListing));
		wearNotification.addAction(getCheckAvailabilityNotificationAction(context, uiListing));		
		
		// The property id must parse as an int, or NumberFormatException is thrown. Using it as
		// the notification id means a later notification for the same property replaces the
		// earlier one.
		notify(context, Integer.parseInt(uiListing.getPropertyId()), wearNotification.build());
	}
	
	public void sendNotification(Context context, final int notificationId, final String title, final String description, Intent intent) {
		sendNotification(context, notificationId, title, description, intent, false);
	}
	
	public void sendNotification(Context context, final int notificationId, final String title, final String description, Intent intent, final boolean playSound) {
		// With flags 0, an existing PendingIntent with the same request code and an equal Intent
		// is returned as is. Extras are not part of that comparison.
		PendingIntent viewPendingIntent = PendingIntent.getActivity(context, notificationId, intent, 0);
		
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
		        .setSmallIcon(getApplicationIconResource(context))
		        .setLargeIcon(getApplicationBitmapIcon(context))
		        .setContentTitle(title)
		        .setContentText(description)
		        .setAutoCancel(true)
		        .setContentIntent(viewPendingIntent);
		
		// Plays the default notification tone only when asked, so the shorter overload is always
		// silent.
		if (playSound)
			notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		
		notify(context, notificationId, notificationBuilder.build());
	}
	
	public void notify(Context context, final int notificationId, Notification notification) {
		NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);
		mNotificationManager.notify(notificationId, notification);
	}
	
	private NotificationCompat.Builder getUIListingNotificationBuilder(Context context, UIListing uiListing) {	
		Bitmap largePhoto;
		
		// The photo is fetched only when the main URL is non-empty and the URL list is non-empty.
		// Otherwise the bundled placeholder is used. loadImageSync blocks the calling thread until
		// loading ends.
		if (uiListing.getImageUrl() != null && !uiListing.getImageUrl().equals("") && !uiListing.getImageUrls().isEmpty()) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			largePhoto = imageLoader.loadImageSync(uiListing.getImageUrl());
		} else {
			largePhoto = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_photo_not_avail_small);
		}
		
		// Compose the message
		String description;
		
		if (uiListing.getDescription() != null) {
			description = uiListing.getDescription();
			// Turns a literal backslash followed by n into a blank line, e.g. "Pool\\nGym" becomes
			// "Pool", a blank line, then "Gym".
			if (description.contains("\\n")) {
				description = description.replace("\\n", "\n\n");
			}
		} else {
			description = "No Description Available";
		}
		
		// Creates an Intent for the notification. A manifest <intent-filter> isn't needed for this one since it is used only in this app.
		Intent viewIntent = new Intent(context, PropertyDetailsContainerActivity.class);
		viewIntent.putExtra("selectedUIListing", uiListing);
		// The property id doubles as the request code, so each property gets its own
		// PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, Integer.parseInt(uiListing.getPropertyId()), viewIntent, 0);
		
		return new NotificationCompat.Builder(context)
		        .setSmallIcon(getApplicationIconResource(context))
		        .setLargeIcon(getApplicationBitmapIcon(context))
		        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(largePhoto))
		        .setContentTitle(uiListing.getName())
		        .setContentText(description)
		        .setAutoCancel(true)
		        .setContentIntent(pendingIntent);
	}
	
	/**
	 * Constructs notification displaying available floor plans for property
	 * 
	 * @param context
	 * @param uiListing
	 * @return Notification containing info about floor plans
	 */
	private Notification getFloorplanNotification(Context context, UIListing uiListing) {
		Notification wear = null;
		
		if (uiListing.getFloorPlansDetails() != null && uiListing.getFloorPlansDetails().size() > 0) {
			NotificationCompat.InboxStyle floorplanStyle = new NotificationCompat.InboxStyle();
			
			// For example, three floor plans give the line "3 housing options".
			floorplanStyle.addLine(uiListing.getFloorPlansDetails().size() + " housing options");
			floorplanStyle.addLine(uiListing.getPriceLabel());
			floorplanStyle.setBigContentTitle(uiListing.getName());
			
			wear = new NotificationCompat.Builder(context).setStyle(floorplanStyle).build();
		}
		
		return wear;
	}
	
	/**
	 * Construct notification action for getting directions to property.
	 * 
	 * @param context
	 * @param uiListing
	 * @return Notification action to get directions
	 */
	private WearableNotifications.Action getDirectionsNotificationAction(Context context, UIListing uiListing) {
		final String DIRECTIONS_FORMAT = "http://maps.google.com/maps?f=d&daddr={0}";
		
		Intent googleMap = new Intent(Intent.ACTION_VIEW, Uri.parse(MessageFormat.format(DIRECTIONS_FORMAT, Uri.encode(uiListing.getAddressLabel()))));
		// The explicit component sends the intent straight to the Maps activity instead of letting
		// the system choose a handler.
		googleMap.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
		
		PendingIntent pendingIntent = PendingIntent.getActivity(context, NAV_INTENT_REQUEST_CODE, googleMap, 0);
		
		return new WearableNotifications.Action.Builder(R.drawable.ic_cc_navigate, "Directions", pendingIntent).build();
	}
	
	/**
	 * Construct notification action for checking availababilty (send message to contact).
	 * 
	 * @param context
	 * @param uiListing
	 * @return Notification action for checking availability
	 */
	private WearableNotifications.Action getCheckAvailabilityNotificationAction(Context context, UIListing uiListing) {
		Intent checkAvailIntent = new Intent(context, PropertyDetailsContainerActivity.class);
		checkAvailIntent.putExtra("selectedUIListing", uiListing);
		checkAvailIntent.putExtra("load_check_availability", true);
		// The data makes the intent differ per property, so each property gets its own
		// PendingIntent; its host is the property id, as onNewIntent reads it.
		checkAvailIntent.setData(Uri.parse("listing://" + uiListing.getPropertyId()));
		// Request code 2 keeps this PendingIntent apart from the Directions one, which uses 1.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, CHECK_AVAIL_INTENT_REQUEST_CODE, checkAvailIntent, 0);
		
		return new WearableNotifications.Action.Builder(R.drawable.icon_mail_white, "Message", pendingIntent).build();
	}
	
}
