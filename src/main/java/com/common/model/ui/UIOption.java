/*
 * Describes one input control: its widget kind, a caller-supplied mapping code, text, choice
 * lists, the current selection and toggle images. A TYPE_* code picks the widget kind. Static
 * factory methods fill only the fields that kind needs and leave the rest at their defaults. clone
 * gives a copy its own collections, while mergeWithUIOption takes over another option's fields and
 * shares its collections. The Parcel constructor and writeToParcel move the whole state across
 * Android parcels in one fixed field order, so a field added to one must be added at the same
 * position in the other.
 */
package com.common.model.ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class UIOption implements Parcelable, Cloneable {
	/**
	 * The mapping codes are grouped in hundreds by name prefix (200s, 300s, 400s). This class only
	 * stores and returns them through getObjectMappingType, so their meaning is decided by whoever
	 * reads them.
	 */
	public final static int OBJECT_MAPPING_TYPE_RENT_LOCATION = 200;
	public final static int OBJECT_MAPPING_TYPE_RENT_AMOUNT = 201;
	public final static int OBJECT_MAPPING_TYPE_RENT_BEDS = 202;
	public final static int OBJECT_MAPPING_TYPE_RENT_BATHS = 203;
	public final static int OBJECT_MAPPING_TYPE_RENT_PROPERTY_TYPES = 204;
	public final static int OBJECT_MAPPING_TYPE_RENT_FEATURES = 205;
	public final static int OBJECT_MAPPING_TYPE_RENT_DOGS = 206;
	public final static int OBJECT_MAPPING_TYPE_RENT_CATS = 207;
	public final static int OBJECT_MAPPING_TYPE_RENT_HAS_PHOTOS = 208;
	public final static int OBJECT_MAPPING_TYPE_PET_POLICY = 209;
	
	public final static int OBJECT_MAPPING_TYPE_AG_LOCATION = 300;
	public final static int OBJECT_MAPPING_TYPE_AG_PRICE = 301;
	public final static int OBJECT_MAPPING_TYPE_AG_BEDS = 302;
	public final static int OBJECT_MAPPING_TYPE_AG_BATHS = 303;
	public final static int OBJECT_MAPPING_TYPE_AG_RADIUS = 304;
	public final static int OBJECT_MAPPING_TYPE_AG_SORT = 305;
	public final static int OBJECT_MAPPING_TYPE_AG_TV = 306;
	public final static int OBJECT_MAPPING_TYPE_AG_AMENITIES = 307;
	public final static int OBJECT_MAPPING_TYPE_AG_PROPERTY_NAME = 308;
	public final static int OBJECT_MAPPING_TYPE_AG_HAS_PHOTOS = 309;
	
	public final static int OBJECT_MAPPING_TYPE_RENTALS_PROPERTY_TYPE = 400;
	public final static int OBJECT_MAPPING_TYPE_RENTALS_AMENITIES = 401;
	
	public final static String SEARCH_LOCATION_ID = "search_location_id";
	public final static String SEARCH_LOCATION_TERM = "search_location_term";
	public final static String SEARCH_LOCATION_TYPE = "search_location_type";
	public final static String SEARCH_LOCATION_HIT_COUNT = "search_location_hit_count";
	
	/**
	 * Each factory method below assigns exactly one of these codes, and getType returns it so a
	 * reader can tell which fields were filled.
	 */
	public final static int TYPE_SEARCHBAR = 100;
	public final static int TYPE_PRICE_RANGE = 101;
	public final static int TYPE_SLIDER = 102;
	public final static int TYPE_LIST_CHOICE_SINGLE = 103;
	public final static int TYPE_LIST_CHOICE_MULTIPLE = 104;
	public final static int TYPE_TOGGLE_BUTTON = 105;
	public final static int TYPE_TEXT_FIELD = 106;
	
	private int type;
	private int objectMappingType;
	private String label;
	private String placeholder;
	private HashMap<String, String> searchLocationMap;
	/**
	 * labels, values, defaultSelectedValues and selectedValues form the main choice set. The max*
	 * lists below mirror them for the upper end of a price range, and only
	 * createUIOptionTypePriceRangeWithLabel fills them.
	 */
	private ArrayList<String> labels;
	private ArrayList<String> values;
	private ArrayList<String> defaultSelectedValues;
	private ArrayList<String> selectedValues;
	/**
	 * Only the multiple-choice factory sets this, and every other path leaves it false.
	 */
	private boolean supportsAnyValue;
	private ArrayList<String> maxLabels;
	private ArrayList<String> maxValues;
	private ArrayList<String> maxDefaultSelectedValues;
	private ArrayList<String> maxSelectedValues;
	/**
	 * Only the toggle factory sets these two ints. Every other kind leaves them at 0.
	 */
	private int normalToggleImage;
	private int selectedToggleImage;
	
	/**
	 * Leaves every field at its default (0, false or null), so an option built here has no
	 * collections until a factory, merge or parcel fills them.
	 */
	public UIOption() {
		
	}
	
	/**
	 * Copies the scalar fields and gives the copy its own HashMap and ArrayLists through their
	 * clone methods, so adding or removing entries on the clone leaves this option unchanged. The
	 * String elements are shared, which no caller can change because String is immutable. A null
	 * collection stays null in the copy. mergeWithUIOption differs: it shares references instead.
	 */
	@Override
	protected Object clone() {
		UIOption cloned = new UIOption();
		cloned.type = this.type;
		cloned.objectMappingType = this.objectMappingType;
		cloned.label = this.label;
		cloned.placeholder = this.placeholder;
		if (this.searchLocationMap != null) {
			cloned.searchLocationMap = (HashMap<String, String>)this.searchLocationMap.clone();
		}
		if (this.labels != null) {
			cloned.labels = (ArrayList<String>)this.labels.clone();
		}
		if (this.values != null) {
			cloned.values = (ArrayList<String>)this.values.clone();
		}
		if (this.defaultSelectedValues != null) {
			cloned.defaultSelectedValues = (ArrayList<String>)this.defaultSelectedValues.clone();
		}
		if (this.selectedValues != null) {
			cloned.selectedValues = (ArrayList<String>)this.selectedValues.clone();
		}
		cloned.supportsAnyValue = this.supportsAnyValue;
		if (this.maxLabels != null) {
			cloned.maxLabels = (ArrayList<String>)this.maxLabels.clone();
		}
		if (this.maxValues != null) {
			cloned.maxValues = (ArrayList<String>)this.maxValues.clone();
		}
		if (this.maxDefaultSelectedValues != null) {
			cloned.maxDefaultSelectedValues = (ArrayList<String>)this.maxDefaultSelectedValues.clone();
		}
		if (this.maxSelectedValues != null) {
			cloned.maxSelectedValues = (ArrayList<String>)this.maxSelectedValues.clone();
		}
		cloned.normalToggleImage = this.normalToggleImage;
		cloned.selectedToggleImage = this.selectedToggleImage;
		
		return cloned;
	}
	
    /**
     * Reads fields in exactly the order writeToParcel writes them, and one mismatch would shift
     * every later value into the wrong field. searchLocationMap is created here before readMap
     * fills it, so an unparceled option always has a map object.
     */
    @SuppressWarnings("unchecked")
	private UIOption(Parcel in) {
    	type = in.readInt();
    	objectMappingType = in.readInt();
    	label = in.readString();
    	placeholder = in.readString();
    	searchLocationMap = new HashMap<String, String>();
    	in.readMap(searchLocationMap, String.class.getClassLoader());
    	labels = in.readArrayList(String.class.getClassLoader());
    	values = in.readArrayList(String.class.getClassLoader());
    	defaultSelectedValues = in.readArrayList(String.class.getClassLoader());
    	selectedValues = in.readArrayList(String.class.getClassLoader());
    	// The boolean travels as an int: 1 becomes true and any other value false, matching the 1
    	// or 0 that writeToParcel writes.
    	supportsAnyValue = (in.readInt() == 1) ? Boolean.TRUE : Boolean.FALSE;
    	maxLabels = in.readArrayList(String.class.getClassLoader());
    	maxValues = in.readArrayList(String.class.getClassLoader());
    	maxDefaultSelectedValues = in.readArrayList(String.class.getClassLoader());
    	maxSelectedValues = in.readArrayList(String.class.getClassLoader());
    	normalToggleImage = in.readInt();
    	selectedToggleImage = in.readInt();
    }
    
    /**
     * Ignores the flags argument. Each list is written whole with writeList, the map with
     * writeMap, and the boolean as 1 or 0.
     */
    @Override
	public void writeToParcel(Parcel out, int flags) {
    	out.writeInt(type);
    	out.writeInt(objectMappingType);
    	out.writeString(label);
    	out.writeString(placeholder);
    	out.writeMap(searchLocationMap);
    	out.writeList(labels);
    	out.writeList(values);
    	out.writeList(defaultSelectedValues);
    	out.writeList(selectedValues);
    	out.writeInt(supportsAnyValue ? 1 : 0);
    	out.writeList(maxLabels);
    	out.writeList(maxValues);
    	out.writeList(maxDefaultSelectedValues);
    	out.writeList(maxSelectedValues);
    	out.writeInt(normalToggleImage);
    	out.writeInt(selectedToggleImage);
    }
    
	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Android looks this static field up by name to rebuild a UIOption from a parcel.
	 * createFromParcel delegates to the private Parcel constructor, which is the only way outside
	 * code can reach it.
	 */
	public static final Parcelable.Creator<UIOption> CREATOR = new Parcelable.Creator<UIOption>() {
		@Override
		public UIOption createFromParcel(Parcel in) {
		    return new UIOption(in);
		}
		
		@Override
		public UIOption[] newArray(int size) {
		    return new UIOption[size];
		}
	};
	
	/**
	 * Starts an empty location map and a one-element selectedValues holding selectedValue, which
	 * is stored even when null. label and all choice lists stay null.
	 */
	public static UIOption createUIOptionTypeSearchBarWithPlaceholder(String placeholder, String selectedValue, int objectMappingType) {
		UIOption option = new UIOption();
		option.type = TYPE_SEARCHBAR;
		option.searchLocationMap = new HashMap<String, String>();
		option.placeholder = placeholder;
		option.selectedValues = new ArrayList<String>();
		option.selectedValues.add(selectedValue);
		option.objectMappingType = objectMappingType;
		return option;
	}
	
	/**
	 * The first four lists become the lower-bound set and the four lists suffixed 2 become the
	 * max* upper-bound set. All eight are stored by reference, not copied, so later edits by the
	 * caller show up in this option.
	 */
	public static UIOption createUIOptionTypePriceRangeWithLabel(String label, 
			ArrayList<String> mLabels, ArrayList<String> mValues, ArrayList<String> mDefaultSelectedValues, ArrayList<String> mSelectedValues, 
			ArrayList<String> mLabels2, ArrayList<String> mValues2, ArrayList<String> mDefaultSelectedValues2, ArrayList<String> mSelectedValues2,
			int objectMappingType) {
		UIOption option = new UIOption();
		option.type = TYPE_PRICE_RANGE;
		option.label = label;
		option.labels = mLabels;
		option.values = mValues;
		option.defaultSelectedValues = mDefaultSelectedValues;
		option.selectedValues = mSelectedValues;
		option.maxLabels = mLabels2;
		option.maxValues = mValues2;
		option.maxDefaultSelectedValues = mDefaultSelectedValues2;
		option.maxSelectedValues = mSelectedValues2;
		option.objectMappingType = objectMappingType;
		return option;
	}
	
	/**
	 * Fills the same fields as the single-choice factory, but with TYPE_SLIDER. The lists are
	 * stored by reference and the max* lists stay null.
	 */
	public static UIOption createUIOptionTypeSliderWithLabel(String label, 
			ArrayList<String> mLabels, ArrayList<String> mValues, ArrayList<String> mDefaultSelectedValues, ArrayList<String> mSelectedValues, 
			int objectMappingType) {
		UIOption option = new UIOption();
		option.type = TYPE_SLIDER;
		option.label = label;
		option.labels = mLabels;
		option.values = mValues;
		option.defaultSelectedValues = mDefaultSelectedValues;
		option.selectedValues = mSelectedValues;
		option.objectMappingType = objectMappingType;
		return option;
	}
	
	/**
	 * Stores the four lists by reference. supportsAnyValue stays false and the max* lists stay
	 * null.
	 */
	public static UIOption createUIOptionTypeListChoiceModeSingleWithLabel(String label, 
			ArrayList<String> mLabels, ArrayList<String> mValues, ArrayList<String> mDefaultSelectedValues, ArrayList<String> mSelectedValues, 
			int objectMappingType) {
		UIOption option = new UIOption();
		option.type = TYPE_LIST_CHOICE_SINGLE;
		option.label = label;
		option.labels = mLabels;
		option.values = mValues;
		option.defaultSelectedValues = mDefaultSelectedValues;
		option.selectedValues = mSelectedValues;
		option.objectMappingType = objectMappingType;
		return option;
	}
	
	/**
	 * The only factory that sets supportsAnyValue, copying it from supportsAnyChoice. The lists
	 * are stored by reference as in the other list factories.
	 */
	public static UIOption createUIOptionTypeListChoiceModeMultipleWithLabel(String label, 
			ArrayList<String> mLabels, ArrayList<String> mValues, ArrayList<String> mDefaultSelectedValues, ArrayList<String> mSelectedValues, boolean supportsAnyChoice, 
			int objectMappingType) {
		UIOption option = new UIOption();
		option.type = TYPE_LIST_CHOICE_MULTIPLE;
		option.label = label;
		option.labels = mLabels;
		option.values = mValues;
		option.defaultSelectedValues = mDefaultSelectedValues;
		option.selectedValues = mSelectedValues;
		option.supportsAnyValue = supportsAnyChoice;
		option.objectMappingType = objectMappingType;
		return option;
	}
	
	/**
	 * Encodes the checked state as the string "1" or "0" in a one-element selectedValues, so
	 * checked=true gives ["1"]. Readers must compare against those strings rather than a boolean.
	 * The two image ints are stored as given.
	 */
	public static UIOption createUIOptionTypeToggleButtonWithLabel(String label, boolean checked, int normalToggleImage, int selectedToggleImage, int objectMappingType) {
		UIOption option = new UIOption();
		option.type = TYPE_TOGGLE_BUTTON;
		option.label = label;
		option.selectedValues = new ArrayList<String>();
		option.selectedValues.add((checked ? "1" : "0"));
		option.objectMappingType = objectMappingType;
		option.normalToggleImage = normalToggleImage;
		option.selectedToggleImage = selectedToggleImage;
		return option;
	}
	
	/**
	 * Stores the label, the placeholder and a one-element selectedValues holding selectedValue,
	 * even when it is null.
	 */
	public static UIOption createUIOptionTypeTextFieldWithPlaceholder(String label, String placeholder, String selectedValue, int objectMappingType) {
		UIOption option = new UIOption();
		option.type = TYPE_TEXT_FIELD;
		option.label = label;
		option.placeholder = placeholder;
		option.selectedValues = new ArrayList<String>();
		option.selectedValues.add(selectedValue);
		option.objectMappingType = objectMappingType;
		return option;
	}
	
	/**
	 * The same as the labelled overload, except that label stays null.
	 */
	public static UIOption createUIOptionTypeTextFieldWithPlaceholder(String placeholder, String selectedValue, int objectMappingType) {
		UIOption option = new UIOption();
		option.type = TYPE_TEXT_FIELD;
		option.placeholder = placeholder;
		option.selectedValues = new ArrayList<String>();
		option.selectedValues.add(selectedValue);
		option.objectMappingType = objectMappingType;
		return option;
	}

	public int getType() {
		return type;
	}

	public int getObjectMappingType() {
		return objectMappingType;
	}

	public HashMap<String, String> getSearchLocationMap() {
		return searchLocationMap;
	}
	
	public String getLabel() {
		return label;
	}
	
	public String getPlaceholder() {
		return placeholder;
	}
	
	public ArrayList<String> getLabels() {
		return labels;
	}
	
	public ArrayList<String> getValues() {
		return values;
	}
	
	public ArrayList<String> getDefaultSelectedValues() {
		return defaultSelectedValues;
	}
	
	public ArrayList<String> getSelectedValues() {
		return selectedValues;
	}

	/**
	 * Replaces the list reference rather than copying it, so the caller and this option share one
	 * list.
	 */
	public void setSelectedValues(ArrayList<String> selectedValues) {
		this.selectedValues = selectedValues;
	}

	public boolean isSupportsAnyValue() {
		return supportsAnyValue;
	}

	public ArrayList<String> getMaxLabels() {
		return maxLabels;
	}

	public ArrayList<String> getMaxValues() {
		return maxValues;
	}

	public ArrayList<String> getMaxDefaultSelectedValues() {
		return maxDefaultSelectedValues;
	}

	public ArrayList<String> getMaxSelectedValues() {
		return maxSelectedValues;
	}

	/**
	 * Replaces only the upper-bound selection and stores the reference as given.
	 */
	public void setMaxSelectedValues(ArrayList<String> maxSelectedValues) {
		this.maxSelectedValues = maxSelectedValues;
	}

	public int getNormalToggleImage() {
		return normalToggleImage;
	}

	public int getSelectedToggleImage() {
		return selectedToggleImage;
	}
	
	/**
	 * Overwrites every field with newOption's, sharing its map and lists rather than copying them,
	 * so later edits through either option's collections affect both. A null argument leaves this
	 * option untouched.
	 */
	public void mergeWithUIOption(UIOption newOption) {
		if (newOption != null) {
			this.type = newOption.type;
			this.objectMappingType = newOption.objectMappingType;
			this.label = newOption.label;
			this.placeholder = newOption.placeholder;
			this.searchLocationMap = newOption.searchLocationMap;
			this.labels = newOption.labels;
			this.values = newOption.values;
			this.defaultSelectedValues = newOption.defaultSelectedValues;
			this.selectedValues = newOption.selectedValues;
			this.supportsAnyValue = newOption.supportsAnyValue;
			this.maxLabels = newOption.maxLabels;
			this.maxValues = newOption.maxValues;
			this.maxDefaultSelectedValues = newOption.maxDefaultSelectedValues;
			this.maxSelectedValues = newOption.maxSelectedValues;
			this.normalToggleImage = newOption.normalToggleImage;
			this.selectedToggleImage = newOption.selectedToggleImage;
		}
	}
}
