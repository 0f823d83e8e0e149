/*
 * Robolectric tests drive the search feature end to end: they start the navigation activity
 * through the App helpers, fill in and submit the search form, and check both the requests Device
 * recorded for the listings host and the listings the rent service holds in its search operation
 * bundle. Several tests take that bundle before an action and pass it to App.awaitSearchDone, so
 * they wait for a new search and do not read the old one. Some tests change shared state, such as
 * the screen qualifiers or the static search URL, for the rest of their run.
 */
package com.ellevio.rentals3.search;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.common.activity.DeepLinkActivity;
import com.common.activity.SearchDialogActivity;
import com.common.dialog.ResultsListHybridDialog;
import com.common.model.ui.UIListing;
import com.common.widget.stickyheader.stickygridview.StickyGridHeadersGridView;
import com.common.widget.stickyheader.stickylistview.StickyListHeadersListView;
import com.ellevio.rentals3.R;
import com.ellevio.rentals3.activity.RentalsNavigationActivity;
import com.ellevio.rentals3.support.App;
import com.ellevio.rentals3.support.Device;
import com.ellevio.rentals3.support.DeviceGeocoder;
import com.ellevio.rentals3.util.RentalsServerUrls;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Keeps only recorded search requests, in the order Device returns them, and cuts off the path
     * so asserts compare the query string alone; "/mobile/search?page=1&per_page=25&query=..."
     * becomes "page=1&per_page=25&query=...".
     */
    private static List<String> searchesSent() throws Exception {
        List<String> searches = new ArrayList<String>();
        for (String request : Device.received("www.lettings.example")) {
            if (request.startsWith("/mobile/search?")) {
                searches.add(request.substring("/mobile/search?".length()));
            }
        }
        return searches;
    }

    private static String lastSearchSent() throws Exception {
        List<String> searches = searchesSent();
        // The caller must have caused at least one search first; with an empty list, size() - 1 is
        // -1 and get throws.
        return searches.get(searches.size() - 1);
    }

    private static ArrayList<UIListing> results(RentalsNavigationActivity activity) {
        // The listings live in the rent service's search bundle under "uiListings", so after
        // awaitSearchDone this reflects the most recent finished search.
        return activity.getRentService().getSearchOperationBundle().getParcelableArrayList("uiListings");
    }

    @Test
    public void theFormIsBuiltFromTheSearchTemplate() throws Exception {
        SearchDialogActivity form = App.openSearchForm(App.start());
        String texts = Device.screenshot(form, "search-form");
        // Each label must be followed by a newline, so it has to appear as a full line of the
        // screenshot text and not just inside a longer string; the label also serves as the
        // failure message.
        for (String label : new String[] {"Property Type", "Price", "Beds", "Baths", "Amenities", "Property Name"}) {
            assertTrue(label, texts.contains(label + "\n"));
        }
        assertEquals("City, State or Zip", App.locationBox(form).getQueryHint().toString());
    }

    @Test
    public void typingSuggestsPlacesAndAnEmptyBoxTheRecentSearches() throws Exception {
        RentalsNavigationActivity activity = App.start();
        SearchDialogActivity form = App.openSearchForm(activity);
        // Passing false only changes the text without submitting, which triggers suggestions;
        // Device.idle lets them load before they are read.
        App.locationBox(form).setQuery("Den", false);
        Device.idle();
        assertEquals("Denver, CO", App.suggestion(form, 0));
        App.locationBox(form).setQuery("8020", false);
        Device.idle();
        // The partial zip "8020" is expected to give exactly two suggestions, with "80202" first.
        assertEquals(2, App.suggestions(form).getAdapter().getCount());
        assertEquals("80202", App.suggestion(form, 0));
        form.finish();

        // Running a full search records "Seattle, WA", so an empty box on a fresh form lists it as
        // the first recent search.
        App.search(activity, "Seattle, WA");
        form = App.openSearchForm(activity);
        App.locationBox(form).setQuery("", false);
        Device.idle();
        assertEquals("Seattle, WA", App.suggestion(form, 0));
    }

    @Test
    public void aSearchShowsTheServersResultsPageByPage() throws Exception {
        RentalsNavigationActivity activity = App.start();
        App.search(activity, "Austin, TX");

        // 30 results at 25 per page take two requests: page 1 holds 25 and page 2 holds the
        // remaining 5.
        assertEquals("30 properties found", App.toast());
        assertEquals("Austin, TX", activity.getSupportActionBar().getTitle());
        assertTrue(String.valueOf(activity.getSupportActionBar().getSubtitle()).contains("bed"));
        List<String> searches = searchesSent();
        // The second-to-last search must be page 1 and the last must be page 2, so pages are
        // fetched in order. The query is URL encoded: the comma becomes %2C and the space %20.
        assertTrue(searches.get(searches.size() - 2), searches.get(searches.size() - 2).startsWith("page=1&per_page=25&query=Austin%2C%20TX"));
        assertTrue(lastSearchSent(), lastSearchSent().startsWith("page=2&per_page=25&query=Austin%2C%20TX"));
        assertEquals(30, results(activity).size());
    }

    @Test
    public void resultsShowAsCardsInAStickyListAndInLandscapeInAGrid() throws Exception {
        RentalsNavigationActivity activity = App.start();
        App.search(activity, "Austin, TX");
        shadowOf(activity).clickMenuItem(R.id.action_results_list);
        Device.idle();
        String texts = Device.screenshot(activity, "search-list");
        // The list starts with the sticky header for the first page of 25 ("1 to 25"), followed by
        // the first card's lines.
        assertTrue(texts, texts.startsWith("1 to 25\n$1,400 - $2,000\nOak Flats Unit 1\n1 Bed\nAustin, TX 78701\nApartments\nCall (512) 555-0100\n"));
        final StickyListHeadersListView list = (StickyListHeadersListView) App.searchFragment(activity).getView().findViewById(R.id.results_list);
        assertEquals(30, list.getAdapter().getCount());
        // A row built for position 4 is passed back as convertView for position 0, which checks
        // that a recycled row is bound again with an enabled call button.
        View recycled = list.getAdapter().getView(4, null, list);
        assertTrue(list.getAdapter().getView(0, recycled, list).findViewById(R.id.listing_call_button).isEnabled());

        EditText filter = (EditText) App.searchFragment(activity).getView().findViewById(R.id.results_filter);
        filter.setText("Oak Flats");
        // Text filtering runs asynchronously, so the test polls until the count drops below 30,
        // and after clearing until all 30 come back.
        Device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() < 30;
            }
        });
        filter.setText("");
        Device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 30;
            }
        });

        // Adding the landscape qualifier and reopening rebuilds the activity with landscape
        // resources, where results show in a grid.
        RuntimeEnvironment.setQualifiers("+land");
        RentalsNavigationActivity again = App.reopen();
        Device.idle();
        StickyGridHeadersGridView grid = (StickyGridHeadersGridView) App.searchFragment(again).getView().findViewById(R.id.results_grid);
        assertTrue(grid.isShown());
        int cards = 0;
        // The grid adapter can report cells with no item, so only non-null items are counted as
        // cards, and they must still total 30.
        for (int cell = 0; cell < grid.getAdapter().getCount(); cell++) {
            cards += grid.getAdapter().getItem(cell) != null ? 1 : 0;
        }
        assertEquals(30, cards);
    }

    @Test
    public void theMapShowsPinsAndClustersThatZoomOrOpenTheirListings() throws Exception {
        RentalsNavigationActivity activity = App.start();
        App.search(activity, "Austin, TX");
        GoogleMap map = App.map(activity);
        Marker cluster = null;
        Marker pin = null;
        // Markers are sorted by snippet: one containing "items.size=" but not "items.size=1}"
        // holds several listings and counts as a cluster; anything else counts as a pin. If
        // several match, the last one wins.
        for (Marker marker : map.getMarkers()) {
            if (marker.getSnippet() != null && marker.getSnippet().contains("items.size=") && !marker.getSnippet().contains("items.size=1}")) {
                cluster = marker;
            } else {
                pin = marker;
            }
        }
        float zoom = map.getCameraPosition().zoom;
        map.performMarkerClick(cluster);
        Device.idle();
        // Tapping a cluster must zoom the camera in past the zoom read just before.
        assertTrue(map.getCameraPosition().zoom > zoom);

        // After the zoom the test searches the markers again for one whose snippet says it holds a
        // single item.
        for (Marker marker : map.getMarkers()) {
            if (marker.getSnippet() != null && marker.getSnippet().contains("items.size=1}")) {
                pin = marker;
            }
        }
        map.performMarkerClick(pin);
        Device.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ResultsListHybridDialog);
        // A single-item pin opens the hybrid dialog with exactly one listing.
        assertEquals(1, ((ListView) dialog.findViewById(R.id.hybrid_results_list)).getAdapter().getCount());
        dialog.dismiss();

        App.searchFragment(activity).getMapFragment().getView().findViewById(R.id.results_show_map_type_options).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        ((RadioButton) types.findViewById(R.id.map_type_satellite)).performClick();
        Device.idle();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
    }

    @Test
    public void panningFarSearchesThereAndNamesThePlace() throws Exception {
        // The fake geocoder gets both cities so coordinates near Denver can be turned back into a
        // place name.
        DeviceGeocoder.addPlace("Denver", "Colorado", "80202", 39.7392, -104.9903);
        DeviceGeocoder.addPlace("Austin", "Texas", "78701", 30.2672, -97.7431);
        final RentalsNavigationActivity activity = App.start();
        App.search(activity, "Austin, TX");
        Bundle before = activity.getRentService().getSearchOperationBundle();
        // Moving the camera far from Austin, to Denver at zoom 11, is expected to start a new
        // search centred on the camera, sent as "geocode=39.74,-104.99".
        App.map(activity).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.74, -104.99), 11));
        App.awaitSearchDone(activity, before);
        assertTrue(lastSearchSent(), lastSearchSent().contains("geocode=39.74,-104.99"));
        // Runs main-looper work scheduled in the next two seconds, then polls until the title
        // changes to the geocoded place.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Denver, CO".equals(String.valueOf(activity.getSupportActionBar().getTitle()));
            }
        });
        assertEquals("Denver", results(activity).get(0).getCity());
    }

    @Test
    public void sortingAsksTheServerForThatOrder() throws Exception {
        RentalsNavigationActivity activity = App.start();
        App.search(activity, "Austin, TX");
        shadowOf(activity).clickMenuItem(R.id.action_results_list);
        Device.idle();
        shadowOf(activity).clickMenuItem(R.id.action_sort);
        AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
        Device.idle();
        Bundle before = activity.getRentService().getSearchOperationBundle();
        // Taps sort option 1, which must send "&order=asc&sortby=adlistingpricelow".
        sort.getListView().performItemClick(null, 1, 1);
        App.awaitSearchDone(activity, before);
        assertTrue(lastSearchSent(), lastSearchSent().contains("&order=asc&sortby=adlistingpricelow"));
        ArrayList<UIListing> listings = results(activity);
        for (int i = 1; i < listings.size(); i++) {
            // Min prices must not decrease along the list, except where a listing is free; those
            // may appear out of order.
            assertTrue(listings.get(i - 1).getMinPrice() <= listings.get(i).getMinPrice() || listings.get(i).isFreeListing());
        }
    }

    @Test
    public void currentLocationSearchesAroundTheDevice() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.61);
        here.setLongitude(-122.33);
        // The shadow location manager turns GPS on and gives a last known fix, so the app can read
        // a location without real hardware.
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        RentalsNavigationActivity activity = App.start();
        SearchDialogActivity form = App.openSearchForm(activity);
        App.locationBox(form).setQuery(form.getString(R.string.current_location), true);
        Device.idle();
        form.getSupportActionBar().getCustomView().findViewById(R.id.search_dialog_action_search).performClick();
        // The same fix is also sent as a live update, for the case where the search waits for a
        // new location and does not use the cached one.
        shadowOf(locationManager).simulateLocation(here);
        // Passing null means there is no earlier bundle to compare; the test just waits for a
        // search to finish.
        App.awaitSearchDone(activity, null);
        assertTrue(lastSearchSent(), lastSearchSent().contains("geocode=47.61,-122.33"));
        assertEquals("Seattle", results(activity).get(0).getCity());
    }

    @Test
    public void aSearchThatFindsNothingOrFailsSaysSoAndTheAppGoesOn() throws Exception {
        RentalsNavigationActivity activity = App.start();
        // This query returns no listings; the app shows a toast and the bundle holds an empty
        // list.
        App.search(activity, "Springfield, IL");
        assertEquals("No Results Found", App.toast());
        assertEquals(0, results(activity).size());

        // Points the static search URL at a path the server does not serve, so the next search
        // gets a 404; the change lasts for the rest of this test.
        RentalsServerUrls.SEARCH_SERVICE_URL = RentalsServerUrls.BASE_APPLICATION_URL + "/mobile/missing?";
        SearchDialogActivity form = App.openSearchForm(activity);
        App.locationBox(form).setQuery("Denver, CO", true);
        Device.idle();
        form.getSupportActionBar().getCustomView().findViewById(R.id.search_dialog_action_search).performClick();
        Device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return App.toast() != null && App.toast().contains("Status code: 404");
            }
        });
        // After the failure the form stays open and the search fragment is still attached, so the
        // app keeps running.
        assertFalse(form.isFinishing());
        form.finish();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("search").isAdded());
    }

    @Test
    public void aSearchLinkStillOpensTheResultsAfterAPause() throws Exception {
        App.search(App.start(), "Austin, TX");
        DeepLinkActivity link = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("rentsearch://Austin,%20TX"))).setup().get();
        final ActivityController<SearchDialogActivity> form = Robolectric.buildActivity(SearchDialogActivity.class,
                shadowOf(link).getNextStartedActivity()).setup();
        // Waits until the form has filled its options container, so the submit below acts on a
        // fully built form.
        Device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((LinearLayout) form.get().findViewById(R.id.search_dialog_uioptions_container)).getChildCount() > 0;
            }
        });
        // Pausing and resuming before submitting checks that the form still submits after a
        // lifecycle pause.
        form.pause().resume();
        shadowOf(form.get()).clickMenuItem(R.id.action_first_time_user_submit);
        Device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.get().isFinishing();
            }
        });
        // Submitting must finish the form and start the navigation activity to show the results.
        Intent results = shadowOf(form.get()).getNextStartedActivity();
        assertNotNull(results);
        assertEquals(RentalsNavigationActivity.class.getName(), results.getComponent().getClassName());
    }
}
