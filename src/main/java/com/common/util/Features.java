/*
 * Keeps the app's on/off feature flags. Values are stored as booleans in the private "features"
 * SharedPreferences file, read through isFeatureEnabled and written through setFeatureEnabled,
 * which then hands control to the concrete subclass via updateRentFeatures. One instance, built by
 * DataSourceFactory, is cached in a static field, and the subclass's setupRentFeatures runs from
 * the constructor. The isFEATURE_* getters and protected setters work on the enabled flag held by
 * each Feature constant, not on the preference file. Static helpers check the device maker,
 * BuildConfig.FLAVOR, the manifest CHANNEL meta-data and Play services to tell Kindle builds and
 * map support apart.
 */
package com.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.common.factory.DataSourceFactory;

import java.lang.reflect.Field;
import java.util.List;

public abstract class Features {

	/**
	 * Name of the SharedPreferences file that holds every persisted flag; all reads and writes go
	 * through featurePreferences, so changing it makes earlier stored values invisible.
	 */
	private final String FEATURES_KEY = "features";

	/**
	 * Cached singleton, filled on the first getInstance call and never reset by the code shown.
	 */
	private static Features instance = null;

	protected Features(Context context) {
		// The abstract hook runs inside the base constructor, before any subclass field
		// initializers, so implementations must not depend on their own instance fields being set
		// yet.
		setupRentFeatures(context);
	}

	public static Features getInstance(Context context) {
		// The Context is used only on the first call; later calls return the cached instance
		// whatever Context they pass, and the check is not synchronized.
		if (instance == null) {
			instance = DataSourceFactory.createFeatures(context);
		}
		return instance;
	}
	
	/**
	 * This is Featureset preference file and it is a standard way of
	 * persisting features configuration. It should be use app-wide.
	 */
	public SharedPreferences featurePreferences(Context context) {
		// MODE_PRIVATE keeps the file readable only by this app; each call asks the Context again
		// rather than caching the SharedPreferences object.
		return context.getSharedPreferences(FEATURES_KEY,
				Context.MODE_PRIVATE);
	}

	/**
	 * Is feature enabled?
	 * 
	 * @param TheFeature
	 * @return true if is feature enabled otherwise false
	 */
	public boolean isFeatureEnabled(Feature TheFeature, Context context) {
		return isFeatureEnabled(TheFeature.getKey(), context);
	}

	/**
	 * Is feature enabled?
	 * 
	 * @param TheFeatureKey
	 * @return true if is feature enabled otherwise false
	 */
	public boolean isFeatureEnabled(String TheFeatureKey, Context context) {
		// A key that was never written, or a Feature whose key is unknown to the file, reads as
		// false.
		return featurePreferences(context).getBoolean(TheFeatureKey, false);
	}

	/**
	 * Set feature
	 * 
	 * @param TheFeature
	 * @param TheValue
	 */
	public void setFeatureEnabled(Feature TheFeature, Context context,
			boolean TheValue) {
		setFeatureEnabled(TheFeature.getKey(), context, TheValue);
	}

	/**
	 * Set feature
	 * 
	 * @param TheFeatureKey
	 * @param TheValue
	 */
	public void setFeatureEnabled(String TheFeatureKey, Context context,
			boolean TheValue) {
		// Writes a single key and then notifies the subclass.
		SharedPreferences features = featurePreferences(context);

		SharedPreferences.Editor ed = features.edit();
		ed.putBoolean(TheFeatureKey, TheValue);
		// commit writes synchronously, so the new value is already stored when updateRentFeatures
		// reads the preferences; its boolean result is ignored.
		ed.commit();

		updateRentFeatures(context);
	}

	/**
	 * Does feature requires app to restart?
	 * 
	 * 
	 * @param AFeature
	 * @return true if feature requires restart otherwise false
	 */
	public boolean featureRequiresRestart(Feature AFeature) {
		boolean RequiresRestart = false;
		// Six features fall through to true; every other constant, including any added later,
		// leaves the default false unless a case is added here.
		switch (AFeature) {
		case FILTER_BY_TEXT:
		case LIST_HEADERS:
		case RESULTS_GRID:
		case SAVE_SEARCH:
		case DYNAMIC_REFINEMENTS:
		case ADVANCED_SEARCH_RESULTS:
			RequiresRestart = true;
			break;
		}
		return RequiresRestart;
	}

