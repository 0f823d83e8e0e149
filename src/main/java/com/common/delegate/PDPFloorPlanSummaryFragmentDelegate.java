/*
 * Builds a summary card for a listing's floor plans. onCreateView reads the listing from the
 * fragment arguments under "selectedUIListing" and inflates the card. setupViews then fills in the
 * plan count, price range and bed and bath labels, and makes the whole card clickable to open a
 * FloorPlanListFragment for the same listing. setupViews reads uiListing, so onCreateView must run
 * first.
 */
package com.common.delegate;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.R;
import com.common.activity.PropertyDetailsContainerActivity;
import com.common.fragment.BaseFragmentDelegate;
import com.common.fragment.FloorPlanListFragment;
import com.common.model.ui.UIListing;

public class PDPFloorPlanSummaryFragmentDelegate extends BaseFragmentDelegate {

    private UIListing uiListing;

    public void setUiListing(UIListing uiListing) {
        this.uiListing = uiListing;
    }

    public UIListing getUiListing() {
        return uiListing;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must have been given a "selectedUIListing" parcelable in its arguments.
        // Without it, uiListing stays unset and every read in setupViews fails.
        setUiListing((UIListing) getFragment().getArguments().getParcelable("selectedUIListing"));
        View view = inflater.inflate(R.layout.fragment_pdp_floorplan_summary, container, false);
        return view;
    }

    public void setupViews(final View view) {
        // getFloorPlansDetails must not be null here. An empty list gives a count of 0, which
        // still picks a plural form.
        int floorPlanCount = uiListing.getFloorPlansDetails().size();

        //Need to set the number portion of the string at the activity's context:
        Resources res = getFragment().getActivity().getResources();
        // The count is passed twice: once to choose the plural form and once as the format
        // argument. For example, 3 selects the plural entry for 3 and fills in "3".
        String floorPlans = res.getQuantityString(R.plurals.numberOfFloorPlansAvailable, floorPlanCount, floorPlanCount);

        TextView numberFloorPlans = (TextView) view.findViewById(R.id.number_floorplans);
        numberFloorPlans.setText(floorPlans);

        String priceRange = uiListing.getPriceLabel();
        TextView priceRangeTV = (TextView) view.findViewById(R.id.floorplan_summary_price_range);
        priceRangeTV.setText(priceRange);

        TextView bathsRange = (TextView) view.findViewById(R.id.baths_range);

        if (uiListing.getBathrooms() != null) {
            String bath = uiListing.getBathrooms();

            // Only the exact text "Please Call" is changed, so the label reads "Please Call for
            // Baths" instead of "Please Call Baths".
            if (bath.equals("Please Call")) {
                bath = bath + " for";
            }

            bathsRange.setText(bath + " Baths");
        } else {
            bathsRange.setVisibility(View.GONE);
        }

        TextView bedsRangeTV = (TextView) view.findViewById(R.id.beds_range);

        if (uiListing.getBedroomsLabel() != null) {

            String bedsRange = uiListing.getBedroomsLabel() +  " Beds";
            // The beds label ends with a comma only when the baths label is also shown. For
            // example, "1-2 Beds," sits beside "1 Baths", but "1-2 Beds" stands alone when baths
            // are hidden.
            if (uiListing.getBathrooms() != null) {
                bedsRange += ",";
            }
            bedsRangeTV.setText(bedsRange);
        } else {
            bedsRangeTV.setVisibility(View.GONE);
        }

        // The click target is the whole root view. The handler sends the current listing on under
        // the same argument key, and the cast needs the hosting activity to be a
        // PropertyDetailsContainerActivity.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arguments = new Bundle();
                arguments.putParcelable("selectedUIListing", getUiListing());

                FloorPlanListFragment floorPlanListFragment = new FloorPlanListFragment();
                floorPlanListFragment.setArguments(arguments);
                ((PropertyDetailsContainerActivity) getFragment().getActivity()).switchFragment(floorPlanListFragment);
            }
        });
    }
}
