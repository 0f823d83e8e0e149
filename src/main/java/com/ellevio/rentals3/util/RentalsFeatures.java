/*
 * Loads the rentals feature switches from the saved feature preferences and applies them through
 * the feature setters. setupRentFeatures and updateRentFeatures read the same flags, passing the
 * same second argument to isEnabled. Setup applies each flag through setFeatureEnabled with a
 * context, while update calls one dedicated setter per flag. The two lists must be edited
 * together, or the two paths will leave a flag in different states. Neither path reads
 * PIN_BASED_QUERY from preferences.
 */
package com.ellevio.rentals3.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.util.Feature;
import com.common.util.Features;

public class RentalsFeatures extends Features {
    public RentalsFeatures(Context context) {
        super(context);
    }

    @Override
    public void setupRentFeatures(Context context) {
        // Both methods read from this same preferences object, so a flag saved there is picked up
        // by either path.
        SharedPreferences prefs = featurePreferences(context);

        // Always reset the global constants to the saved shared preferences values
        setFeatureEnabled(Feature.NETWORK_MONITOR, context, Feature.NETWORK_MONITOR.isEnabled(prefs, false));
        setFeatureEnabled(Feature.FILTER_BY_TEXT, context, Feature.FILTER_BY_TEXT.isEnabled(prefs, false));
        setFeatureEnabled(Feature.AUTOTAGGING, context, Feature.AUTOTAGGING.isEnabled(prefs, false));
        setFeatureEnabled(Feature.DISABLE_GZIP_ENCODING, context, Feature.DISABLE_GZIP_ENCODING.isEnabled(prefs, false));
        // LIST_HEADERS is one of six flags given true as the second isEnabled argument. The others
        // are SRL_CALL_BUTTON, RATINGS_AND_REVIEWS, REWARD, RESULTS_LISTING_FAVORITE and
        // PARALLEL_OPERATIONS.
        setFeatureEnabled(Feature.LIST_HEADERS, context, Feature.LIST_HEADERS.isEnabled(prefs, true));
        setFeatureEnabled(Feature.RESULTS_GRID, context, Feature.RESULTS_GRID.isEnabled(prefs, false));
        setFeatureEnabled(Feature.SPOTLIGHTS, context, Feature.SPOTLIGHTS.isEnabled(prefs, false));
        setFeatureEnabled(Feature.DIAMOND_MAX, context, Feature.DIAMOND_MAX.isEnabled(prefs, false));
        setFeatureEnabled(Feature.SAVE_SEARCH, context, Feature.SAVE_SEARCH.isEnabled(prefs, false));
        setFeatureEnabled(Feature.LEAD_THANK_YOU, context, Feature.LEAD_THANK_YOU.isEnabled(prefs, false));
        setFeatureEnabled(Feature.SRL_CALL_BUTTON, context, Feature.SRL_CALL_BUTTON.isEnabled(prefs, true));
        setFeatureEnabled(Feature.RATINGS_AND_REVIEWS, context, Feature.RATINGS_AND_REVIEWS.isEnabled(prefs, true));
        setFeatureEnabled(Feature.REWARD, context, Feature.REWARD.isEnabled(prefs, true));
        setFeatureEnabled(Feature.SEARCH_TELCOS, context, Feature.SEARCH_TELCOS.isEnabled(prefs, false));
        setFeatureEnabled(Feature.DYNAMIC_REFINEMENTS, context, Feature.DYNAMIC_REFINEMENTS.isEnabled(prefs, false));
        setFeatureEnabled(Feature.RESULTS_LISTING_FAVORITE, context, Feature.RESULTS_LISTING_FAVORITE.isEnabled(prefs, true));
        setFeatureEnabled(Feature.ANDROID_WEAR, context, Feature.ANDROID_WEAR.isEnabled(prefs, false));

        // These four flags sit apart from the block above but follow the same read-and-apply
        // pattern.
        setFeatureEnabled(Feature.ADVANCED_SEARCH_RESULTS, context, Feature.ADVANCED_SEARCH_RESULTS.isEnabled(prefs, false));
        setFeatureEnabled(Feature.SPOOF_CURRENT_LOCATION, context, Feature.SPOOF_CURRENT_LOCATION.isEnabled(prefs, false));
        setFeatureEnabled(Feature.FADING_ACTION_BAR, context, Feature.FADING_ACTION_BAR.isEnabled(prefs, false));
        setFeatureEnabled(Feature.PARALLEL_OPERATIONS, context, Feature.PARALLEL_OPERATIONS.isEnabled(prefs, true));
        // PIN_BASED_QUERY is switched off without consulting prefs, so any saved value for it has
        // no effect on this path.
        setFeatureEnabled(Feature.PIN_BASED_QUERY, context, false);
    }

