/*
 * Robolectric tests cover the drawer's More Info screen and the developer Settings screens. Typing
 * a code into the search box and reopening the app turns on developer mode, which grows the drawer
 * from three rows to four; the fourth row opens Settings. Each settings row is reached by its
 * DevRow ordinal, so the order of that enum must match the row positions. Rows that open their own
 * screen start a BaseContainerActivity, which the test builds from the recorded intent. Feature
 * flags, the chosen server and a spoofed location are read back from SharedPreferences and from
 * the requests Device recorded.
 */
package com.ellevio.rentals3.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.activity.BaseContainerActivity;
import com.common.activity.SearchDialogActivity;
import com.common.delegate.PrivacyFragmentDelegate;
import com.common.delegate.SettingsFragmentDelegate.DevRow;
import com.common.fragment.settings.SettingsFragment;
import com.common.util.Feature;
import com.common.util.Features;
import com.common.widget.stickyheader.stickylistview.StickyListHeadersListView;
import com.ellevio.rentals3.R;
import com.ellevio.rentals3.activity.RentalsNavigationActivity;
import com.ellevio.rentals3.support.App;
import com.ellevio.rentals3.support.Device;
import com.ellevio.rentals3.util.RentalsServerUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static StickyListHeadersListView drawer(RentalsNavigationActivity activity) {
        return (StickyListHeadersListView) activity.findViewById(R.id.navigation_list);
    }

    /**
     * Builds a new row view, with no convertView to reuse, and reads the text of the TextView with
     * the given id.
     */
    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Types the developer code in the search box, as a developer would, and opens the app again. */
    private static RentalsNavigationActivity developerMode(RentalsNavigationActivity activity) throws Exception {
        return typeCode(activity, "@AbGj123");
    }

    /**
     * Submits the code as a search query and reopens the app, because the drawer's rows only
     * change in the new activity; callers must go on with the activity this returns.
     */
    private static RentalsNavigationActivity typeCode(RentalsNavigationActivity activity, String code) throws Exception {
        SearchDialogActivity form = App.openSearchForm(activity);
        App.locationBox(form).setQuery(code, false);
        App.submit(form);
        return App.reopen();
    }

    private static StickyListHeadersListView openSettings(RentalsNavigationActivity activity) {
        // Position 3 is the fourth drawer row, which only exists in developer mode; the assert
        // checks that it really shows SettingsFragment.
        drawer(activity).performItemClick(null, 3, 3);
        Device.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.navigation_content_frame) instanceof SettingsFragment);
        return (StickyListHeadersListView) activity.findViewById(R.id.settings_list);
    }

    /** Taps a settings row that opens its own screen, and opens it. */
    private static BaseContainerActivity openSetting(RentalsNavigationActivity activity, DevRow row) {
        // Uses the row's ordinal as its list position; the tap only records a start intent, so the
        // screen is built from that intent by hand.
        openSettings(activity).performItemClick(null, row.ordinal(), row.ordinal());
        BaseContainerActivity screen = Robolectric.buildActivity(BaseContainerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Device.idle();
        return screen;
    }

    private static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        // SHA-1 of the text's ISO-8859-1 bytes, written as two lowercase hex digits per byte for
        // 40 characters; %02x prints a negative byte unsigned, so -1 becomes "ff".
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("ISO-8859-1"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void moreInfoOpensTheServersPagesAndTheStoreAndShowsTheVersion() throws Exception {
        RentalsNavigationActivity activity = App.start();
        drawer(activity).performItemClick(null, 2, 2);
        Device.idle();
        StickyListHeadersListView list = (StickyListHeadersListView) activity.findViewById(R.id.more_info_list);
        assertEquals("Terms of Use", rowText(list, 0, R.id.layout_list_item_title));
        TextView about = (TextView) ((LinearLayout) list.getAdapter().getView(3, null, list)).getChildAt(0);
        assertTrue(about.getText().toString(), about.getText().toString().contains(activity.getString(R.string.rentals_copyright)));
        assertTrue(about.getText().toString().endsWith("Version: 4.2.6"));

        list.performItemClick(null, 0, 0);
        assertEquals("http://www.lettings.example/Terms-Of-Use/", shadowOf(activity).getNextStartedActivity().getDataString());
        list.performItemClick(null, 1, 1);
        assertEquals("http://www.lettings.example/Privacy-Policy/", shadowOf(activity).getNextStartedActivity().getDataString());
        list.performItemClick(null, 2, 2);
        // With default resolution, the store row opens a market: link.
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        // With activity checking on, only intents that have a registered resolver can start. Only
        // the web store URL gets one here, so the next tap is expected to open the http link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.ellevio.rentals3"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        list.performItemClick(null, 2, 2);
        assertEquals("http", shadowOf(activity).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void theDeveloperCodeShowsSettingsWithItsRowsAndServer() throws Exception {
        RentalsNavigationActivity activity = App.start();
        assertEquals(3, drawer(activity).getAdapter().getCount());
        activity = developerMode(activity);
        assertEquals(4, drawer(activity).getAdapter().getCount());
        StickyListHeadersListView settings = openSettings(activity);
        assertEquals(DevRow.values().length, settings.getAdapter().getCount());
        LinearLayout first = (LinearLayout) settings.getAdapter().getView(0, null, settings);
        assertEquals("Version: 4.2.6", ((TextView) first.findViewById(R.id.layout_list_item_header_title)).getText());
        assertEquals("Cache", rowText(settings, 0, R.id.layout_list_item_title));
        assertEquals("Server", rowText(settings, DevRow.SERVER.ordinal(), R.id.layout_list_item_title));
        assertEquals("Production", rowText(settings, DevRow.SERVER.ordinal(), R.id.layout_list_item_subtitle));

        // Typing the same code with a leading "-" turns developer mode off, and the drawer goes
        // back to three rows.
        assertEquals(3, drawer(typeCode(activity, "-@AbGj123")).getAdapter().getCount());
    }

    @Test
    public void theCacheListsFiltersClearsAndShowsEachCachedRequest() throws Exception {
        RentalsNavigationActivity activity = developerMode(App.start());
        App.search(activity, "Austin, TX");
        final BaseContainerActivity cache = openSetting(activity, DevRow.CACHE);
        StickyListHeadersListView list = (StickyListHeadersListView) cache.findViewById(R.id.cache_list);
        // The single search for Austin cached two requests, one for each result page.
        assertEquals(2, list.getAdapter().getCount());
        String row = rowText(list, 0, R.id.cache_url) + " " + rowText(list, 0, R.id.cache_user);
        assertTrue(row, row.contains("/mobile/search?page=") && row.endsWith("anonymous"));

        ((EditText) cache.findViewById(R.id.cache_filter)).setText("page=2&");
        Device.idle();
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Device.idle();
        TextView detail = (TextView) cache.findViewById(R.id.cache_detail);
        assertTrue(detail.getText().toString().contains("page=2"));
        // The detail text must carry at least one colour span, so the cached response is shown
        // highlighted and not as plain text.
        assertTrue(((Spanned) detail.getText()).getSpans(0, detail.length(), ForegroundColorSpan.class).length > 0);

        // Back goes from the detail to the list, so the list is looked up again before the second
        // tap.
        cache.onBackPressed();
        Device.idle();
        ((StickyListHeadersListView) cache.findViewById(R.id.cache_list)).performItemClick(null, 0, 0);
        Device.idle();
        // A full back-key press from the detail must not finish the screen; it only returns to the
        // list.
        cache.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        cache.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Device.idle();
        assertFalse(cache.isFinishing());
        // Clear followed by reload must leave the list empty; back from the list then closes the
        // screen.
        shadowOf(cache).clickMenuItem(R.id.action_clear);
        Device.idle();
        shadowOf(cache).clickMenuItem(R.id.action_reload);
        Device.idle();
        assertEquals(0, ((StickyListHeadersListView) cache.findViewById(R.id.cache_list)).getAdapter().getCount());
        cache.onBackPressed();
        assertTrue(cache.isFinishing());
    }

    @Test
    public void aTickedFeatureIsSavedAndTakesEffectAndOneThatNeedsARestartClosesTheApp() throws Exception {
        RentalsNavigationActivity activity = developerMode(App.start());
        openSettings(activity).performItemClick(null, DevRow.FEATURES.ordinal(), DevRow.FEATURES.ordinal());
        AlertDialog features = (AlertDialog) ShadowDialog.getLatestDialog();
        Device.idle();
        List<Feature> list = Features.getInstance(activity).featuresList();
        // The dialog's positions follow featuresList() order, so indexOf gives the row for each
        // feature. Ticking one sets the flag at once and saves it in the "features" preferences.
        features.getListView().performItemClick(null, list.indexOf(Feature.LEAD_THANK_YOU), 0);
        assertTrue(Features.getInstance(activity).isFEATURE_LEAD_THANK_YOU());
        assertTrue(activity.getSharedPreferences("features", 0).getBoolean(Feature.LEAD_THANK_YOU.getKey(), false));
        features.getListView().performItemClick(null, list.indexOf(Feature.FILTER_BY_TEXT), 0);
        // After ticking FILTER_BY_TEXT, the neutral button is expected to show the app-closure
        // toast.
        features.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Device.idle();
        assertEquals(activity.getString(R.string.settings_toast_app_closure), App.toast());
        // Advances the main looper ten seconds so the delayed closure can run and finish the
        // activity.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withTheNetworkMonitorOnTheRequestsAreLoggedAndCanBeSent() throws Exception {
        // The network monitor is switched on before the app starts, so requests from the first
        // search are logged.
        Features.getInstance(RuntimeEnvironment.getApplication()).setFeatureEnabled(Feature.NETWORK_MONITOR, RuntimeEnvironment.getApplication(), true);
        RentalsNavigationActivity activity = developerMode(App.start());
        App.search(activity, "Denver, CO");
        BaseContainerActivity requests = openSetting(activity, DevRow.SERVER_REQUESTS);
        ListView list = (ListView) requests.findViewById(R.id.request_response_list);
        assertTrue(list.getAdapter().getCount() > 0);
        String row = rowText(list, 0, R.id.request_text);
        assertTrue(row, row.contains("lettings.example/mobile/search?page=1"));
        list.performItemClick(null, 0, 0);
        Device.idle();
        String detail = ((TextView) requests.findViewById(R.id.cache_detail)).getText().toString();
        // The detail shows the logged response, which for a search contains "result_count".
        assertTrue(detail, detail.contains("result_count"));
        shadowOf(requests).clickMenuItem(R.id.action_request_response_email);
        Intent send = shadowOf(requests).getNextStartedActivity();
        // The email action starts a chooser whose wrapped EXTRA_INTENT is an ACTION_SEND.
        assertEquals(Intent.ACTION_SEND, ((Intent) send.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void choosingTheQaServerSavesItAndTheAppCallsItAfterwards() throws Exception {
        RentalsNavigationActivity activity = developerMode(App.start());
        openSettings(activity).performItemClick(null, DevRow.SERVER.ordinal(), DevRow.SERVER.ordinal());
        AlertDialog servers = (AlertDialog) ShadowDialog.getLatestDialog();
        Device.idle();
        // Position 0 in the server list is QA. Choosing it saves "QA", shows the closure toast and
        // switches the static search URL at once.
        servers.getListView().performItemClick(null, 0, 0);
        Device.idle();
        assertEquals("QA", activity.getSharedPreferences(RentalsServerUrls.SERVER_URLS_PREFS_KEY, 0).getString(RentalsServerUrls.RENTALS_SERVER_KEY, null));
        assertEquals(activity.getString(R.string.settings_toast_app_closure), App.toast());
        assertEquals("http://www.qa.lettings.example/mobile/search?", RentalsServerUrls.SEARCH_SERVICE_URL);

        // Counts requests already seen by the QA host, so the assert below proves the search after
        // reopening went to QA.
        int before = Device.received("www.qa.lettings.example").size();
        App.search(App.reopen(), "Atlanta, GA");
        assertTrue(Device.received("www.qa.lettings.example").size() > before);
    }

    @Test
    public void privacyShowsTheWifiAddressAndItsHash() throws Exception {
        BaseContainerActivity privacy = openSetting(developerMode(App.start()), DevRow.PRIVACY);
        ListView list = (ListView) privacy.findViewById(R.id.privacy_list);
        // Item 0 reads "MAC:\n" followed by the address; taking off that prefix leaves the address
        // to hash.
        String mac = list.getAdapter().getItem(0).toString().replace("MAC:\n", "");
        assertEquals("Hashed MAC:\n" + sha1(mac), list.getAdapter().getItem(1).toString());
        // The test's SHA-1 must match both the text shown and the delegate's own hash method.
        assertEquals(sha1(mac), PrivacyFragmentDelegate.getMacAddressSHA1(mac));
    }

    @Test
    public void smartBannersSendDeepLinksAndASpoofedLocationIsCheckedAndUsed() throws Exception {
        RentalsNavigationActivity activity = developerMode(App.start());
        BaseContainerActivity banners = openSetting(activity, DevRow.SMART_BANNERS);
        ((ListView) banners.findViewById(R.id.smart_banners_list)).performItemClick(null, 0, 0);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertEquals("rentproperty://1826882", shadowOf(banners).getNextStartedActivity().getDataString());

        openSettings(activity).performItemClick(null, DevRow.SPOOF_CURRENT_LOCATION.ordinal(), 0);
        AlertDialog spoof = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText[] latLon = editTexts(spoof);
        // 100 is beyond the ±90 a latitude can take, and the longitude is left empty; the test
        // expects an Error dialog and no saved latitude.
        latLon[0].setText("100");
        spoof.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertEquals("Error", String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
        assertFalse(activity.getSharedPreferences("RentServicePrefs", 0).contains("spoofCurrentLocationLat"));

        openSettings(activity).performItemClick(null, DevRow.SPOOF_CURRENT_LOCATION.ordinal(), 0);
        spoof = (AlertDialog) ShadowDialog.getLatestDialog();
        latLon = editTexts(spoof);
        latLon[0].setText("33.75");
        latLon[1].setText("-84.39");
        spoof.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        // The feature is turned on only after valid coordinates are saved, so loading by current
        // location uses the spoofed 33.75, -84.39.
        Features.getInstance(activity).setFeatureEnabled(Feature.SPOOF_CURRENT_LOCATION, activity, true);
        activity.getRentService().loadPropertiesByCurrentLocation();
        App.awaitSearchDone(activity, null);
        // Reads every recorded request, not just searches, and expects the last one to carry the
        // spoofed geocode.
        List<String> searches = Device.received("www.lettings.example");
        assertTrue(searches.get(searches.size() - 1), searches.get(searches.size() - 1).contains("geocode=33.75,-84.39"));
    }

    private static EditText[] editTexts(AlertDialog dialog) {
        // The spoof dialog's fields are found by layout shape, not by id, and the first two
        // children are taken as latitude and longitude. If no matching layout exists, findLayout
        // returns null and this throws.
        LinearLayout layout = findLayout(dialog.getWindow().getDecorView());
        return new EditText[] {(EditText) layout.getChildAt(0), (EditText) layout.getChildAt(1)};
    }

    private static LinearLayout findLayout(android.view.View view) {
        // A match is a LinearLayout with exactly two children whose first child is an EditText.
        if (view instanceof LinearLayout && ((LinearLayout) view).getChildCount() == 2 && ((LinearLayout) view).getChildAt(0) instanceof EditText) {
            return (LinearLayout) view;
        }
        // Searches depth first in child order and returns the first match, or null when the tree
        // has none.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                LinearLayout found = findLayout(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
