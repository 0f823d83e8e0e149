/*
 * Fills the price and bed/bath header of a property page, without extending BaseFragmentDelegate.
 * onCreateView reads the listing from the fragment arguments and caches the two text views.
 * setupViews writes the price label and builds one combined bed/bath string. onCreateView must run
 * before setupViews.
 */
package com.common.delegate;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.R;
import com.common.fragment.BaseFragment;
import com.common.model.ui.UIListing;

public class PDPListingInfoFragmentDelegate {
    private BaseFragment fragment;
    private UIListing uiListing;

    private TextView listingPriceTV;
    private TextView listingBedBathTV;

    public PDPListingInfoFragmentDelegate(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        uiListing = fragment.getArguments().getParcelable("selectedUIListing");
        View view = inflater.inflate(R.layout.fragment_pdp_listing_info, container, false);
        listingPriceTV = (TextView) view.findViewById(R.id.pdp_listing_price);
        listingBedBathTV = (TextView) view.findViewById(R.id.pdp_listing_bedbath);
        return view;
    }

    public void setupViews() {

        listingPriceTV.setText(uiListing.getPriceLabel());

        String bedBathValue = "";
        if (uiListing.getBedrooms() != null) {
            String beds = uiListing.getBedrooms();
            // Only the first matching case applies. For example, "studio-2" becomes "0-2" and
            // "Please Call" becomes "Please Call for".
            if (beds.contains("studio")) {
                beds = beds.replace("studio", "0");
            } else if (beds.contains("loft")) {
                beds = beds.replace("loft", "0");
            } else  if (beds.equals("Please Call")) {
                beds = beds + " for";
            }
            // The ", " separator is added whenever bedrooms are present, so it stays at the end
            // when bathrooms are null.
            bedBathValue += beds + " Bedroom, ";
        }
        if (uiListing.getBathrooms() != null) {

            // "Please Call" reads "Please Call for Bath". If both values are null, the text is set
            // to an empty string.
            if (uiListing.getBathrooms().equals("Please Call")) {
                bedBathValue += uiListing.getBathrooms() + " for Bath";
            } else {
                bedBathValue += uiListing.getBathrooms() + " Bath";
            }
        }

        listingBedBathTV.setText(bedBathValue);
    }


    public BaseFragment getFragment() {
        return fragment;
    }

    public UIListing getUiListing() {
        return uiListing;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
