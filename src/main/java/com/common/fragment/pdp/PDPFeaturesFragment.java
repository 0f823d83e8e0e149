/*
 * Renders a listing's total unit count and its amenities as two sections, property and unit, each
 * filled into its own container in the inflated layout. populate calls setupViews, which clears
 * both containers and builds a category-to-names map for each section. It then adds an uppercase
 * bold heading per category, followed by one text view per amenity. Tapping the root toggles
 * between expanded and collapsed using the base class's isCollapsed flag, and fires an analytics
 * event each time. onCreateView must run before populate, because setupViews relies on the text
 * view field and getView().
 */
package com.common.fragment.pdp;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.R;
import com.common.delegate.AnalyticsDelegate;
import com.common.factory.DataSourceFactory;
import com.common.fragment.BasePDPFragment;
import com.common.model.ui.UIAmenity;
import com.common.model.ui.UIListing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PDPFeaturesFragment extends BasePDPFragment {
	public static final String TAG = "pdp_features";
	private UIListing uiListing;
	/**
	 * An amenity goes to the property section only when its type equals "property". Any other
	 * type, not just "floorPlan", lands in the unit section.
	 */
	private String kPropertyAmenitiesKey = "property";
	private String kUnitAmenitiesKey = "floorPlan";
	private TextView totalUnitsTextView;
	
    enum AmenType
    {
        kUnit,
        kProp
    }

	/**
	 * Both maps go from category name to bullet-prefixed amenity names. They are rebuilt on every
	 * populate.
	 */
	private HashMap<String, ArrayList<String>> propertyAmenities;
	private HashMap<String, ArrayList<String>> unitAmenities;
	
	private AnalyticsDelegate analyticsDelegate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//get uiListing
		this.uiListing = (UIListing) (getArguments().getParcelable("selectedUIListing"));
		
		//get the view
		View view = inflater.inflate(R.layout.fragment_pdp_features, container, false);
		
		//setup views
		totalUnitsTextView = (TextView) view.findViewById(R.id.pdp_features_total_units);
		
		this.analyticsDelegate = DataSourceFactory.createAnalyticsDelegate();
		
		return view;
	}

	private void setupViews(View view) {		
		//set total units
		if (uiListing.getTotalUnits() <= 0) {
			totalUnitsTextView.setVisibility(View.GONE);
		}
		else {
			//format total units text
			StringBuilder unitsText = new StringBuilder();
			unitsText.append(uiListing.getTotalUnits());
			unitsText.append((" units"));

			totalUnitsTextView.setText(unitsText);
		}

		//set amenities
		if (uiListing.getAmenities() == null) {
			// A null list is replaced on the listing itself, so both sections later show "N/A"
			// instead of failing on a null list.
			uiListing.setAmenities(new ArrayList<UIAmenity>());
		}

        // Clearing first stops repeated populate calls from appending a second copy of every row.
        resetViews();

		propertyAmenities = setupAmenitiesMap(uiListing.getAmenities(), kPropertyAmenitiesKey);
		unitAmenities = setupAmenitiesMap(uiListing.getAmenities(), kUnitAmenitiesKey);

		setupAmenities(view, AmenType.kProp);
		setupAmenities(view, AmenType.kUnit);

		// Runs only after both sections are filled, so it works with their final content.
		obtainBaseHeightAndSetCollapsed(view.findViewById(R.id.pdp_features_layout));

	}
    private HashMap<String, ArrayList<String>> setupAmenitiesMap(ArrayList<UIAmenity> propertyAmens, String type) {
        boolean for1stSection = false;

        if (type.equals(kPropertyAmenitiesKey))
        {
            for1stSection = true;
        }
        else
        {
            for1stSection = false;
        }

        // Sorts the listing's own list in place, using UIAmenity's natural ordering.
        Collections.sort(propertyAmens);

        int numAmns = propertyAmens.size();
        int numFeatrs = 1;

        for (int i=0;i<numAmns-1;i++){
            UIAmenity aAmenty = propertyAmens.get(i);
            boolean isFor1stSection = aAmenty.getType().equals(kPropertyAmenitiesKey);

            //current amenity belongs to the current section
            if ((for1stSection && isFor1stSection) || (!for1stSection && !isFor1stSection))
            {
                String catgryAmn=aAmenty.getCategory();

                if (i+1 <= numAmns-1)
                {

                    UIAmenity aAmenty1 = propertyAmens.get(i+1);

                    if (catgryAmn.equals(aAmenty1.getCategory()) == false && i<numAmns-1) {
                        numFeatrs++;
                    }
                }
            }
        }

        // Entries whose type matches the section are grouped by category, in sorted list order.
        // For example, property amenities Pool (Outdoor), Gym (Fitness) and Grill (Outdoor) give
        // Outdoor: ["• Pool", "• Grill"] and Fitness: ["• Gym"].
        HashMap<String, ArrayList<String>> allAmns = new HashMap<String, ArrayList<String>>();

        for (int i=0;i<numAmns;i++){
            UIAmenity aAmenty = propertyAmens.get(i);

            boolean isFor1stSection = aAmenty.getType().equals(kPropertyAmenitiesKey);

            //current amenity belongs to the current section
            if ((for1stSection && isFor1stSection) || (!for1stSection && !isFor1stSection))
            {
                String catgryAmn=aAmenty.getCategory();
                ArrayList<String> thisArr = allAmns.get(catgryAmn);

                if (thisArr == null) {
                    thisArr = new ArrayList<String>();
                    allAmns.put(catgryAmn, thisArr);
                }

                // setupAmenities checks for this bullet prefix and strips it before display.
                thisArr.add("\u2022 " + aAmenty.getName());
            }
        }

        return allAmns;
    }

    public void setupAmenities(View view, AmenType amenType){
        LinearLayout container = null;

        if (amenType == AmenType.kProp) {
            container = (LinearLayout)view.findViewById(R.id.pdp_features_property_features_layout);
        }
        else {
            container = (LinearLayout)view.findViewById(R.id.pdp_features_units_may_features_layout);
        }

        // HashMap keys come in no fixed order, so they are copied and sorted alphabetically to
        // keep the headings in a stable order.
        ArrayList<String> allKeys = new ArrayList<String>( (amenType == AmenType.kUnit) ? unitAmenities.keySet() : propertyAmenities.keySet() );
        // A section with no categories shows a single "N/A" row.
        if (allKeys.size() == 0) {
            String text = "N/A";
            TextView tv = getTextViewWithText(text, false, false, false);
            container.addView(tv);
        } else {

            Integer count = 0;

            Collections.sort(allKeys);

            for (String key : allKeys) {

                TextView tv;

                // The first heading gets no top margin. Later headings get one, which separates
                // them from the rows of the category above.
                if (count == 0) {
                    tv = getTextViewWithText(key, true, true, false);
                    container.addView(tv);
                } else {
                    tv = getTextViewWithText(key, true, true, true);
                    container.addView(tv);
                }

                for (String subKey : (amenType == AmenType.kUnit) ? unitAmenities.get(key) : propertyAmenities.get(key)) {
                    // Every row from setupAmenitiesMap carries the prefix, so all of them take
                    // this branch and show without the bullet and without a margin.
                    if (subKey.contains("\u2022 ")) {
                        TextView subTV = getTextViewWithText(subKey.replace("\u2022 ", ""), false, false, false);
                        container.addView(subTV);
                    } else {
                        TextView subTV = getTextViewWithText(subKey, false, false, true);
                        container.addView(subTV);
                    }
                }

                count++;
            }
        }
    }

	/**
	 * Returns null for null text. Bold text is also gray, title text is upper-cased, and padding
	 * adds a 10-pixel top margin in wrap-content LinearLayout params.
	 */
	public TextView getTextViewWithText(String text, boolean isBold, boolean isTitle, boolean hasPadding){
		if(text == null){
			return null;
		}

		TextView tv = new TextView(getActivity());

		if (isBold) {
            tv.setTextColor(getResources().getColor(R.color.gray));
			tv.setTypeface(null, Typeface.BOLD);

		}

		// getDimension returns pixels and setTextSize takes sp, so the value is divided by
		// scaledDensity. A 14sp dimension at scaledDensity 2 is 28px, and 28 / 2 gives back 14.
		tv.setTextSize(getResources().getDimension(R.dimen.default_text_size) / getResources().getDisplayMetrics().scaledDensity);

		tv.setText(text);

		if (isTitle) {
			tv.setText(text.toUpperCase());
		}

		if (hasPadding) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			lp.topMargin = 10;

			tv.setLayoutParams(lp);
		}

		return tv;
	}

	@Override
	public void populate(UIListing uiListing) {
		// The passed listing is ignored; the one read from the arguments is used.
		setupViews(getView());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//NO-OP
		return false;
	}
	
	@Override
	public void setupClickListeners(final View parent) {
		parent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The analytics event is fired before the expand or collapse call.
				if (isCollapsed) {
					analyticsDelegate.firePDPFeaturesExpand(getActivity());
					expandFragment(parent);
				}
				else {
					analyticsDelegate.firePDPFeaturesCollapse(getActivity());
					collapseFragment(parent);
				}
			}
		});
	}
	
	private void resetViews() {
		// Both containers are looked up through getView(), so the view must already exist.
		LinearLayout propFeaturesContainer = (LinearLayout)getView().findViewById(R.id.pdp_features_property_features_layout);
		LinearLayout unitsFeaturesContainer = (LinearLayout)getView().findViewById(R.id.pdp_features_units_may_features_layout);
		
		propFeaturesContainer.removeAllViews();
		unitsFeaturesContainer.removeAllViews();
	}
}
