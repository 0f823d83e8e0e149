/*
 * Fills the leasing info section of a property page. onCreateView reads the listing from the
 * fragment arguments and caches the six text views and an analytics delegate. setupViews writes
 * move-in specials, pet policy, office hours, terms and manager, using "N/A" where data is
 * missing. It then lets the BasePDPFragment measure the section and decide whether it starts
 * collapsed. populate reruns setupViews on the fragment's current view. setupClickListeners makes
 * a parent view toggle the section and logs an analytics event on each toggle.
 */
package com.common.delegate;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.R;
import com.common.factory.DataSourceFactory;
import com.common.fragment.BaseFragmentDelegate;
import com.common.fragment.BasePDPFragment;
import com.common.model.ui.UIListing;

public class PDPLeasingInfoFragmentDelegate extends BaseFragmentDelegate {

    public static final String TAG = "pdp_leasing_info";
    protected UIListing uiListing;

    private TextView moveinSpecialLabelTextView;
    private TextView moveinSpecialTextView;
    private TextView petPolicyTextView;
    private TextView officeHoursTextView;
    private TextView termsTextView;
    private TextView managedByTextView;

    private AnalyticsDelegate analyticsDelegate;

    public PDPLeasingInfoFragmentDelegate() {}

    /**
     * Lets the owning fragment pass itself in. The no-argument constructor leaves the fragment to
     * be set separately before onCreateView runs.
     */
    public PDPLeasingInfoFragmentDelegate(BasePDPFragment fragment) {
        setFragment(fragment);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        uiListing = getFragment().getArguments().getParcelable("selectedUIListing");
        View view = inflater.inflate(R.layout.fragment_pdp_leasing_info, container, false);
        moveinSpecialLabelTextView = (TextView) view.findViewById(R.id.pdp_leasinginfo_movein_special_label);
        moveinSpecialTextView = (TextView) view.findViewById(R.id.pdp_leasinginfo_movein_special);
        petPolicyTextView = (TextView) view.findViewById(R.id.pdp_leasinginfo_pet_policy);
        officeHoursTextView = (TextView) view.findViewById(R.id.pdp_leasinginfo_office_hours);
        termsTextView = (TextView) view.findViewById(R.id.pdp_leasinginfo_terms);
        managedByTextView = (TextView) view.findViewById(R.id.pdp_leasinginfo_managed_by);
        // The click listener from setupClickListeners calls this delegate, so onCreateView must
        // have run before any tap.
        analyticsDelegate = DataSourceFactory.createAnalyticsDelegate();
        return view;
    }

    protected void setupViews(View view) {
        String moveInSpecials = "";
        // Specials are joined with newlines and no trailing newline, so ["A", "B"] becomes "A\nB".
        // When the list is null or empty, both the label and the text are hidden.
        if (uiListing.getSpecials() != null && uiListing.getSpecials().size() > 0) {
            for (int i=0; i<uiListing.getSpecials().size(); i++) {
                moveInSpecials += uiListing.getSpecials().get(i).getSpecial();
                // A newline is added only between items, checked by looking ahead one index.
                if ((i+1) < uiListing.getSpecials().size())
                    moveInSpecials += "\n";
            }
            moveinSpecialTextView.setText(moveInSpecials);

            moveinSpecialLabelTextView.setVisibility(View.VISIBLE);
            moveinSpecialTextView.setVisibility(View.VISIBLE);
        } else {
            moveinSpecialLabelTextView.setVisibility(View.GONE);
            moveinSpecialTextView.setVisibility(View.GONE);
        }

        if (uiListing.getPetPolicy() != null) {
            petPolicyTextView.setText(uiListing.getPetPolicy());
        } else {
            petPolicyTextView.setText("N/A");
        }

        if (uiListing.getOfficeHours() != null) {
            officeHoursTextView.setText(uiListing.getOfficeHours());
        } else {
            officeHoursTextView.setText("N/A");
        }

        if (uiListing.getLeasingTerms() != null) {
            termsTextView.setText(uiListing.getLeasingTerms());
        } else {
            termsTextView.setText("N/A");
        }

        // The company name also falls back to "N/A" when it is an empty string, while the other
        // fields fall back only on null.
        if (uiListing.getCompany() != null && uiListing.getCompany().length() > 0) {
            managedByTextView.setText(uiListing.getCompany());
        } else {
            managedByTextView.setText("N/A");
        }

        //See if this view exceeds the height, and set the view to be collapsed or not:
        ((BasePDPFragment) fragment).obtainBaseHeightAndSetCollapsed(view.findViewById(R.id.pdp_leasing_info_layout));
    }

    /**
     * Re-renders from the listing read in onCreateView, writing into fragment.getView(). Call it
     * only once the fragment's view exists.
     */
    public void populate(UIListing uiListing) {

        setupViews(fragment.getView());
    }

    /**
     * Returning false leaves every key event unhandled, so it passes on to other handlers.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * The collapsed state is read at tap time. The analytics event fires before the fragment
     * expands or collapses the parent.
     */
    public void setupClickListeners(final View parent) {
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (((BasePDPFragment) fragment).isCollapsed()) {
                    //Log point: Lease Info section expanded
                    analyticsDelegate.firePDPLeaseInfoExpand(fragment.getActivity());

                    ((BasePDPFragment) fragment).expandFragment(parent);
                } else {
                    //Log point: Lease Info section collapsed
                    analyticsDelegate.firePDPLeaseInfoCollapse(fragment.getActivity());

                    ((BasePDPFragment) fragment).collapseFragment(parent);
                }
            }
        });
    }

}