	/**
	 * Does feature requires app to restart?
	 * 
	 * 
	 * @param AFeatureKey
	 * @return true if feature requires restart otherwise false
	 */
	public boolean featureRequiresRestart(String AFeatureKey) {
		boolean featureRequiresRestart = false;
		// Linear search matching the key against each Feature; for example the key of LIST_HEADERS
		// resolves to that constant and returns true, while a key matching no constant returns
		// false.
		for (Feature feature : Feature.values()) {
			if (feature.getKey().equals(AFeatureKey)) {
				featureRequiresRestart = featureRequiresRestart(feature);
				break;
			}
		}
		return featureRequiresRestart;
	}

	/**
	 * Getters from here down return the in-memory flag stored on the Feature constant, which the
	 * protected setters change; they do not read SharedPreferences.
	 */
	public boolean isFEATURE_NETWORK_MONITOR() {
		return Feature.NETWORK_MONITOR.isEnabled();
	}

	public boolean isFEATURE_FILTER_BY_TEXT() {
		return Feature.FILTER_BY_TEXT.isEnabled();
	}

	public boolean isFEATURE_AUTOTAGGING() {
		return Feature.AUTOTAGGING.isEnabled();
	}

	public boolean isFEATURE_DISABLE_GZIP_ENCODING() {
		return Feature.DISABLE_GZIP_ENCODING.isEnabled();
	}

	public boolean isFEATURE_LIST_HEADERS() {
		return Feature.LIST_HEADERS.isEnabled();
	}

	public boolean isFEATURE_RESULTS_GRID() {
		return Feature.RESULTS_GRID.isEnabled();
	}

	public boolean isFEATURE_SPOTLIGHTS() {
		return Feature.SPOTLIGHTS.isEnabled();
	}

	public boolean isFEATURE_DIAMOND_MAX() {
		return Feature.DIAMOND_MAX.isEnabled();
	}

	public boolean isFEATURE_SAVE_SEARCH() {
		return Feature.SAVE_SEARCH.isEnabled();
	}

	public boolean isFEATURE_LEAD_THANK_YOU() {
		return Feature.LEAD_THANK_YOU.isEnabled();
	}

	public boolean isFEATURE_SRL_CALL_BUTTON() {
		return Feature.SRL_CALL_BUTTON.isEnabled();
	}

	public boolean isFEATURE_RATINGS_AND_REVIEWS() {
		return Feature.RATINGS_AND_REVIEWS.isEnabled();
	}

	public boolean isFEATURE_REWARD() {
		return Feature.REWARD.isEnabled();
	}

	public boolean isFEATURE_SEARCH_TELCOS() {
		return Feature.SEARCH_TELCOS.isEnabled();
	}

	public boolean isFEATURE_DISABLE_HTTPS() {
		return Feature.DISABLE_HTTPS.isEnabled();
	}

	public boolean isFEATURE_DYNAMIC_REFINEMENTS() {
		return Feature.DYNAMIC_REFINEMENTS.isEnabled();
	}

	public boolean isFEATURE_RESULTS_LISTING_FAVORITE() {
		return Feature.RESULTS_LISTING_FAVORITE.isEnabled();
	}

	public boolean isFEATURE_ANDROID_WEAR() {
		return Feature.ANDROID_WEAR.isEnabled();
	}

	public boolean isFEATURE_RATINGS_AND_REVIEWS_WEB() {
		return Feature.RATINGS_AND_REVIEWS_WEB.isEnabled();
	}

	public boolean isFEATURE_RATINGS_AND_REVIEWS_NATIVE() {
		return Feature.RATINGS_AND_REVIEWS_NATIVE.isEnabled();
	}

