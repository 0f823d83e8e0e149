/*
 * Robolectric tests that drive the rentals app from a search to a listing's details screen and
 * check what it shows and what its actions record. Most tests reach the details through
 * openFirstAustinResult, which starts the app, searches a city and opens the first result. They
 * then read views by id through text and menu items through menuItem. Work that finishes later is
 * checked by passing a condition to Device.await, while Device.idle runs pending work before an
 * assertion. MyRentalsManager is read at the end to confirm that viewing, calling, favoriting or
 * emailing was stored for the "anonymous" user and listing "1001".
 */
package com.ellevio.rentals3.details;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.common.activity.DeepLinkActivity;
import com.common.activity.PhotoViewerActivity;
import com.common.activity.PropertyDetailsContainerActivity;
import com.common.fragment.FullscreenMapFragment;
import com.common.fragment.pdp.LeadThankYouFragment;
import com.common.util.Feature;
import com.common.util.Features;
import com.ellevio.rentals3.R;
import com.ellevio.rentals3.activity.RentalsNavigationActivity;
import com.ellevio.rentals3.model.rentals.data.MyRentalsManager;
import com.ellevio.rentals3.support.App;
import com.ellevio.rentals3.support.Device;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    /**
     * Later assertions read listing "1001" from MyRentalsManager after opening this result, so in
     * these tests the first result of this search stands for that listing.
     */
    private static PropertyDetailsContainerActivity openFirstAustinResult() throws Exception {
        RentalsNavigationActivity activity = App.start();
        App.search(activity, "Austin, TX");
        return App.openResult(activity, 0);
    }

    /**
     * Casts the found view to TextView, so an id that is missing or names another kind of widget
     * fails with a null or cast exception rather than a text mismatch.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Looks the item up in the options menu that Robolectric's shadow holds for the activity;
     * Menu.findItem returns null when no item has that id.
     */
    private static MenuItem menuItem(PropertyDetailsContainerActivity details, int id) {
        return shadowOf(details).getOptionsMenu().findItem(id);
    }

    @Test
    public void theDetailsShowEveryPartAndTheListingIsRecordedAsViewed() throws Exception {
        final PropertyDetailsContainerActivity details = openFirstAustinResult();
        assertEquals("$1,400 - $2,000", text(details, R.id.pdp_listing_price));
        assertEquals("1 Bedroom, 1 Bath", text(details, R.id.pdp_listing_bedbath));
        assertEquals("(512) 555-0100", text(details, R.id.pdp_call));
        assertEquals("Oak Flats: Apartments in Austin, close to shops, parks and transit.", text(details, R.id.pdp_overview_description));
        assertEquals("N/A", text(details, R.id.pdp_leasinginfo_deposit));
        assertEquals("$25", text(details, R.id.pdp_leasinginfo_application_fee));
        // The features are checked through the text Device.screenshot returns rather than through
        // single views; each category heading appears in capitals, followed by its values, one per
        // line.
        String features = Device.screenshot(details, "details");
        assertTrue(features, features.contains("FLOORING\nHardwood\nKITCHEN\nDishwasher\n"));

        View featuresSection = details.findViewById(R.id.pdp_features_layout);
        // getDimension returns a float in pixels, and the cast truncates it to compare with the
        // int height held in the layout params while the section is collapsed.
        int collapsed = (int) details.getResources().getDimension(R.dimen.pdp_fragment_collapsed_size);
        assertEquals(collapsed, featuresSection.getLayoutParams().height);
        // Clicking the section expands it: after Device.idle, the gradient overlay in the same
        // parent is gone and the height no longer equals the collapsed size.
        featuresSection.performClick();
        Device.idle();
        assertEquals(View.GONE, ((View) featuresSection.getParent()).findViewById(R.id.pdp_gradient).getVisibility());
        assertTrue(featuresSection.getLayoutParams().height != collapsed);

        // Waits until the manager returns a row for the listing, because the row may not exist yet
        // when the details activity is handed back; asserting straight away could read null.
        Device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MyRentalsManager.getInstance().getUIListing("anonymous", "1001") != null;
            }
        });
        assertTrue(MyRentalsManager.getInstance().getUIListing("anonymous", "1001").isViewed());
    }

    @Test
    public void photosPageInTheSlideshowAndOpenInTheFullScreenViewer() throws Exception {
        PropertyDetailsContainerActivity details = openFirstAustinResult();
        ViewPager slideshow = (ViewPager) details.findViewById(R.id.pdp_image_view_pager);
        // The listing has three photos, and the label counts from one, so moving the pager to
        // index 1 makes it read "2 of 3".
        assertEquals(3, slideshow.getAdapter().getCount());
        slideshow.setCurrentItem(1);
        Device.idle();
        assertEquals("2 of 3", text(details, R.id.pdp_dropdown_label));

        // Robolectric records started activities instead of launching them, so the viewer is built
        // by hand from the recorded intent to keep the chosen photo.
        slideshow.getChildAt(1).performClick();
        Intent viewerIntent = shadowOf(details).getNextStartedActivity();
        assertEquals(PhotoViewerActivity.class.getName(), viewerIntent.getComponent().getClassName());
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, viewerIntent).setup().get();
        Device.idle();
        assertTrue(text(viewer, R.id.photo_viewer_details_tv).startsWith("Photo 2 of 3"));
        // Next moves from photo 2 to 3, and prev goes back to 2 before the thumbnail grid opens;
        // tapping the first thumbnail then shows "Photo 1 of 3".
        shadowOf(viewer).clickMenuItem(R.id.action_photo_next);
        Device.idle();
        assertTrue(text(viewer, R.id.photo_viewer_details_tv).startsWith("Photo 3 of 3"));
        shadowOf(viewer).clickMenuItem(R.id.action_photo_prev);
        shadowOf(viewer).clickMenuItem(R.id.action_thumbnail_view);
        Device.idle();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.thumbnail_container).getVisibility());
        GridView thumbnails = (GridView) viewer.findViewById(R.id.photo_thumbnail_viewer_property_photos_grid);
        assertEquals(3, thumbnails.getAdapter().getCount());
        thumbnails.getChildAt(0).performClick();
        Device.idle();
        assertTrue(text(viewer, R.id.photo_viewer_details_tv), text(viewer, R.id.photo_viewer_details_tv).startsWith("Photo 1 of 3"));
    }

    @Test
    public void theMapShowsTheListingOpensFullScreenAndGivesDirections() throws Exception {
        PropertyDetailsContainerActivity details = openFirstAustinResult();
        // The map sits two child fragment managers deep: the fragment tagged "pdp_fragment" holds
        // the map container, which in turn holds the SupportMapFragment.
        GoogleMap map = ((SupportMapFragment) details.getSupportFragmentManager().findFragmentByTag("pdp_fragment")
                .getChildFragmentManager().findFragmentById(R.id.pdp_mapFragment).getChildFragmentManager().findFragmentById(R.id.pdp_mapview)).getMap();
        assertEquals(1, map.getMarkers().size());
        // The latitude is a double, so it is compared with a tolerance of 1e-6.
        assertEquals(30.31712, map.getMarkers().get(0).getPosition().latitude, 1e-6);

        details.findViewById(R.id.pdp_map_get_directions).performClick();
        Intent directions = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The directions intent carries the listing's coordinates as the daddr parameter, whose
        // latitude matches the marker above.
        assertTrue(directions.getDataString(), directions.getDataString().contains("daddr=30.31712,-97.69028"));

        // Clicking the view laid over the small map opens FullscreenMapFragment, which is then
        // found by its TAG.
        details.findViewById(R.id.pdp_mapview_hack).performClick();
        Device.idle();
        FullscreenMapFragment fullscreen = (FullscreenMapFragment) details.getSupportFragmentManager().findFragmentByTag(FullscreenMapFragment.TAG);
        assertNotNull(fullscreen);
        GoogleMap big = ((SupportMapFragment) fullscreen.getChildFragmentManager().findFragmentById(R.id.fullscreen_mapview)).getMap();
        assertEquals(1, big.getMarkers().size());
        // The reset button starts invisible; the camera is then moved to (31, -98) at zoom 5, and
        // clicking reset brings the target back to the listing's latitude.
        assertEquals(View.INVISIBLE, fullscreen.getView().findViewById(R.id.resetMapBtn).getVisibility());
        big.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31, -98), 5));
        fullscreen.getView().findViewById(R.id.resetMapBtn).performClick();
        Device.idle();
        assertEquals(30.31712, big.getCameraPosition().target.latitude, 1e-6);
    }

    @Test
    public void callingAsksFirstThenDialsAndRecordsTheCall() throws Exception {
        // Declares telephony support on the package manager before the app starts, so the call
        // button runs its phone flow.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        RentalsNavigationActivity activity = App.start();
        App.search(activity, "Austin, TX");
        PropertyDetailsContainerActivity details = App.openResult(activity, 0);
        details.findViewById(R.id.pdp_call).performClick();
        // Clicking the number opens a confirmation dialog first; its positive button is pressed
        // before the dial intent is read.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertTrue(String.valueOf(dial), dial.getDataString().startsWith("tel:"));
        // Dropping every non-digit makes the check independent of how the tel: URI formats the
        // number; "tel:(512) 555-0100" and "tel:5125550100" both end in "5125550100".
        assertTrue(dial.getDataString().replaceAll("[^0-9]", "").endsWith("5125550100"));
        assertTrue(MyRentalsManager.getInstance().getUIListing("anonymous", "1001").isCalled());

        // Result index 4 of the reopened activity has no phone number, so its call view reads "No
        // number available" and is disabled.
        PropertyDetailsContainerActivity noPhone = App.openResult(App.reopen(), 4);
        assertEquals("No number available", text(noPhone, R.id.pdp_call));
        assertFalse(noPhone.findViewById(R.id.pdp_call).isEnabled());
    }

    @Test
    public void shareSendsTheListingsAddressAndTheHeartFollowsTheFavorite() throws Exception {
        final PropertyDetailsContainerActivity details = openFirstAustinResult();
        shadowOf(details).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(details).getNextStartedActivity();
        // The share action may start a chooser; in that case the ACTION_SEND intent is inside
        // EXTRA_INTENT, otherwise the started intent is the one to check.
        Intent sent = share.getAction().equals(Intent.ACTION_CHOOSER) ? (Intent) share.getParcelableExtra(Intent.EXTRA_INTENT) : share;
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The shared text ends with the listing's path: state, then city, then property id.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("/tx/austin/1001"));

        // Favoriting is followed through the menu title: after the first click the item reads the
        // unfavorite string, after the second it reads the favorite string again, and the stored
        // flag follows each change.
        shadowOf(details).clickMenuItem(R.id.action_favorite);
        Device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return details.getString(R.string.action_unfavorite).equals(String.valueOf(menuItem(details, R.id.action_favorite).getTitle()));
            }
        });
        assertTrue(MyRentalsManager.getInstance().getUIListing("anonymous", "1001").isFavorite());
        shadowOf(details).clickMenuItem(R.id.action_favorite);
        Device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return details.getString(R.string.action_favorite).equals(String.valueOf(menuItem(details, R.id.action_favorite).getTitle()));
            }
        });
        assertFalse(MyRentalsManager.getInstance().getUIListing("anonymous", "1001").isFavorite());
    }

    @Test
    public void checkAvailabilityChecksTheFormSendsTheLeadAndThanks() throws Exception {
        // The LEAD_THANK_YOU feature is enabled before the details open; the test later waits for
        // LeadThankYouFragment in the details container.
        Features.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setFeatureEnabled(Feature.LEAD_THANK_YOU, org.robolectric.RuntimeEnvironment.getApplication(), true);
        final PropertyDetailsContainerActivity details = openFirstAustinResult();
        details.findViewById(R.id.pdp_check_availability).performClick();
        Device.idle();
        // Opening the form and pressing back must return to the details, which the still-visible
        // call number confirms.
        details.onBackPressed();
        Device.idle();
        assertEquals("(512) 555-0100", text(details, R.id.pdp_call));
        details.findViewById(R.id.pdp_check_availability).performClick();
        Device.idle();
        // Counts the requests the leads host has already received, so later assertions compare
        // against this baseline rather than an absolute number.
        int leadsBefore = Device.received("www.leadsportal.example").size();
        View send = details.getSupportActionBar().getCustomView().findViewById(R.id.check_avail_action_search);
        // The send view belongs to the action bar's custom view, not to the form's layout; sending
        // the empty form shows an error toast that starts with the base error message.
        send.performClick();
        Device.idle();
        assertTrue(App.toast(), App.toast().startsWith(details.getString(R.string.check_avail_base_message_error)));

        ((EditText) details.findViewById(R.id.check_avail_name)).setText("Ann");
        ((EditText) details.findViewById(R.id.check_avail_last_name)).setText("Lee");
        ((EditText) details.findViewById(R.id.check_avail_email)).setText("ann.lee@");
        EditText phone = (EditText) details.findViewById(R.id.check_avail_phone);
        phone.setText("5125550199");
        // Ten digits typed into the phone field are reformatted to "(512)555-0199", with no space
        // after the area code.
        assertEquals("(512)555-0199", phone.getText().toString());
        send.performClick();
        Device.idle();
        // An email with nothing after "@" is rejected with exactly this two-line toast, and the
        // request count stays at its baseline, so no lead was sent.
        assertEquals("Please correct the following:\nPlease enter a valid e-mail address.", App.toast());
        assertEquals(leadsBefore, Device.received("www.leadsportal.example").size());

        ((EditText) details.findViewById(R.id.check_avail_email)).setText("ann.lee@example.com");
        send.performClick();
        // With a valid email the lead is sent; the test waits for the thank-you fragment in the
        // details container before it checks the success toast.
        Device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return details.getSupportFragmentManager().findFragmentById(R.id.pdp_container_layout) instanceof LeadThankYouFragment;
            }
        });
        assertEquals(details.getString(R.string.message_success), App.toast());
        List<String> leads = Device.received("www.leadsportal.example");
        assertEquals(leadsBefore + 1, leads.size());
        // The last request body is form-encoded and starts with the first name, last name and
        // listing id, in that order.
        assertTrue(leads.get(leads.size() - 1), leads.get(leads.size() - 1).startsWith("first_name=Ann&last_name=Lee&listing_id=1001&"));
        assertTrue(MyRentalsManager.getInstance().getUIListing("anonymous", "1001").isEmailed());
    }

    @Test
    public void aFreeListingTakesNoEmail() throws Exception {
        RentalsNavigationActivity activity = App.start();
        App.search(activity, "Austin, TX");
        // Result index 29 accepts no email, so tapping check availability produces the toast
        // checked below.
        PropertyDetailsContainerActivity free = App.openResult(activity, 29);
        free.findViewById(R.id.pdp_check_availability).performClick();
        assertTrue(App.toast(), App.toast().startsWith("This property does not accept email messages."));
    }

    @Test
    public void aDeepLinkOpensTheListingsDetails() throws Exception {
        App.start();
        // The link uses the rentproperty scheme, and DeepLinkActivity forwards it as a
        // rentalsproperty URI with the same id; the test then opens that intent as details by
        // hand.
        DeepLinkActivity link = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("rentproperty://1040"))).setup().get();
        Intent opened = shadowOf(link).getNextStartedActivity();
        assertEquals("rentalsproperty://1040", opened.getDataString());
        PropertyDetailsContainerActivity details = App.openDetails(opened);
        assertTrue(text(details, R.id.pdp_overview_description).startsWith("Laurel Gardens: Townhouses and Condos in Denver"));
    }

    @Test
    public void aListingTheServerDoesNotKnowShowsTheErrorAndCloses() throws Exception {
        App.start();
        // Id 9999 is unknown to the server, so the details activity finishes itself and shows a
        // toast that contains the 404 status.
        PropertyDetailsContainerActivity details = App.openDetails(new Intent(Intent.ACTION_VIEW, Uri.parse("rentalsproperty://9999")));
        assertTrue(details.isFinishing());
        assertTrue(App.toast(), App.toast().contains("404"));
    }
}
