/*
 * Calls ListingsServer.answer directly with a host, method, path and query string, then checks the
 * status, the content type and, for searches, the JSON body. The search helper requires status 200
 * and parses the body as UTF-8 JSON. The tests cover result counts, paging, filters, sort orders,
 * details, images and error statuses.
 */
package standin.lettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The stand-in server's own rules, asked directly. */
@RunWith(RobolectricTestRunner.class)
public class ListingsServerTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own server.
     */
    private final ListingsServer server;

    public ListingsServerTest() throws Exception {
        server = new ListingsServer();
    }

    private JSONObject search(String query) throws Exception {
        ListingsServer.Response response = server.answer("www.lettings.example", "GET", "/mobile/search", query, "");
        assertEquals(200, response.status);
        return new JSONObject(new String(response.body, StandardCharsets.UTF_8));
    }

    @Test
    public void searchesFilterByPlaceAndEachFilterAndComeInPages() throws Exception {
        // Page 2 at 25 per page holds the last 30 - 25 = 5 rows, so pages start at 1 and
        // result_count counts every match, not just the page.
        JSONObject austin = search("page=2&per_page=25&query=Austin%2C%20TX");
        assertEquals(30, austin.getJSONObject("meta").getInt("result_count"));
        assertEquals(5, austin.getJSONArray("results").length());
        assertEquals(8, search("page=1&per_page=25&query=78701").getJSONObject("meta").getInt("result_count"));

        // The assertions below accept, for bedrooms=3, a listing whose beds text ends in 4, and a
        // rent range that overlaps 900-1100: 1000-1200 passes, while 1150-1300 fails because its
        // low end is above 1100.
        JSONArray filtered = search("page=1&per_page=25&query=Austin%2C%20TX&bedrooms=3&pricerange=900-1100&adlistingtype=Houses+and+Homes+or+Lofts").getJSONArray("results");
        assertTrue(filtered.length() > 0);
        for (int i = 0; i < filtered.length(); i++) {
            JSONObject listing = filtered.getJSONObject(i);
            assertTrue(listing.toString(), listing.getString("beds").endsWith("4"));
            int[] rent = Filters.rent(listing);
            assertTrue(listing.toString(), rent[1] >= 900 && rent[0] <= 1100);
            assertTrue(listing.toString(), listing.getString("listingtype").matches("Houses and Homes|Lofts"));
        }
        // A point search near Seattle filtered by the Pool amenity must return only Seattle
        // listings.
        JSONArray pools = search("page=1&per_page=50&geocode=47.61,-122.33&mobile_amenities=Pool").getJSONArray("results");
        assertTrue(pools.length() > 0);
        for (int i = 0; i < pools.length(); i++) {
            assertEquals("Seattle", pools.getJSONObject(i).getString("city"));
        }
    }

    @Test
    public void searchesSortByDistancePriceOrDate() throws Exception {
        JSONArray near = search("page=1&per_page=50&geocode=30.27,-97.74").getJSONArray("results");
        JSONArray cheap = search("page=1&per_page=50&query=Denver&order=asc&sortby=adlistingpricelow").getJSONArray("results");
        JSONArray fresh = search("page=1&per_page=50&query=Denver&order=desc&sortby=daterefreshed_ticks").getJSONArray("results");
        // Only neighbouring rows are compared, so equal distances still pass.
        for (int i = 1; i < near.length(); i++) {
            assertTrue(near.getJSONObject(i - 1).getDouble("miles") <= near.getJSONObject(i).getDouble("miles"));
        }
        // One loop walks both lists using cheap's length, so fresh needs at least as many rows;
        // daterefreshed is compared as text, so descending text order stands for newest first.
        for (int i = 1; i < cheap.length(); i++) {
            assertTrue(Filters.rent(cheap.getJSONObject(i - 1))[0] <= Filters.rent(cheap.getJSONObject(i))[0]);
            assertTrue(fresh.getJSONObject(i - 1).getString("daterefreshed").compareTo(fresh.getJSONObject(i).getString("daterefreshed")) >= 0);
        }
    }

    @Test
    public void detailsPhotosAndErrors() throws Exception {
        ListingsServer.Response details = server.answer("www.lettings.example", "GET", "/mobile/show/1001", "", "");
        JSONObject listing = new JSONObject(new String(details.body, StandardCharsets.UTF_8));
        assertTrue(listing.getJSONArray("photos").length() >= 3);
        // An image under the known listing id 1001 is served as PNG, and one under the unknown id
        // 9999 gives 404, the same status its details request gets.
        assertEquals("image/png", server.answer("image.lettings.example", "GET", "/img/1001/2/800-", "", "").contentType);
        assertEquals(404, server.answer("image.lettings.example", "GET", "/img/9999/1/800-", "", "").status);
        assertEquals(404, server.answer("www.lettings.example", "GET", "/mobile/show/9999", "", "").status);
        // A non-numeric page gives 400, and so does a search that names no place.
        assertEquals(400, server.answer("www.lettings.example", "GET", "/mobile/search", "page=x&per_page=25&query=Austin", "").status);
        assertEquals(400, server.answer("www.lettings.example", "GET", "/mobile/search", "page=1&per_page=25", "").status);
    }
}
