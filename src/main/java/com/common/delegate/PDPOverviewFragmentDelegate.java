/*
 * Fills the overview section of a property page. onCreateView reads the listing, caches the
 * header, description and ad layout views, and calls setupViews right away rather than waiting for
 * a separate call. setupViews writes the description, then hands the section layout to the
 * BasePDPFragment to measure and set collapsed. The header and ad layout are only cached and
 * exposed through getters; nothing here writes to them. The lifecycle and collapse hooks are
 * empty.
 */
package com.common.delegate;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.R;
import com.common.fragment.BasePDPFragment;
import com.common.model.ui.UIListing;

public class PDPOverviewFragmentDelegate {
    private BasePDPFragment fragment;

    private UIListing uiListing;
    private TextView headerTextView;
    private TextView overviewDescriptionTextView;
    private LinearLayout overviewTelcoAdLayout;

    public PDPOverviewFragmentDelegate(BasePDPFragment fragment) {
        this.fragment = fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        uiListing = fragment.getArguments().getParcelable("selectedUIListing");
        View view = inflater.inflate(R.layout.fragment_pdp_overview, container, false);
        headerTextView = (TextView) view.findViewById(R.id.pdp_overview_header);
        overviewDescriptionTextView = (TextView) view.findViewById(R.id.pdp_overview_description);
        overviewTelcoAdLayout = (LinearLayout) view.findViewById(R.id.pdp_overview_telco);
        setupViews(view);
        return view;
    }

    public void setupViews(View view) {

        if (uiListing.getDescription() != null) {
            //This descriptions comes in with literal '\\n', meaning if(contains('\n') == true)
            //   This is NOT the case.
            String description = uiListing.getDescription();
            // The two-character sequence backslash-n is replaced with a blank line, so "A\\nB"
            // shows as "A", an empty line, then "B".
            if (description.contains("\\n")) {
                description = description.replace("\\n", "\n\n");
            }
            overviewDescriptionTextView.setText(description);
        } else {
            overviewDescriptionTextView.setText("No Description Available");
        }

        // Runs after the description is set, so the measured height includes the final text.
        fragment.obtainBaseHeightAndSetCollapsed(view.findViewById(R.id.pdp_overview_layout));
    }

    public void onResume() {}
    public void onPause() {}
    public void onDestroyView() {}
    public void didCollapseFragment() {}
    public void didExpandFragment() {}

    /**
     * Returning false leaves every key event unhandled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }


    public UIListing getUiListing() {
        return uiListing;
    }

    public BasePDPFragment getFragment() {
        return fragment;
    }

    public TextView getHeaderTextView() {
        return headerTextView;
    }

    public TextView getOverviewDescriptionTextView() {
        return overviewDescriptionTextView;
    }

    public LinearLayout getOverviewTelcoAdLayout() {
        return overviewTelcoAdLayout;
    }

}
