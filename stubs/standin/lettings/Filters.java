/* Stand-in for the listings server the app calls (see ListingsServer): how a search chooses listings. */
package standin.lettings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Map;

final class Filters {
    private static final String[] SUMMARY_KEYS = {"listing_id", "title", "address", "city", "state", "zip", "latitude", "longitude",
            "endecaid", "listingtype", "sources", "beds", "baths", "photo", "rent", "seo_path", "daterefreshed", "partner", "phone"};

    private Filters() {
    }

    /** True when the listing is at the searched place and meets every filter given. */
    static boolean matches(JSONObject listing, Map<String, String> params, double[] point) throws JSONException {
        if (point != null ? miles(point, listing) > ListingsServer.SEARCH_RADIUS_MILES : !atPlace(listing, params.get("query").trim())) {
            return false;
        }
        if (params.containsKey("bedrooms") && most(listing.getString("beds")) < (params.get("bedrooms").equals("studio") ? 0 : Double.parseDouble(params.get("bedrooms")))) {
            return false;
        }
        if (params.containsKey("fullbaths") && most(listing.getString("baths")) < Double.parseDouble(params.get("fullbaths"))) {
            return false;
        }
        if (params.containsKey("pricerange")) {
            String[] range = params.get("pricerange").split("-");
            int low = range[0].equals("Any") ? 0 : Integer.parseInt(range[0]);
            int high = range[1].equals("Any") ? Integer.MAX_VALUE : Integer.parseInt(range[1]);
            int[] rent = rent(listing);
            if (rent[1] < low || rent[0] > high) {
                return false;
            }
        }
        if (params.containsKey("adlistingtype") && !Arrays.asList(params.get("adlistingtype").split(" or ")).contains(listing.getString("listingtype"))) {
            return false;
        }
        if (params.containsKey("mobile_amenities")) {
            String amenities = listing.getJSONArray("amenities").toString();
            for (String amenity : params.get("mobile_amenities").split("\\^[ +]\\^")) {
                if (!amenities.contains(JSONObject.quote(amenity))) {
                    return false;
                }
            }
        }
        return !params.containsKey("propertyname") || listing.getString("title").toLowerCase().contains(params.get("propertyname").toLowerCase());
    }

    /** A zip code matches the listing's zip code; "City" or "City, ST" its city and state. */
    private static boolean atPlace(JSONObject listing, String query) throws JSONException {
        if (query.matches("\\d{5}")) {
            return query.equals(listing.getString("zip"));
        }
        String[] cityState = query.split(",");
        return cityState[0].trim().equalsIgnoreCase(listing.getString("city"))
                && (cityState.length < 2 || cityState[1].trim().equalsIgnoreCase(listing.getString("state")));
    }

    /** The largest count in "studio-1", "1-2" or "1&frac12;" (studio counts 0, a half 0.5). */
    private static double most(String counts) {
        double most = 0;
        for (String count : counts.replace("&frac12;", ".5").split("-")) {
            most = Math.max(most, count.trim().equals("studio") ? 0 : Double.parseDouble(count.trim()));
        }
        return most;
    }

    /** The lowest and highest rent of "$850", "$850-$1,200" or "$1250+". */
    static int[] rent(JSONObject listing) {
        String[] prices = listing.optString("rent").replace(",", "").replace("+", "").replace("$", "").split("-");
        int low = Integer.parseInt(prices[0].trim());
        return new int[] {low, prices.length > 1 ? Integer.parseInt(prices[1].trim()) : low};
    }

    static double miles(double[] point, JSONObject listing) {
        double lat1 = Math.toRadians(point[0]), lat2 = Math.toRadians(listing.optDouble("latitude"));
        double dLat = lat2 - lat1, dLng = Math.toRadians(listing.optDouble("longitude") - point[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** What a search result tells of a listing; the rest comes with its details. */
    static JSONObject summary(JSONObject listing) throws JSONException {
        return new JSONObject(listing, SUMMARY_KEYS);
    }
}
