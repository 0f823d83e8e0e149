/*
 * Builds the rentals search form locally, without any network call. performRequest assembles eight
 * UIOption entries into a UISearchTemplate: a search bar, sort, property type, price, beds, baths,
 * amenities and a property-name text field, each tagged with a numeric id. It stores the template
 * and broadcasts it. The labels are read from string resources into static fields, and the static
 * create methods read those fields. main clears the template and calls performRequest directly.
 * getDefaultUISearchTemplate builds the same list for callers that have no instance, and it does
 * not broadcast.
 */
package com.ellevio.rentals3.service.operation.rentals;

import android.content.Context;
import android.content.Intent;

import com.common.model.ui.UIOption;
import com.common.model.ui.UISearchTemplate;
import com.common.service.operation.GetSearchTemplatesOperation;
import com.common.util.SortOptionBuilder;
import com.ellevio.rentals3.R;

import java.util.ArrayList;
import java.util.Map;

public class RentalsGetSearchTemplatesOperation extends RentalsBaseOperation implements GetSearchTemplatesOperation {

	private UISearchTemplate uiSearchTemplate;
	/**
	 * These labels are static and filled by the constructor and by getDefaultUISearchTemplate, so
	 * the other static builders see null labels until one of those has run.
	 */
	private static String amenitiesLabel;
	private static String bathsLabel;
	private static String bedsLabel;
	private static String priceLabel;
	private static String propertyNameLabel;
	private static String propertyNamePlaceholder;
	private static String propertyTypeLabel;
	private static String searchPlaceholder;
	private static String sortLabel;
	/**
	 * This is an index into the three sort values built in createSortUIOption, so 0 selects
	 * "distance" and 2 selects "daterefreshed_ticks".
	 */
	int defaultSortOption = 0;
	
	public RentalsGetSearchTemplatesOperation(Context context) {
		super(context);
		setRequest(null);
		// The stored sort choice has to be 0, 1 or 2. Any other value makes createSortUIOption
		// throw IndexOutOfBoundsException when performRequest runs.
		defaultSortOption = SortOptionBuilder.getInstance(context).getCurrentSortOption();
		loadLabels(context);
	}

	/**
	 * Every call overwrites all nine static labels. Instances share them, so the last context
	 * loaded decides the labels for every later build.
	 */
	private static void loadLabels(Context context) {
		searchPlaceholder = context.getResources().getString(R.string.rentals_search_field_hint);
		propertyTypeLabel = context.getResources().getString(R.string.rentals_search_dialog_property_type);
		priceLabel = context.getResources().getString(R.string.rentals_search_dialog_price_label);
		bedsLabel = context.getResources().getString(R.string.search_dialog_beds_label);
		bathsLabel = context.getResources().getString(R.string.search_dialog_baths_label);
		amenitiesLabel = context.getResources().getString(R.string.search_dialog_amenities_label);
		sortLabel = context.getResources().getString(R.string.search_dialog_sort_label);
		propertyNameLabel = context.getResources().getString(R.string.search_dialog_property_name_label);
		propertyNamePlaceholder = context.getResources().getString(R.string.rentals_property_name_hint);
	}

	@Override
	public void main() {
		// Clearing the template first means getUISearchTemplate returns null until performRequest
		// has rebuilt it. The base main is not called here.
		uiSearchTemplate = null;
		performRequest();
	}
	
	@Override
	public boolean isCacheable(){
		return true;
	}
	
	@Override
	public String getUrlRequest() {
		return null;
	}

	@Override
	public Object getRequest() {
		return null;
	}

	@Override
	public void setRequest(Object operationRequest) {
	}

	@Override
	public void setDeviceParams(String deviceId, String deviceUa) {
	}
	
	@Override
	public void performRequest() {
		// The order and ids here (300, 305, 400, 301, 302, 303, 401, 308) are repeated in
		// getDefaultUISearchTemplate, so any change has to be made in both places. The list order
		// does not follow the numeric order of the ids.
		uiSearchTemplate = new UISearchTemplate();
		ArrayList<UIOption> uiOptions = new ArrayList<UIOption>();
		uiOptions.add(UIOption.createUIOptionTypeSearchBarWithPlaceholder(searchPlaceholder, "", 300));
		uiOptions.add(createSortUIOption(defaultSortOption));
		uiOptions.add(createPropertyTypeUIOption());
		uiOptions.add(createPriceUIOption());
		uiOptions.add(createBedsUIOption());
		uiOptions.add(createBathsUIOption());
		uiOptions.add(createAmenitiesUIOption());
		uiOptions.add(UIOption.createUIOptionTypeTextFieldWithPlaceholder(propertyNameLabel, propertyNamePlaceholder, "", 308));
		uiSearchTemplate.setUiOptions(uiOptions);
		// Completion broadcasts the freshly built template.
		completeOperation();
	}
	