	public boolean isFEATURE_ADVANCED_SEARCH_RESULTS() {
		return Feature.ADVANCED_SEARCH_RESULTS.isEnabled();
	}

	public boolean isFEATURE_SPOOF_CURRENT_LOCATION() {
		return Feature.SPOOF_CURRENT_LOCATION.isEnabled();
	}

	public boolean isFEATURE_FADING_ACTION_BAR() {
		// Unlike the others, this getter also needs Utils.hasHoneycomb() to return true, so a
		// stored true can still read as false.
		return Feature.FADING_ACTION_BAR.isEnabled() && Utils.hasHoneycomb();
	}

	public boolean isFEATURE_PARALLEL_OPERATIONS() {
		return Feature.PARALLEL_OPERATIONS.isEnabled();
	}

	public boolean isFEATURE_BROKEN_OUT_FLOOR_PLANS() {
		return Feature.BROKEN_OUT_FLOOR_PLANS.isEnabled();
	}

	public boolean isFEATURE_PIN_BASED_QUERY() {
		return Feature.PIN_BASED_QUERY.isEnabled();
	}

	public boolean isFEATURE_NEW_PDP_ROUTE() {
		return Feature.NEW_PDP_ROUTE.isEnabled();
	}

	public boolean isFEATURE_DATA_LOSS_ALERT_1() {
		return Feature.DATA_LOSS_ALERT_1.isEnabled();
	}

	public boolean isFEATURE_DATA_LOSS_ALERT_2() {
		return Feature.DATA_LOSS_ALERT_2.isEnabled();
	}

	protected void setFEATURE_NETWORK_MONITOR(
			boolean FEATURE_NETWORK_MONITOR) {
		// Setters are protected so only subclasses, typically inside setupRentFeatures or
		// updateRentFeatures, change the in-memory flags.
		Feature.NETWORK_MONITOR.setEnabled(FEATURE_NETWORK_MONITOR);
	}

	protected void setFEATURE_FILTER_BY_TEXT(
			boolean FEATURE_FILTER_BY_TEXT) {
		Feature.FILTER_BY_TEXT.setEnabled(FEATURE_FILTER_BY_TEXT);
	}

	protected void setFEATURE_AUTOTAGGING(
			boolean FEATURE_AUTOTAGGING) {
		Feature.AUTOTAGGING.setEnabled(FEATURE_AUTOTAGGING);
	}

	protected void setFEATURE_DISABLE_GZIP_ENCODING(
			boolean FEATURE_DISABLE_GZIP_ENCODING) {
		Feature.DISABLE_GZIP_ENCODING.setEnabled(FEATURE_DISABLE_GZIP_ENCODING);
	}

	protected void setFEATURE_LIST_HEADERS(
			boolean FEATURE_LIST_HEADERS) {
		Feature.LIST_HEADERS.setEnabled(FEATURE_LIST_HEADERS);
	}

	protected void setFEATURE_RESULTS_GRID(
			boolean FEATURE_RESULTS_GRID) {
		Feature.RESULTS_GRID.setEnabled(FEATURE_RESULTS_GRID);
	}

	protected void setFEATURE_SPOTLIGHTS(
			boolean FEATURE_SPOTLIGHTS) {
		Feature.SPOTLIGHTS.setEnabled(FEATURE_SPOTLIGHTS);
	}

	protected void setFEATURE_DIAMOND_MAX(
			boolean FEATURE_DIAMOND_MAX) {
		Feature.DIAMOND_MAX.setEnabled(FEATURE_DIAMOND_MAX);
	}

	protected void setFEATURE_SAVE_SEARCH(
			boolean FEATURE_SAVE_SEARCH) {
		Feature.SAVE_SEARCH.setEnabled(FEATURE_SAVE_SEARCH);
	}

	protected void setFEATURE_LEAD_THANK_YOU(
			boolean FEATURE_LEAD_THANK_YOU) {
		Feature.LEAD_THANK_YOU.setEnabled(FEATURE_LEAD_THANK_YOU);
	}

