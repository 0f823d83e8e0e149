/*
 * Lists features that can be switched on or off, each with a display label and a preference key.
 * Each constant also carries an in-memory enabled flag set through setEnabled. That flag is
 * separate from the stored value read by isEnabled(SharedPreferences, boolean), and nothing here
 * keeps the two in step. asList returns all constants ordered by label, ignoring case.
 */
package com.common.util;

import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * <p>Feature attributes to be enabled or disabled in the application manually.</p>
 */
public enum Feature {
	NETWORK_MONITOR("Monitor Server Requests/Responses","FEATURE_NETWORK_MONITOR"),
	FILTER_BY_TEXT("Filter by text","FEATURE_FILTER_BY_TEXT"),
	AUTOTAGGING("AutoTag Logging","FEATURE_AUTOTAGGING"),
	DISABLE_GZIP_ENCODING("Disable Gzip Encoding","FEATURE_DISABLE_GZIP_ENCODING"),
	LIST_HEADERS("List Headers","FEATURE_LIST_HEADERS"),
	RESULTS_GRID("Results GridView","FEATURE_RESULTS_GRID"),
	SPOTLIGHTS("Spotlights","FEATURE_SPOTLIGHTS"),
	
	DIAMOND_MAX("Diamond Max","FEATURE_DIAMOND_MAX"),
	SAVE_SEARCH("Save Search","FEATURE_SAVE_SEARCH"),
	LEAD_THANK_YOU("Lead Thank You Form","FEATURE_LEAD_THANK_YOU"),
	
	SRL_CALL_BUTTON("SRL Call Button","FEATURE_SRL_CALL_BUTTON"),
	RATINGS_AND_REVIEWS("Ratings and Reviews","FEATURE_RATINGS_AND_REVIEWS"),
	REWARD("Rewards","FEATURE_REWARD"),
    SEARCH_TELCOS("Search with Telcos","FEATURE_SEARCH_TELCOS"),
    DISABLE_HTTPS("Disable HTTPS","FEATURE_DISABLE_HTTPS"),
    DYNAMIC_REFINEMENTS("Dynamic Refinements","FEATURE_DYNAMIC_REFINEMENTS"),
    RESULTS_LISTING_FAVORITE("Allow Favoriting from Results","FEATURE_RESULTS_LISTING_FAVORITE"),
    ANDROID_WEAR("Android Wear","FEATURE_ANDROID_WEAR"), 
    RATINGS_AND_REVIEWS_WEB("Ratings and Reviews Web View","FEATURE_RATINGS_AND_REVIEWS_WEB"), 
    RATINGS_AND_REVIEWS_NATIVE("Ratings and Reviews Native","FEATURE_RATINGS_AND_REVIEWS_NATIVE"), 
	ADVANCED_SEARCH_RESULTS("Advanced Search Results","FEATURE_ADVANCED_SEARCH_RESULTS"),
    SPOOF_CURRENT_LOCATION("Spoof Current Location","FEATURE_SPOOF_CURRENT_LOCATION"),
    FADING_ACTION_BAR("Fading Action Bar","FEATURE_FADING_ACTION_BAR"),
    PARALLEL_OPERATIONS("Parallel Operations","FEATURE_PARALLEL_OPERATIONS"),
	BROKEN_OUT_FLOOR_PLANS("Broken Out Floor Plans","FEATURE_BROKEN_OUT_FLOOR_PLANS"),
    PIN_BASED_QUERY("Use Pins.json", "FEATURE_PIN_BASED_QUERY"),
    /**
     * These keys are used exactly as written, without the FEATURE_ prefix the earlier constants
     * carry.
     */
    NEW_PDP_ROUTE("New PDP Route", "NEW_PDP_ROUTE"),
	DATA_LOSS_ALERT_1("Data Loss Alert 1 (May 15)", "DATA_LOSS_ALERT_1"),
	DATA_LOSS_ALERT_2("Data Loss Alert 2 (In 4 Days)", "DATA_LOSS_ALERT_2");	


	private final String label;
	private final String key;
	/**
	 * Mutable state on an enum constant, shared by the whole process; it starts false until
	 * setEnabled is called.
	 */
	private boolean enabled;
	
	private Feature(final String label, final String key) {
		this.label = label;
		this.key = key;
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * Reads the stored flag under key, or defaultValue when the key is absent; the in-memory
	 * enabled field plays no part.
	 */
	public boolean isEnabled(SharedPreferences prefs, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	public void setEnabled(boolean status) {
		enabled = status;
	}

	public String getLabel() {
		return label;
	}
	
	public String getKey(){
		return key;
	}
	
	/**
	 * An overload, not an override of Object.equals: it compares the preference key rather than
	 * the label, so SPOTLIGHTS.equals("FEATURE_SPOTLIGHTS") is true.
	 */
	public boolean equals(final String actionValue) {
		return this.key.equals(actionValue);
	}
	
	/**
	 * Returns a list of all values in a case-insensitively sorted list.
	 * @return A sorted list of values.
	 */
	public static List<Feature> asList() {
		// values() returns a new array on each call, so sorting this list leaves the declared enum
		// order untouched. The list is fixed-size, so add and remove throw
		// UnsupportedOperationException.
		List<Feature> featureList = Arrays.asList(Feature.values());
		Collections.sort(featureList, new Comparator<Feature>() {
			@Override
			public boolean equals(Object object) {
				return false;
			}
			@Override
			public int compare(Feature feature1, Feature feature2) {
				// Compares lower-cased labels, so "Android Wear" comes before "AutoTag Logging"
				// because "an" sorts before "au".
				return feature1.getLabel().toLowerCase().compareTo(feature2.getLabel().toLowerCase());
			}
		});
		return featureList;
	}
}
