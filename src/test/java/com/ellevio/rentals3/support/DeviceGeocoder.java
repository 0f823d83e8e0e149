/*
 * Replaces Android's Geocoder under Robolectric with a static, in-memory list of places that tests
 * fill through addPlace, so every Geocoder instance sees the same places. Reverse lookups copy the
 * list, sort it by distance from the given point and keep the first maxResults. Name lookups keep
 * places whose city starts with the query, ignoring case. Robolectric's resetter empties the list,
 * and isPresent reports a geocoder so that callers checking it go on to query it.
 */
package com.ellevio.rentals3.support;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoding service under Robolectric, which has none: it knows the places a test
 * gives it and answers with the nearest ones, or the ones whose names start with what is asked.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    /**
     * Insertion order is kept, which fixes the order of name matches and, because the sort is
     * stable, the order of places at equal distance.
     */
    private static final List<Address> PLACES = new ArrayList<Address>();

    public static void addPlace(String city, String state, String zip, double latitude, double longitude) {
        Address address = new Address(Locale.US);
        address.setLocality(city);
        address.setAdminArea(state);
        address.setPostalCode(zip);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        PLACES.add(address);
    }

    @Resetter
    public static void reset() {
        PLACES.clear();
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(final double latitude, final double longitude, int maxResults) {
        List<Address> nearest = new ArrayList<Address>(PLACES);
        Collections.sort(nearest, new Comparator<Address>() {
            @Override
            public int compare(Address a, Address b) {
                // Distance is a straight line in degrees, not a distance on the earth; for
                // example, a place at 30.27,-97.74 is hypot(0.03, 0.04) = 0.05 from 30.30,-97.70.
                return Double.compare(distance(a, latitude, longitude), distance(b, latitude, longitude));
            }
        });
        // This is a view of the sorted copy, so PLACES keeps its order; a maxResults of 0 gives an
        // empty list and a negative one makes subList throw.
        return nearest.subList(0, Math.min(maxResults, nearest.size()));
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<Address>();
        for (Address place : PLACES) {
            // Both sides are lower-cased in the US locale, so "aus" matches "Austin"; once
            // maxResults places are found the loop keeps scanning but adds nothing more.
            if (found.size() < maxResults && place.getLocality().toLowerCase(Locale.US).startsWith(name.toLowerCase(Locale.US))) {
                found.add(place);
            }
        }
        return found;
    }

    private static double distance(Address place, double latitude, double longitude) {
        return Math.hypot(place.getLatitude() - latitude, place.getLongitude() - longitude);
    }
}