	protected void setFEATURE_SRL_CALL_BUTTON(
			boolean FEATURE_SRL_CALL_BUTTON) {
		Feature.SRL_CALL_BUTTON.setEnabled(FEATURE_SRL_CALL_BUTTON);
	}

	protected void setFEATURE_RATINGS_AND_REVIEWS(
			boolean FEATURE_RATINGS_AND_REVIEWS) {
		Feature.RATINGS_AND_REVIEWS.setEnabled(FEATURE_RATINGS_AND_REVIEWS);
	}

	protected void setFEATURE_REWARD(
			boolean FEATURE_REWARD) {
		Feature.REWARD.setEnabled(FEATURE_REWARD);
	}

	protected void setFEATURE_SEARCH_TELCOS(
			boolean FEATURE_SEARCH_TELCOS) {
		Feature.SEARCH_TELCOS.setEnabled(FEATURE_SEARCH_TELCOS);
	}

	protected void setFEATURE_DISABLE_HTTPS(
			boolean FEATURE_DISABLE_HTTPS) {
		Feature.DISABLE_HTTPS.setEnabled(FEATURE_DISABLE_HTTPS);
	}

	protected void setFEATURE_DYNAMIC_REFINEMENTS(
			boolean FEATURE_DYNAMIC_REFINEMENTS) {
		Feature.DYNAMIC_REFINEMENTS.setEnabled(FEATURE_DYNAMIC_REFINEMENTS);
	}

	protected void setFEATURE_RESULTS_LISTING_FAVORITE(
			boolean FEATURE_RESULTS_LISTING_FAVORITE) {
		Feature.RESULTS_LISTING_FAVORITE
				.setEnabled(FEATURE_RESULTS_LISTING_FAVORITE);
	}

	protected void setFEATURE_ANDROID_WEAR(
			boolean FEATURE_ANDROID_WEAR) {
		Feature.ANDROID_WEAR.setEnabled(FEATURE_ANDROID_WEAR);
	}

	protected void setFEATURE_RATINGS_AND_REVIEWS_WEB(
			boolean FEATURE_RATINGS_AND_REVIEWS_WEB) {
		Feature.RATINGS_AND_REVIEWS_WEB.setEnabled(FEATURE_RATINGS_AND_REVIEWS_WEB);
	}

	protected void setFEATURE_RATINGS_AND_REVIEWS_NATIVE(
			boolean FEATURE_RATINGS_AND_REVIEWS_NATIVE) {
		Feature.RATINGS_AND_REVIEWS_NATIVE.setEnabled(FEATURE_RATINGS_AND_REVIEWS_NATIVE);
	}

	protected void setFEATURE_ADVANCED_SEARCH_RESULTS(
			boolean FEATURE_ADVANCED_SEARCH_RESULTS) {
		Feature.ADVANCED_SEARCH_RESULTS.setEnabled(FEATURE_ADVANCED_SEARCH_RESULTS);
	}

	protected void setFEATURE_SPOOF_CURRENT_LOCATION(
			boolean FEATURE_SPOOF_CURRENT_LOCATION) {
		Feature.SPOOF_CURRENT_LOCATION.setEnabled(FEATURE_SPOOF_CURRENT_LOCATION);
	}

	protected void setFEATURE_FADING_ACTION_BAR(
			boolean FEATURE_FADING_ACTION_BAR) {
		Feature.FADING_ACTION_BAR.setEnabled(FEATURE_FADING_ACTION_BAR);
	}

	protected void setFEATURE_PARALLEL_OPERATIONS(
			boolean FEATURE_PARALLEL_OPERATIONS) {
		Feature.PARALLEL_OPERATIONS.setEnabled(FEATURE_PARALLEL_OPERATIONS);
	}

	protected void setFEATURE_BROKEN_OUT_FLOOR_PLANS(
			boolean FEATURE_BROKEN_OUT_FLOOR_PLANS) {
		Feature.BROKEN_OUT_FLOOR_PLANS.setEnabled(FEATURE_BROKEN_OUT_FLOOR_PLANS);
	}

