/*
 * Shows a listing's leasing facts in a collapsible section: deposit, application fee,
 * availability, square footage, pet policy, smoking and utilities. onCreateView stores the listing
 * from the fragment arguments and looks up the seven text views. setupViews needs both of these,
 * so it must run after onCreateView. setupClickListeners makes a tap on the parent view expand or
 * collapse the section.
 */
package com.ellevio.rentals3.delegate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.delegate.PDPLeasingInfoFragmentDelegate;
import com.common.fragment.BasePDPFragment;
import com.ellevio.rentals3.R;

public class RentalsPDPLeasingInfoFragmentDelegate extends PDPLeasingInfoFragmentDelegate {

    private TextView deposit;
    private TextView applicationFee;
    private TextView availability;
    private TextView sqFt;
    private TextView pets;
    private TextView smoking;
    private TextView utilities;

    /**
     * Constructor
     * @param basePDPFragment
     *      - the fragment for this delegate
     */
    public RentalsPDPLeasingInfoFragmentDelegate(BasePDPFragment basePDPFragment) {
        super(basePDPFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // listing from fragment arguments
        this.uiListing = getFragment().getArguments().getParcelable("selectedUIListing");

        // view
        View view = inflater.inflate(R.layout.fragment_rentals_pdp_leasing_info, container, false);

        // member inits
        deposit             = (TextView)view.findViewById(R.id.pdp_leasinginfo_deposit);
        applicationFee      = (TextView)view.findViewById(R.id.pdp_leasinginfo_application_fee);
        availability        = (TextView)view.findViewById(R.id.pdp_leasinginfo_availability);
        sqFt                = (TextView)view.findViewById(R.id.pdp_leasinginfo_sq_ft);
        pets                = (TextView)view.findViewById(R.id.pdp_leasinginfo_pet_policy);
        smoking             = (TextView)view.findViewById(R.id.pdp_leasinginfo_smoking);
        utilities           = (TextView)view.findViewById(R.id.pdp_leasinginfo_utilities);

        return view;
    }

    /**
     * Every field follows the same rule. A null or empty value shows "N/A"; any other value is
     * shown trimmed. A value of only spaces, such as "  ", passes the length check and shows as
     * blank. Once the text is set, the fragment measures the leasing info layout's base height and
     * puts it in the collapsed state, so the text must be filled in before that call.
     */
    @Override
    protected void setupViews(View view) {

        if (uiListing.getDeposit() != null && uiListing.getDeposit().length() > 0) {
            deposit.setText(uiListing.getDeposit().trim());
        } else {
            deposit.setText("N/A");
        }

        if (uiListing.getApplicationFee() != null && uiListing.getApplicationFee().length() > 0) {
            applicationFee.setText(uiListing.getApplicationFee().trim());
        } else {
            applicationFee.setText("N/A");
        }

        if (uiListing.getAvailability() != null && uiListing.getAvailability().length() > 0) {
            availability.setText(uiListing.getAvailability().trim());
        } else {
            availability.setText("N/A");
        }

        if (uiListing.getSqft() != null && uiListing.getSqft().length() > 0) {
            sqFt.setText(uiListing.getSqft().trim());
        } else {
            sqFt.setText("N/A");
        }

        if (uiListing.getPetPolicy() != null && uiListing.getPetPolicy().length() > 0) {
            pets.setText(uiListing.getPetPolicy().trim());
        } else {
            pets.setText("N/A");
        }

        if (uiListing.getSmoke() != null && uiListing.getSmoke().length() > 0) {
            smoking.setText(uiListing.getSmoke().trim());
        } else {
            smoking.setText("N/A");
        }

        if (uiListing.getUtils() != null && uiListing.getUtils().length() > 0) {
            utilities.setText(uiListing.getUtils().trim());
        } else {
            utilities.setText("N/A");
        }

        ((BasePDPFragment)getFragment()).obtainBaseHeightAndSetCollapsed(view.findViewById(R.id.pdp_leasing_info_layout));
    }

    @Override
    public void setupClickListeners(final View parent) {
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment's isCollapsed state decides which way the tap goes: a collapsed
                // section expands, and an expanded one collapses.
                if(((BasePDPFragment)getFragment()).isCollapsed()) {
                    ((BasePDPFragment) getFragment()).expandFragment(parent);
                } else {
                    ((BasePDPFragment)getFragment()).collapseFragment(parent);
                }
            }
        });
    }

}
