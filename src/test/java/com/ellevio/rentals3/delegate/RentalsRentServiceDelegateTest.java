/*
 * Runs the rent service against a local HTTP server that serves a 30-listing search in pages of 25
 * and records each query, and collects the service's local broadcasts for search and search
 * templates. Each test starts work on the service and polls with Device.await until a broadcast or
 * a stored operation bundle appears. It then checks the requests sent, the listings and totals
 * kept, how a server error is reported, and that a favorite is stored and returned in the badges.
 */
package com.ellevio.rentals3.delegate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.common.model.ui.UIListing;
import com.common.model.ui.UIResponse;
import com.common.service.RentService;
import com.common.service.operation.GetSearchTemplatesOperation;
import com.common.service.operation.SearchOperation;
import com.ellevio.rentals3.model.rentals.RentalsRequestModel;
import com.ellevio.rentals3.model.rentals.data.MyRentalsManager;
import com.ellevio.rentals3.util.RentalsServerUrls;
import com.ellevio.rentals3.support.Device;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RentalsRentServiceDelegateTest {
    /**
     * Total listings served; with 25 a page this makes a full page 1 and 5 listings on page 2.
     */
    private static final int TOTAL = 30;
    private HttpServer server;
    private final List<String> queries = new ArrayList<String>();
    /**
     * Status sent with every response; the listing body is written whatever the status, so a test
     * that sets 500 still receives listings.
     */
    private int status = 200;
    private final List<Intent> broadcasts = new ArrayList<Intent>();
    private RentService rentService;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port, which is read back below to build the search
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mobile/search", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getRawQuery();
                queries.add(query);
                // Each search request is expected to carry page=N; that number picks which slice
                // searchPage returns.
                Matcher page = Pattern.compile("page=(\\d+)").matcher(query);
                page.find();
                byte[] body = searchPage(Integer.parseInt(page.group(1))).getBytes(StandardCharsets.UTF_8);
                // The body length is given up front, because the headers must carry a fixed length
                // before the body is written.
                exchange.sendResponseHeaders(status, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        rentService = Device.startRentService();
        rentService.loadConfiguration();
        // Set after the configuration has loaded, so the local address is what remains in the
        // static field while the tests run.
        RentalsServerUrls.SEARCH_SERVICE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/mobile/search?";
        IntentFilter filter = new IntentFilter(SearchOperation.class.getName());
        filter.addAction(GetSearchTemplatesOperation.class.getName());
        // One receiver records every search and template broadcast in arrival order, which
        // lastBroadcast scans from the end.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, releasing its port after each test.
        server.stop(0);
    }

    /** Listings 1 to TOTAL, 25 a page. */
    private static String searchPage(int page) {
        StringBuilder results = new StringBuilder();
        // Ids run from (page-1)*25+1 to min(TOTAL, page*25): page 1 gives 1 to 25, page 2 gives 26
        // to 30, and any later page gives an empty list.
        for (int id = (page - 1) * 25 + 1; id <= Math.min(TOTAL, page * 25); id++) {
            results.append(results.length() > 0 ? "," : "").append("{\"listing_id\":\"").append(id)
                    .append("\",\"title\":\"Oak Flats ").append(id).append("\",\"city\":\"Austin\",\"state\":\"TX\",\"zip\":\"78701\"")
                    .append(",\"latitude\":30.26,\"longitude\":-97.74,\"rent\":\"$850-$1200\",\"beds\":\"1-2\",\"baths\":\"1\",\"daterefreshed\":\"2014-06-01\"}");
        }
        // The meta block reports 2 pages and 30 results whatever page was asked for.
        return "{\"meta\":{\"current_page\":" + page + ",\"result_count\":" + TOTAL + ",\"total_pages\":2},\"results\":[" + results + "]}";
    }

    /**
     * Returns the newest intent with the given action, or null if none has arrived yet.
     */
    private Intent lastBroadcast(String action) {
        for (int i = broadcasts.size() - 1; i >= 0; i--) {
            if (broadcasts.get(i).getAction().equals(action)) {
                return broadcasts.get(i);
            }
        }
        return null;
    }

    /**
     * Page 1 of the Austin query; its toString form is what the tests save as the last search.
     */
    private static RentalsRequestModel austin() {
        RentalsRequestModel request = new RentalsRequestModel();
        request.page = 1;
        request.query = "Austin, TX";
        return request;
    }

    @Test
    public void theServiceRunsTheRentalsDelegate() throws Exception {
        rentService.loadSearchTemplates();
        Device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rentService.getGetSearchTemplatesOperationBundle() != null;
            }
        });
        assertNotNull(rentService.getGetSearchTemplatesOperationBundle().getParcelable("uiSearchTemplate"));
    }

    @Test
    public void aSearchIsFetchedPageByPageAndKept() throws Exception {
        rentService.getSharedPreferences("RentServicePrefs", 0).edit().putString("lastSearch", austin().toString()).commit();
        assertTrue(rentService.loadPropertiesByLastSearch());
        Device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Broadcasts without the finished flag do not end the wait; only the one marked
                // finished does.
                Intent last = lastBroadcast(SearchOperation.class.getName());
                return last != null && last.getBooleanExtra("finished", false);
            }
        });

        assertEquals(2, queries.size());
        // The first query carries the search text URL-encoded; the second only has to ask for page
        // 2 at the same page size.
        assertTrue(queries.get(0), queries.get(0).startsWith("page=1&per_page=25&query=Austin%2C%20TX"));
        assertTrue(queries.get(1), queries.get(1).startsWith("page=2&per_page=25"));
        Intent last = lastBroadcast(SearchOperation.class.getName());
        assertNull(((UIResponse) last.getParcelableExtra("response")).getStatus());
        ArrayList<UIListing> listings = last.getExtras().getParcelableArrayList("uiListings");
        assertEquals(TOTAL, listings.size());
        // Index 29 is listing 30, the last on page 2; its rent range gains spaces around the dash
        // and a thousands comma.
        assertEquals("$850 - $1,200", listings.get(29).getPriceLabel());
        assertEquals(TOTAL, rentService.getSearchOperationBundle().getInt("totalResults"));
        assertEquals(TOTAL, rentService.getSearchOperationBundle().getParcelableArrayList("uiListings").size());
    }

    @Test
    public void aServerErrorReachesTheReceiverAsTheResponseStatus() throws Exception {
        // Every response now carries 500, including the first page.
        status = 500;
        rentService.getSharedPreferences("RentServicePrefs", 0).edit().putString("lastSearch", austin().toString()).commit();
        rentService.loadPropertiesByLastSearch();
        Device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lastBroadcast(SearchOperation.class.getName()) != null;
            }
        });
        UIResponse response = lastBroadcast(SearchOperation.class.getName()).getParcelableExtra("response");
        assertEquals("Unable to complete the operation. Status code: 500", response.getStatus());
    }

    @Test
    public void aFavoriteIsStoredAndComesBackInTheBadges() throws Exception {
        UIListing listing = new UIListing();
        listing.setPropertyId("1001");
        // Favoriting leads to a badge lookup; the wait ends once the badges bundle holds a listing
        // equal to this one.
        rentService.setUIListingFavorite(listing);
        Device.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rentService.getGetListingBadgesOperationBundle() != null
                        && rentService.getGetListingBadgesOperationBundle().getParcelableArrayList("uiListings").contains(listing);
            }
        });
        // The stored copy is looked up under the anonymous user with the same property id.
        UIListing stored = MyRentalsManager.getInstance().getUIListing("anonymous", "1001");
        assertTrue(stored.isFavorite());
        ArrayList<UIListing> badges = rentService.getGetListingBadgesOperationBundle().getParcelableArrayList("uiListings");
        assertTrue(badges.get(badges.indexOf(listing)).isFavorite());
    }
}