	protected void setFEATURE_PIN_BASED_QUERY(
			boolean FEATURE_PIN_BASED_QUERY) {
		Feature.PIN_BASED_QUERY.setEnabled(FEATURE_PIN_BASED_QUERY);
	}

	protected void setFEATURE_NEW_PDP_ROUTE(
			boolean FEATURE_NEW_PDP_ROUTE) {
		Feature.NEW_PDP_ROUTE.setEnabled(FEATURE_NEW_PDP_ROUTE);
	}

	protected void setFEATURE_DATA_LOSS_ALERT_1(boolean FEATURE_DATA_LOSS_ALERT_1) {
		Feature.DATA_LOSS_ALERT_1.setEnabled(FEATURE_DATA_LOSS_ALERT_1);
	}

	protected void setFEATURE_DATA_LOSS_ALERT_2(boolean FEATURE_DATA_LOSS_ALERT_2) {
		Feature.DATA_LOSS_ALERT_2.setEnabled(FEATURE_DATA_LOSS_ALERT_2);
	}

	/**********************************************************************************************************************************
	 * End of getters and setters.
	 * *******************************************************************************************************************************
	 */

	public static final boolean isKindle() {
		String manufacturer = Build.MANUFACTURER;
		// Compares the manufacturer exactly and case-sensitively; a null manufacturer gives false.
		return manufacturer != null && manufacturer.equals("Amazon");
	}

	public static final boolean isKindle(Context context) {
		boolean isKindle = isKindle();
		if (!isKindle) {
			try {
				// Falls back to reading the static FLAVOR field of the app's generated BuildConfig
				// by reflection; any failure, such as a missing class or field, leaves the result
				// false.
				Class<?> buildConfig = Class.forName(
						context.getPackageName() + ".BuildConfig");
				Field flavorField = buildConfig.getField("FLAVOR");
				Object flavor = flavorField.get(null);
				// A flavor such as "kindle" or one ending in "kindle" counts as Kindle; a null
				// flavor does not.
				isKindle = (flavor != null
						&& flavor.toString().endsWith("kindle"));
			} catch (Throwable t) {
				// not kindle
			}
		}
		return isKindle;
	}

	public static final boolean isKindleBuild(Context context) {
		String channel = null;
		try {
			// Reads the CHANNEL entry from the application's manifest meta-data; a missing package
			// is logged and treated as not Amazon.
			ApplicationInfo app = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			channel = app.metaData.getString("CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Only the exact string "Amazon" gives true.
		return channel != null && channel.equals("Amazon");
	}

	public static final boolean isGoogleMapsSupported(Context context) {
		// Starts true so it stays supported when reflection and the Play services check both
		// throw.
		boolean isGoogleMapsSupported = true;
		try {
			Class<?> buildConfig = Class.forName(
					context.getPackageName() + ".BuildConfig");
			Field flavorField = buildConfig.getField("FLAVOR");
			Object flavor = flavorField.get(null);
			// A flavor ending in "kindle" forces false; otherwise the answer comes from
			// Utils.isPlayServicesAvailable.
			isGoogleMapsSupported = !(flavor != null
					&& flavor.toString().endsWith("kindle"));
			isGoogleMapsSupported = isGoogleMapsSupported
					? Utils.isPlayServicesAvailable(context) : false;
		} catch (Throwable t) {
			// not kindle
			try {
				// Reached when BuildConfig or FLAVOR cannot be read, or when the first Play
				// services check threw; the flavor test is skipped and only Play services decides.
				isGoogleMapsSupported = Utils.isPlayServicesAvailable(context);
			} catch (Throwable t2) {

			}

		}
		return isGoogleMapsSupported;
	}

	public List<Feature> featuresList() {
		// Delegates to Feature.asList, so the list comes from the enum, not from the preference
		// file.
		return Feature.asList();
	}

	/**
	 * Called once from the constructor; its pair below is called after each setFeatureEnabled
	 * write.
	 */
	public abstract void setupRentFeatures(Context context);

	public abstract void updateRentFeatures(Context context);
}
