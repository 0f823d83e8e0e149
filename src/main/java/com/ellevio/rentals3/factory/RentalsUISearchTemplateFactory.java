/*
 * Translates in both directions between a search template of UI options, held by the superclass
 * and read through getTemplate(), and a RentalsRequestModel. createSearchRequest walks the options
 * and, keyed on each option's mapping type, stores either raw text or the position of the selected
 * value within that option's values. createTemplateFromSearchRequest reverses this on a fresh
 * default template, turning the stored positions back into selected values. createFilterText
 * builds a request and reads the bed, bath and price values back by those positions.
 * updateUISearchTemplateWithNewSortOption changes the held template in place.
 */
package com.ellevio.rentals3.factory;

import android.content.Context;
import android.util.Log;

import com.common.factory.UISearchTemplateFactory;
import com.common.model.ui.UIOption;
import com.common.model.ui.UISearchTemplate;
import com.ellevio.rentals3.model.rentals.RentalsRequestModel;
import com.ellevio.rentals3.service.operation.rentals.RentalsGetSearchTemplatesOperation;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RentalsUISearchTemplateFactory extends UISearchTemplateFactory {

	public RentalsUISearchTemplateFactory() {
	}

	public RentalsUISearchTemplateFactory(UISearchTemplate template) {
		super(template);
	}

	/**
	 * Clears the selection of the first option with mapping type 305, the option
	 * createSearchRequest reads into sortBy, and selects the value at index selectedOption. An
	 * index outside that option's values throws. Returns the held template, or null when none is
	 * held.
	 */
	@Override
	public UISearchTemplate updateUISearchTemplateWithNewSortOption(int selectedOption) {
		// Find the sort by option and update it
		if (getTemplate() != null && getTemplate().getUiOptions() != null) {
			for (int i = 0; i < getTemplate().getUiOptions().size(); ++i) {
				UIOption uiOption = getTemplate().getUiOptions().get(i);
				if (uiOption.getObjectMappingType() == 305) {
					uiOption.getSelectedValues().clear();
					uiOption.getSelectedValues().add(uiOption.getValues().get(selectedOption));
					break;
				}
			}
		}
		return getTemplate();
	}

	/**
	 * Each index field is the position of the first selected value in the option's values. With
	 * values ["Any","1","2"] and "2" selected, beds becomes 2. A selected value missing from the
	 * list gives -1 from indexOf. Fields with no matching option, or with nothing selected, keep
	 * whatever RentalsRequestModel's constructor gave them.
	 */
	@Override
	public Object createSearchRequest(Context context) {
		RentalsRequestModel request = new RentalsRequestModel();

		if (getTemplate() != null && getTemplate().getUiOptions() != null) {
			for (int i = 0; i < getTemplate().getUiOptions().size(); ++i) {
				UIOption uiOption = getTemplate().getUiOptions().get(i);
				switch (uiOption.getObjectMappingType()) {
					case 300:
						if (uiOption.getSelectedValues().size() > 0) {
							// Only the first selected value is used. A leading "LAT/LON:" is cut
							// off, so the query keeps just the text after that prefix.
							String query = uiOption.getSelectedValues().get(0);
							
							if(query.startsWith("LAT/LON:")) {
								query = query.substring("LAT/LON:".length());
							}
							request.query = query;
						} else if (uiOption.getSearchLocationMap().size() > 0) {
							// This runs only when nothing is selected, and it takes the
							// "search_location_term" entry of the option's location map.
							String query = uiOption.getSearchLocationMap().get("search_location_term");
							
							// Zip code query: strip a trailing zip code, e.g.
							// "Test Seatle, WA 12345" becomes "Test Seatle, WA".
							Pattern p = Pattern.compile("^([A-Za-z\\s]+),(\\s)?[A-Za-z]{2}(\\s)[0-9]{5}$");
							// The whole trimmed text must be letters and spaces, a comma, an
							// optional space, two letters, one space and five digits. Other
							// shapes, such as "Seattle 12345", keep their digits.
							Matcher m = p.matcher(query.trim());
							if(m.find()) {
								query = query.replaceAll("[0-9]{5}$", "").trim();
							}
							
							request.query = query;
						}
						break;
					case 301:
						if (uiOption.getSelectedValues().size() > 0) {
							request.price = uiOption.getValues().indexOf(uiOption.getSelectedValues().get(0));
						}
						break;
					case 302:
						if (uiOption.getSelectedValues().size() > 0) {
							request.beds = uiOption.getValues().indexOf(uiOption.getSelectedValues().get(0));
						}
						break;
					case 303:
						if (uiOption.getSelectedValues().size() > 0) {
							request.baths = uiOption.getValues().indexOf(uiOption.getSelectedValues().get(0));
						}
						break;
					case 304:
						if (uiOption.getSelectedValues().size() > 0) {
							request.radius = uiOption.getValues().indexOf(uiOption.getSelectedValues().get(0));
						}
						break;
					case 305:
						if (uiOption.getSelectedValues().size() > 0) {
							request.sortBy = uiOption.getValues().indexOf(uiOption.getSelectedValues().get(0));
						}
						break;
					case 308:
						if (uiOption.getSelectedValues().size() > 0) {
							request.propertyName = uiOption.getSelectedValues().get(0);
						}
						break;
					case 400:
						// No selection, or a first selected value of "Any", gives an empty list
						// instead of indices. Only the first entry is compared with "Any".
						if (uiOption.getSelectedValues() != null && uiOption.getSelectedValues().size() > 0 && !uiOption.getSelectedValues().get(0).equals("Any")) {
							ArrayList<Integer> values = new ArrayList<Integer>();
							for (String selectedValue : uiOption.getSelectedValues()) {
								values.add(uiOption.getValues().indexOf(selectedValue));
							}
							request.propertyTypes = values;
						} else {
							request.propertyTypes = new ArrayList<Integer>();
						}
						break;
					// Unlike 400 there is no "Any" check, so each selected value is mapped to its
					// index.
					case 401:
						if (uiOption.getSelectedValues() != null && uiOption.getSelectedValues().size() > 0) {
							ArrayList<Integer> values = new ArrayList<Integer>();
							for (String selectedValue : uiOption.getSelectedValues()) {
								values.add(uiOption.getValues().indexOf(selectedValue));
							}
							request.amenities = values;
						} else {
							request.amenities = new ArrayList<Integer>();
						}
						break;
					default:
						break;
				}
			}
		}
		
		// Always return page 1
		request.page = 1;

		return request;
	}

	/**
	 * Builds text such as "2+ bed, 1+ bath, $900" from the indices in a fresh request. With beds
	 * "studio", baths "Any" and price "Any", the text is "0+ bed, 0+ bath, $100+". Any throw, for
	 * example get(-1) on an unmatched index, is logged, and the text built so far is returned.
	 */
	@Override
	public String createFilterText(Context context) {
		String filterText = "";
		try {
			RentalsRequestModel requestModel = (RentalsRequestModel) createSearchRequest(context);

			String bedFilter = "";
			String bathFilter = "";
			String priceFilter = "";

			for (UIOption option : getTemplate().getUiOptions()) {
				switch (option.getObjectMappingType()) {
					case 301:
						priceFilter = option.getValues().get(requestModel.price);
						break;
					case 302:
						bedFilter = option.getValues().get(requestModel.beds);

						break;
					case 303:
						bathFilter = option.getValues().get(requestModel.baths);
						break;

				}
			}

			if (bedFilter != null) {
				if (bedFilter.equals("studio") || bedFilter.equals("Any")) {
					bedFilter = "0";
				}

				filterText += bedFilter + "+ bed, ";
			}

			if (bathFilter != null) {
				if (bathFilter.equals("Any")) {
					bathFilter = "0";
				}

				filterText += bathFilter + "+ bath, ";
			}

			// The price still holds "" when the template has no 301 option, so "$100+" is
			// appended.
			if (priceFilter != null && priceFilter.length() > 0) {
				if (priceFilter.equals("Any")) {
					priceFilter = "$100+";
				}

				filterText += priceFilter;
			} else {
				priceFilter = "$100";
				filterText += priceFilter + "+";
			}
		} catch (Throwable t) {
			Log.d("TAG", "Error", t);
		}
		return filterText;

	}

	/**
	 * Starts from a new default template, not the held one, so getTemplate() is left unchanged.
	 * Every stored index must lie within its option's values, because get throws here and is not
	 * caught.
	 */
	@Override
	public UISearchTemplate createTemplateFromSearchRequest(Context context, Object request) {
		RentalsRequestModel requestModel = null;

		// A string request is parsed into a RentalsRequestModel, and a parse failure is logged
		// and the default template is returned. Any other object is cast, so it must be a
		// RentalsRequestModel.
		if (request instanceof String) {
			try {
				requestModel = new RentalsRequestModel((String) request);
			} catch (Throwable t) {
				Log.e(RentalsUISearchTemplateFactory.class.getName(), "createTemplateFromSearchRequest()", t);
				return RentalsGetSearchTemplatesOperation.getDefaultUISearchTemplate(context);
			}
		} else {
			requestModel = (RentalsRequestModel) request;
		}

		UISearchTemplate uiSearchTemplate = RentalsGetSearchTemplatesOperation.getDefaultUISearchTemplate(context);

		if (uiSearchTemplate != null && uiSearchTemplate.getUiOptions() != null) {
			for (int i = 0; i < uiSearchTemplate.getUiOptions().size(); ++i) {
				UIOption uiOption = uiSearchTemplate.getUiOptions().get(i);
				switch (uiOption.getObjectMappingType()) {
					// The query is restored as stored. Nothing restores propertyName, so option
					// 308 keeps the selection it has in the default template.
					case 300:
						uiOption.getSelectedValues().clear();
						uiOption.getSelectedValues().add(requestModel.query);
						break;
					case 301:
						uiOption.getSelectedValues().clear();
						uiOption.getSelectedValues().add(uiOption.getValues().get(requestModel.price));
						break;
					case 302:
						uiOption.getSelectedValues().clear();
						uiOption.getSelectedValues().add(uiOption.getValues().get(requestModel.beds));
						break;
					case 303:
						uiOption.getSelectedValues().clear();
						uiOption.getSelectedValues().add(uiOption.getValues().get(requestModel.baths));
						break;
					case 304:
						uiOption.getSelectedValues().clear();
						uiOption.getSelectedValues().add(uiOption.getValues().get(requestModel.radius));
						break;
					case 305:
						uiOption.getSelectedValues().clear();
						uiOption.getSelectedValues().add(uiOption.getValues().get(requestModel.sortBy));
						break;
					// An empty propertyTypes list leaves the selection empty rather than selecting
					// "Any".
					case 400:
						uiOption.getSelectedValues().clear();
						for (int selectedIndex : requestModel.propertyTypes) {
							uiOption.getSelectedValues().add(uiOption.getValues().get(selectedIndex));
						}
						break;
					case 401:
						uiOption.getSelectedValues().clear();
						for (int selectedIndex : requestModel.amenities) {
							uiOption.getSelectedValues().add(uiOption.getValues().get(selectedIndex));
						}
						break;
					default:
						break;
				}
			}
		}
		return uiSearchTemplate;
	}

}