    @Override
    public void updateRentFeatures(Context context) {
        SharedPreferences prefs = featurePreferences(context);

        // Always reset the global constants to the saved shared preferences values
        setFEATURE_NETWORK_MONITOR(Feature.NETWORK_MONITOR.isEnabled(prefs, false));
        setFEATURE_FILTER_BY_TEXT(Feature.FILTER_BY_TEXT.isEnabled(prefs, false));
        setFEATURE_AUTOTAGGING(Feature.AUTOTAGGING.isEnabled(prefs, false));
        setFEATURE_DISABLE_GZIP_ENCODING(Feature.DISABLE_GZIP_ENCODING.isEnabled(prefs, false));
        // The second arguments mirror setupRentFeatures: true for this flag and the five others
        // listed there.
        setFEATURE_LIST_HEADERS(Feature.LIST_HEADERS.isEnabled(prefs, true));
        setFEATURE_RESULTS_GRID(Feature.RESULTS_GRID.isEnabled(prefs, false));
        setFEATURE_SPOTLIGHTS(Feature.SPOTLIGHTS.isEnabled(prefs, false));
        setFEATURE_DIAMOND_MAX(Feature.DIAMOND_MAX.isEnabled(prefs, false));
        setFEATURE_SAVE_SEARCH(Feature.SAVE_SEARCH.isEnabled(prefs, false));
        setFEATURE_LEAD_THANK_YOU(Feature.LEAD_THANK_YOU.isEnabled(prefs, false));
        setFEATURE_SRL_CALL_BUTTON(Feature.SRL_CALL_BUTTON.isEnabled(prefs, true));
        setFEATURE_RATINGS_AND_REVIEWS(Feature.RATINGS_AND_REVIEWS.isEnabled(prefs, true));
        setFEATURE_REWARD(Feature.REWARD.isEnabled(prefs, true));
        setFEATURE_SEARCH_TELCOS(Feature.SEARCH_TELCOS.isEnabled(prefs, false));
        setFEATURE_DYNAMIC_REFINEMENTS(Feature.DYNAMIC_REFINEMENTS.isEnabled(prefs, false));
        setFEATURE_RESULTS_LISTING_FAVORITE(Feature.RESULTS_LISTING_FAVORITE.isEnabled(prefs, true));
        setFEATURE_ANDROID_WEAR(Feature.ANDROID_WEAR.isEnabled(prefs, false));

        setFEATURE_ADVANCED_SEARCH_RESULTS(Feature.ADVANCED_SEARCH_RESULTS.isEnabled(prefs, false));
        setFEATURE_SPOOF_CURRENT_LOCATION(Feature.SPOOF_CURRENT_LOCATION.isEnabled(prefs, false));
        setFEATURE_FADING_ACTION_BAR(Feature.FADING_ACTION_BAR.isEnabled(prefs, false));
        setFEATURE_PARALLEL_OPERATIONS(Feature.PARALLEL_OPERATIONS.isEnabled(prefs, true));
        // As in setupRentFeatures, the pin-based query flag is forced off whatever the saved
        // preferences hold.
        setFEATURE_PIN_BASED_QUERY(false);
    }
}
