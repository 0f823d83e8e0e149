/*
 * Builds a new PDPFloorPlanSummaryFragmentDelegate in onCreateView and lets it create the view.
 * populate ignores its listing argument and has the delegate set up the fragment's current view.
 */
package com.common.fragment.pdp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.delegate.PDPFloorPlanSummaryFragmentDelegate;
import com.common.fragment.BasePDPFragment;
import com.common.model.ui.UIListing;

public class PDPFloorPlanSummaryFragment extends BasePDPFragment {
	public static final String TAG = "pdp_floorplan_summary";
	private PDPFloorPlanSummaryFragmentDelegate delegate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The delegate is assigned only here, so populate relies on onCreateView having run first.
		this.delegate = new PDPFloorPlanSummaryFragmentDelegate();
		delegate.setFragment(this);
		
		return this.delegate.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void populate(UIListing uiListing) {
		delegate.setupViews(getView());
	}
}
