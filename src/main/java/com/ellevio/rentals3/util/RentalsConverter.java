/*
 * Maps filter choices, given as picker indexes or lists of indexes, to query fragments built with
 * QueryConverter's prefixes and encoders. In each single-index method, index 0 means no filter and
 * yields an empty string. Lists of amenity or property-type indexes are looked up by name and
 * joined into one parameter.
 */
package com.ellevio.rentals3.util;

import com.common.util.UtilityManager;

import java.util.ArrayList;

public class RentalsConverter extends QueryConverter {
    public static String toBeds(int index) {
        String query = "";
        switch (index) {
            // Index 1 is studio and each later index maps to one bedroom less than itself, so 3
            // gives "&bedrooms=2". Any index outside 1 to 4 gives an empty string.
            case 1: query = "&bedrooms=studio"; break;
            case 2: query = "&bedrooms=1"; break;
            case 3: query = "&bedrooms=2"; break;
            case 4: query = "&bedrooms=3"; break;
        }
        return query;
    }

    public static String toBaths(int index) {
        return index > 0 && index < 5 ? toBaths("" + index) : "";
    }

    public static String toPrice(int index) {
        String[] arr = { "Any", "Any-500", "500-700", "700-900", "900-1100", "1100-1300", "1300-1500", "1500-2000", "2000-2500", "2500-3000", "3000-4000", "4000-5000", "5000-Any" };
        // Valid indexes run from 0 to 12. Index 3 picks "500-700", and any index above 12 throws
        // ArrayIndexOutOfBoundsException.
        return index <= 0 ? "" : toPrice(arr[index]);
    }

    public static String toRadius(int index) {
        String[] arr = { "Any", "1 mile", "5 miles", "10 miles", "20 miles", "50 miles" };
        String query = "";
        if (index > 0) {
            // The regex strips the unit, so index 2 ("5 miles") gives "&miles=5". Valid indexes
            // run up to 5.
            query = "&miles=" + arr[index].replaceAll(" mile.*", "");
        }
        return query;
    }

    public static String toSortBy(int index, String name) {
        String query = "";
        switch (index) {
            case 1: query = orderAsc + "&sortby=adlistingpricelow"; break;
            case 2: query = orderDesc + "&sortby=daterefreshed_ticks"; break;
        }
        return query;
    }

    public static String toAmenity(ArrayList<Integer> conv) {
        String result = "";
        if (conv != null && conv.size() != 0) {
            String[] arr = { "Any", "Air Conditioning", "Cats Allowed", "Dogs Allowed", "Pets Allowed", "Garage", "Gated Access", "Washer/Dryer", "Pets", "Pool" };
            // An empty list, a first entry of 0 ("Any"), or ten or more entries yields no amenity
            // filter. Zero entries later in the list are skipped.
            if (conv.size() < arr.length && conv.get(0) != 0) {
                String temp = "";
                for (int ii=0; ii<conv.size(); ii++) {
                    int item = conv.get(ii);
                    if (item == 0) {
                        continue;
                    }
                    if (ii > 0) {
                        temp = temp + amenitySeparator;
                    }

                    temp = temp + UtilityManager.getSafedArrayItem(arr, item);
                }
                return amenityQuery + UtilityManager.encode(temp);
            }
        }
        return result;
    }

    public static String toPropertyType(ArrayList<Integer> conv) {
        String result = "";
        if (conv != null && conv.size() != 0) {
            String[] arr = { "Apartments", "Duplexes and Fourplexes", "Houses and Homes", "Lofts", "Townhouses and Condos" };
            if (conv.size() < arr.length) {
                result = "&adlistingtype=";
                for (int i=0; i<conv.size(); i++) {
                    int item = conv.get(i);
                    if (i > 0) {
                        // The "+or+" joiner stays outside encoding, while each type name is
                        // encoded on its own; for example, [0, 2] joins Apartments and Houses and
                        // Homes.
                        result = result + "+or+";
                    }
                    result = result + UtilityManager.encode(UtilityManager.getSafedArrayItem(arr, item));
                }
                return result;
            }
        }
        return result;
    }

    public static String toUrl(String conv) {
        // A relative path gains a leading slash, so "listing/7" becomes "/listing/7". Null,
        // http-prefixed and slash-led values come back unchanged.
        if( conv != null && !conv.startsWith("http") && !conv.startsWith("/") )
        {
            return "/" + conv;
        }
        return conv;
    }
}
