/*
 * Tests how the rentals search turns filter selections into a request query and back, how a
 * coordinate query is sent, and how SearchManager orders place suggestions. select overwrites the
 * selected values of every option with a given mapping type, template builds the default search
 * template, and names reduces suggestions to their display names.
 */
package com.ellevio.rentals3.search;

import android.content.Context;

import com.common.factory.DataSourceFactory;
import com.common.model.ui.UIOption;
import com.common.model.ui.UISearchTemplate;
import com.common.service.search.SearchLocation;
import com.common.service.search.SearchManager;
import com.ellevio.rentals3.model.rentals.RentalsRequestModel;
import com.ellevio.rentals3.service.operation.rentals.RentalsGetSearchTemplatesOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

    private static UISearchTemplate template(Context context) {
        // The operation is built only for the effect of its constructor, before the static default
        // template is read; the instance itself is not kept.
        new RentalsGetSearchTemplatesOperation(context);
        return RentalsGetSearchTemplatesOperation.getDefaultUISearchTemplate(context);
    }

    private static void select(UISearchTemplate template, int mappingType, String... values) {
        for (UIOption option : template.getUiOptions()) {
            if (option.getObjectMappingType() == mappingType) {
                // Clears before adding, so a selection replaces any default values; a mapping type
                // that no option has is skipped without error.
                option.getSelectedValues().clear();
                option.getSelectedValues().addAll(Arrays.asList(values));
            }
        }
    }

    private static List<String> names(List<SearchLocation> locations) {
        List<String> names = new ArrayList<String>();
        for (SearchLocation location : locations) {
            names.add(location.getDetailName());
        }
        return names;
    }

    @Test
    public void theRequestSendsEachChosenFilterAndTheTemplateComesBackFromIt() {
        Context context = RuntimeEnvironment.getApplication();
        UISearchTemplate template = template(context);
        select(template, 300, "austin, tx");
        select(template, 301, "$700-$900");
        select(template, 302, "2");
        select(template, 303, "1");
        select(template, 400, "Lofts", "Apartments");
        select(template, 401, "Pool");
        select(template, 305, "adlistingpricelow");
        select(template, 308, "Oak");

        RentalsRequestModel request = (RentalsRequestModel) DataSourceFactory.createUISearchTemplateFactory(template).createSearchRequest(context);
        // The expected query shows how each filter is encoded: page and per_page come first, the
        // place becomes query with the comma and space percent-encoded and the state in capitals,
        // the price range loses its dollar signs, several types are joined by "+or+", and the
        // chosen sort becomes sortby with order=asc.
        assertEquals("page=1&per_page=25&query=austin%2C%20TX&bedrooms=2&pricerange=700-900&fullbaths=1"
                + "&adlistingtype=Lofts+or+Apartments&mobile_amenities=Pool&propertyname=Oak&order=asc&sortby=adlistingpricelow", request.toQuery());

        // A fresh template rebuilt from the request must restore the selected amenity.
        UISearchTemplate restored = DataSourceFactory.createUISearchTemplateFactory(template(context)).createTemplateFromSearchRequest(context, request);
        for (UIOption option : restored.getUiOptions()) {
            if (option.getObjectMappingType() == 401) {
                assertEquals(Arrays.asList("Pool"), option.getSelectedValues());
            }
        }
    }

    @Test
    public void aCoordinateQueryIsSentAsAGeocode() {
        RentalsRequestModel request = new RentalsRequestModel();
        request.page = 2;
        // A latitude,longitude pair is sent as geocode instead of query, with the comma left
        // unencoded.
        request.query = "47.61,-122.33";
        assertEquals("page=2&per_page=25&geocode=47.61,-122.33", request.toQuery());
    }

    @Test
    public void suggestionsPutSearchedPlacesFirstThenTheBiggestAndHideZipsUnlessDigitsAreTyped() {
        SearchManager places = SearchManager.getInstance();
        // With no hits yet, the first three suggestions for "a" come in the listed order; one hit
        // on Seattle moves it to the front and makes it the only recent location, and typing "787"
        // lists zip codes first.
        assertEquals(Arrays.asList("Austin, TX", "Atlanta, GA", "Seattle, WA"), names(places.searchSearchLocationByQuery("a")).subList(0, 3));
        places.updateHitCount("Seattle, WA", 47.6, -122.3, 98101);
        assertEquals("Seattle, WA", names(places.searchSearchLocationByQuery("a")).get(0));
        assertEquals(Arrays.asList("Seattle, WA"), names(places.getRecentSearchLocations()));
        assertEquals(Arrays.asList("78701", "78704"), names(places.searchSearchLocationByQuery("787")).subList(0, 2));
    }
}