	@Override
	public String getRequestBody() {
		return null;
	}

	@Override
	public METHOD_TYPE getRequestMethod() {
		return null;
	}

	@Override
	public Map<String, String> getRequestMessageHeaders() {
		return null;
	}

	@Override
	public String getRequestContentType() {
		return null;
	}
	
	/**
	 * There are 13 single-choice entries. Because the values are a copy of the labels, the
	 * selected value is the label text itself, for example "$500-$700". Both the default and the
	 * current value start at "Any".
	 */
	public static UIOption createPriceUIOption() {
		ArrayList<String> optionLabels = new ArrayList<String>();
		ArrayList<String> optionValues = new ArrayList<String>();
		optionLabels.add("Any");
		optionLabels.add("Any-$500");
		optionLabels.add("$500-$700");
		optionLabels.add("$700-$900");
		optionLabels.add("$900-$1100");
		optionLabels.add("$1100-$1300");
		optionLabels.add("$1300-$1500");
		optionLabels.add("$1500-$2000");
		optionLabels.add("$2000-$2500");
		optionLabels.add("$2500-$3000");
		optionLabels.add("$3000-$4000");
		optionLabels.add("$4000-$5000");
		optionLabels.add("$5000-Any");
		// The copy replaces the empty list created above, so the labels and values are separate
		// lists that hold the same strings.
		optionValues = new ArrayList<String>(optionLabels);
		ArrayList<String> defaultOptionValues = new ArrayList<String>();
		defaultOptionValues.add("Any");
		ArrayList<String> currentOptionValues = new ArrayList<String>();
		currentOptionValues.add("Any");
		return UIOption.createUIOptionTypeListChoiceModeSingleWithLabel(priceLabel, optionLabels, optionValues, defaultOptionValues, currentOptionValues, 301);
	}

	/**
	 * Labels and values are matched by position, so "Studio" maps to "studio" and "2 beds" maps to
	 * "2". The option is a slider that starts at "Any".
	 */
	public static UIOption createBedsUIOption() {
		ArrayList<String> optionLabels = new ArrayList<String>();
		ArrayList<String> optionValues = new ArrayList<String>();
		optionLabels.add("Any");
		optionLabels.add("Studio");
		optionLabels.add("1 bed");
		optionLabels.add("2 beds");
		optionLabels.add("3 beds");
		optionValues.add("Any");
		optionValues.add("studio");
		optionValues.add("1");
		optionValues.add("2");
		optionValues.add("3");
		ArrayList<String> defaultOptionValues = new ArrayList<String>();
		defaultOptionValues.add("Any");
		ArrayList<String> currentOptionValues = new ArrayList<String>();
		currentOptionValues.add("Any");		
		return UIOption.createUIOptionTypeSliderWithLabel(bedsLabel, optionLabels, optionValues, defaultOptionValues, currentOptionValues, 302);
	}
	
	/**
	 * This has the same layout as beds, with four entries from "Any" to "3 baths" whose values are
	 * "Any", "1", "2" and "3".
	 */
	public static UIOption createBathsUIOption() {
		ArrayList<String> optionLabels = new ArrayList<String>();
		ArrayList<String> optionValues = new ArrayList<String>();
		optionLabels.add("Any");
		optionLabels.add("1 bath");
		optionLabels.add("2 baths");
		optionLabels.add("3 baths");
		optionValues.add("Any");
		optionValues.add("1");
		optionValues.add("2");
		optionValues.add("3");
		ArrayList<String> defaultOptionValues = new ArrayList<String>();
		defaultOptionValues.add("Any");
		ArrayList<String> currentOptionValues = new ArrayList<String>();
		currentOptionValues.add("Any");		
		return UIOption.createUIOptionTypeSliderWithLabel(bathsLabel, optionLabels, optionValues, defaultOptionValues, currentOptionValues, 303);
	}
	
	/**
	 * The index picks one value for both the default and the current selection. For example, 1
	 * gives "adlistingpricelow". An index outside 0 to 2 throws from get.
	 */
	public static UIOption createSortUIOption(int defaultSortOption) {
		ArrayList<String> optionLabels = new ArrayList<String>();
		optionLabels.add("Distance (Nearest First)");
		optionLabels.add("Low Price First");
		optionLabels.add("Newest First");
		
		ArrayList<String> optionValues = new ArrayList<String>();
		optionValues.add("distance");
		optionValues.add("adlistingpricelow");
		optionValues.add("daterefreshed_ticks");
		
		ArrayList<String> defaultOptionValues = new ArrayList<String>();
		defaultOptionValues.add(optionValues.get(defaultSortOption));
		
		ArrayList<String> currentOptionValues = new ArrayList<String>();
		currentOptionValues.add(optionValues.get(defaultSortOption));
		
		return UIOption.createUIOptionTypeListChoiceModeSingleWithLabel(sortLabel, optionLabels, optionValues, defaultOptionValues, currentOptionValues, 305);
	}
	
