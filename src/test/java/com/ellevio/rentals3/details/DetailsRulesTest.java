/*
 * Checks how listing JSON becomes UI listings: price labels from the rent text, null phones, image
 * addresses moved to the image host's large size, placeholders for empty detail fields, and which
 * lead forms the lead portal accepts. Listings are built directly through RentalsUIListingFactory
 * from JSON strings, without a server.
 */
package com.ellevio.rentals3.details;

import com.common.model.ui.UIListing;
import com.ellevio.rentals3.factory.RentalsUIListingFactory;
import com.ellevio.rentals3.model.rentals.RentalsListingModel;
import com.ellevio.rentals3.model.rentals.RentalsPropertyModel;
import com.ellevio.rentals3.util.RentalsServerUrls;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DetailsRulesTest {

    private static UIListing listing(String json) throws Exception {
        UIListing listing = new UIListing();
        RentalsUIListingFactory.setupRentalsListing(listing, new RentalsListingModel(new JSONObject(json)));
        return listing;
    }

    @Test
    public void pricesAreReadFromTheRentAndLabelled() throws Exception {
        // A single price is kept as it is, and a range gains spaces around the dash. A trailing
        // plus is dropped and a thousands comma added, so $1250+ gives $1,250. Text with no price
        // becomes the call-for-price label.
        assertEquals("$850", listing("{\"rent\":\"$850\",\"daterefreshed\":\"2014-06-01\"}").getPriceLabel());
        assertEquals("$850 - $1,200", listing("{\"rent\":\"$850-$1,200\",\"daterefreshed\":\"2014-06-01\"}").getPriceLabel());
        assertEquals("$1,250", listing("{\"rent\":\"$1250+\",\"daterefreshed\":\"2014-06-01\"}").getPriceLabel());
        assertEquals("Please Call for Price", listing("{\"rent\":\"Call for rent\",\"daterefreshed\":\"2014-06-01\"}").getPriceLabel());
    }

    @Test
    public void aListingWithANullPhoneHasNoPhone() throws Exception {
        // A JSON null phone must come back as null rather than as text.
        assertNull(listing("{\"phone\":null,\"daterefreshed\":\"2014-06-01\"}").getPhone());
    }

    @Test
    public void photoAddressesPointAtTheImageHostInTheLargeSize() throws Exception {
        // Creates the URL singleton first, so the image host is set before any address is built.
        RentalsServerUrls.getInstance(RuntimeEnvironment.getApplication());
        // A relative path is given the image host, and its size suffix 148-99 is replaced by 800-;
        // an absolute URL is returned unchanged.
        assertEquals("http://image.lettings.example/img/1001/1/800-", RentalsUIListingFactory.buildRentalsImageUrl("/img/1001/1/148-99"));
        assertEquals("http://cdn.example/a.jpg", RentalsUIListingFactory.buildRentalsImageUrl("http://cdn.example/a.jpg"));

        UIListing details = new UIListing();
        RentalsUIListingFactory.setupRentalsListingDetail(details, new RentalsPropertyModel(new JSONObject("{\"listing_id\":\"1\",\"rent\":\"$900\","
                + "\"deposit\":null,\"desc\":\"\",\"available\":\"Now\",\"phone\":null,\"sqft\":null,\"appl_fee\":null,\"coupon\":\"\",\"lead_options\":{},"
                + "\"amenities\":[],\"kitchen\":[],\"floor\":[],\"rooms\":[],\"community\":[],\"outdoor\":[],\"parking\":[],\"schools\":[],"
                + "\"photos\":[{\"url\":\"/img/1/2/148-99\",\"label\":\"Kitchen\"}],\"daterefreshed\":\"2014-06-01\"}")));
        assertEquals("http://image.lettings.example/img/1/2/800-", details.getImageUrls().get(0).getImageUrl());
        assertEquals("Kitchen", details.getImageUrls().get(0).getDescription());
        // An empty description and a null deposit both read as N/A.
        assertEquals("N/A", details.getDescription());
        assertEquals("N/A", details.getDeposit());
    }

    @Test
    public void theLeadPortalTakesOnlyANamedFormWithAValidEmailForAKnownListing() throws Exception {
        // The portal's submit method is private and reached by reflection; it takes the form
        // values and the set of known listing ids and returns an object with an int status field.
        Class<?> leads = Class.forName("standin.lettings.Leads");
        Method submit = leads.getDeclaredMethod("submit", Map.class, java.util.Set.class);
        submit.setAccessible(true);
        HashSet<String> ids = new HashSet<String>();
        ids.add("1001");
        // Each row holds first name, last name, email, listing id and the expected status. The
        // full form gives 200, while an empty first name, the email ann@example, or the unknown id
        // 9999 each give 400.
        String[][] cases = {{"Ann", "Lee", "ann@example.com", "1001", "200"}, {"", "Lee", "ann@example.com", "1001", "400"},
                {"Ann", "Lee", "ann@example", "1001", "400"}, {"Ann", "Lee", "ann@example.com", "9999", "400"}};
        for (String[] form : cases) {
            Map<String, String> values = new LinkedHashMap<String, String>();
            values.put("first_name", form[0]);
            values.put("last_name", form[1]);
            values.put("email", form[2]);
            values.put("listing_id", form[3]);
            Object response = submit.invoke(null, values, ids);
            java.lang.reflect.Field status = response.getClass().getDeclaredField("status");
            status.setAccessible(true);
            // The message joins the row's values, so a failure shows which case broke.
            assertEquals(String.join(",", form), Integer.parseInt(form[4]), status.getInt(response));
        }
    }
}