	/**
	 * Amenities are single choice among ten entries, and each value is the label text. Both the
	 * default and the current value start at "Any".
	 */
	public static UIOption createAmenitiesUIOption() {
		ArrayList<String> optionLabels = new ArrayList<String>();
		ArrayList<String> optionValues = new ArrayList<String>();
		optionLabels.add("Any");
		optionLabels.add("Air Conditioning");
		optionLabels.add("Cats Allowed");
		optionLabels.add("Dogs Allowed");
		optionLabels.add("Pets Allowed");
		optionLabels.add("Garage");
		optionLabels.add("Gated Access");
		optionLabels.add("Washer/Dryer");
		optionLabels.add("Pets");
		optionLabels.add("Pool");
		optionValues = new ArrayList<String>(optionLabels);
		ArrayList<String> defaultOptionValues = new ArrayList<String>();
		defaultOptionValues.add("Any");
		ArrayList<String> currentOptionValues = new ArrayList<String>();
		currentOptionValues.add("Any");
		return UIOption.createUIOptionTypeListChoiceModeSingleWithLabel(amenitiesLabel, optionLabels, optionValues, defaultOptionValues, currentOptionValues, 401);
	}
	
	/**
	 * This is the only multiple-choice option. It has no "Any" entry, and its default and current
	 * lists are empty, so nothing starts selected.
	 */
	public static UIOption createPropertyTypeUIOption() {
		ArrayList<String> optionLabels = new ArrayList<String>();
		ArrayList<String> optionValues = new ArrayList<String>();		
		optionLabels.add("Apartments");
		optionLabels.add("Duplexes and Fourplexes");
		optionLabels.add("Houses and Homes");
		optionLabels.add("Lofts");
		optionLabels.add("Townhouses and Condos");
		optionValues = new ArrayList<String>(optionLabels);
		ArrayList<String> defaultOptionValues = new ArrayList<String>();
		ArrayList<String> currentOptionValues = new ArrayList<String>();
		// The boolean false is passed through to UIOption as given.
		return UIOption.createUIOptionTypeListChoiceModeMultipleWithLabel(propertyTypeLabel, optionLabels, optionValues, defaultOptionValues, currentOptionValues, false, 400);
	}
	
	@Override
	public UISearchTemplate getUISearchTemplate() {
		return uiSearchTemplate;
	}

	@Override
	public String getCompanyPhone() {
		return null;
	}
	
	@Override
	public String getIntentAction() {
		return GetSearchTemplatesOperation.class.getName();
	}

	/**
	 * The base completion runs first, then the template is broadcast under "uiSearchTemplate" with
	 * the GetSearchTemplatesOperation class name as the action.
	 */
	@Override
	public void completeOperation() {
		super.completeOperation();
		Intent returnIntent = new Intent(getIntentAction());
		returnIntent.putExtra("uiSearchTemplate", getUISearchTemplate());
		sendBroadcast(returnIntent);
	}
	
	/**
	 * Needs no instance; it loads the static labels from the given context before building.
	 */
	public static UISearchTemplate getDefaultUISearchTemplate(Context context) {
		// The sort option is read and the labels are loaded before any create method runs, because
		// those methods read the static labels.
		int defaultSortOption = SortOptionBuilder.getInstance(context).getCurrentSortOption();
		loadLabels(context);
		UISearchTemplate uiSearchTemplate = new UISearchTemplate();
		ArrayList<UIOption> uiOptions = new ArrayList<UIOption>();
		uiOptions.add(UIOption.createUIOptionTypeSearchBarWithPlaceholder(searchPlaceholder, "", 300));
		uiOptions.add(createSortUIOption(defaultSortOption));
		uiOptions.add(createPropertyTypeUIOption());
		uiOptions.add(createPriceUIOption());
		uiOptions.add(createBedsUIOption());
		uiOptions.add(createBathsUIOption());
		uiOptions.add(createAmenitiesUIOption());
		uiOptions.add(UIOption.createUIOptionTypeTextFieldWithPlaceholder(propertyNameLabel, propertyNamePlaceholder, "", 308));
		uiSearchTemplate.setUiOptions(uiOptions);
		// The template is returned directly, with no broadcast and no change to any instance
		// field.
		return uiSearchTemplate;
	}
	
}
